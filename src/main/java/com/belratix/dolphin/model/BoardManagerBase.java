package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.HashMap;

/**
 * The engine's board rules: where items fit, the storage, the board's expansions and the
 * prorated instant-complete prices. Points are grid points; sizes are world units (120 per
 * grid point).
 */
public class BoardManagerBase {

    protected BoardManagerBase() {
    }

    /**
     * The instant-complete cost for the part of maturity still to run: cost * (startTime +
     * maturity - now) / maturity, rounded up; 0 once matured or without maturity.
     */
    public static int proratedFertilizeCostWithMaturityCostStartNow(int maturity, int cost, int startTime, int now) {
        int remaining = startTime + maturity - now;
        if (maturity <= 0 || remaining <= 0) {
            return 0;
        }
        return (int) Math.ceil((double) cost * Math.min(remaining, maturity) / maturity);
    }

    /** As above, with the remaining time first rounded up to whole intervals (seconds). */
    public static int proratedFertilizeCostWithMaturityCostStartNowInterval(int maturity, int cost, int startTime, int now, int interval) {
        int remaining = startTime + maturity - now;
        if (interval > 0 && remaining > 0) {
            remaining = (remaining + interval - 1) / interval * interval;
        }
        return proratedFertilizeCostWithMaturityCostStartNow(maturity, cost, now + remaining - maturity, now);
    }

    protected static GameContext gc() {
        return GameContext.instance();
    }

    public boolean insideCurrentBoard(Vertex point) {
        Board board = Board.currentBoard();
        return board != null && board.isOnBoard(point);
    }

    /** Passes the tap to the board's expansion markers; true when one handled it. */
    public boolean expandIfNeeded(CGPoint screenPoint) {
        Board board = Board.currentBoard();
        if (board != null && board.onBoardExpansions != null) {
            for (Object o : board.onBoardExpansions.values()) {
                if (((OnBoardExpansion) o).expandIfNeeded(screenPoint)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the tap lies on an unbought expansion that carries a reward. */
    public boolean showExpansionRewardInfo(CGPoint screenPoint) {
        Board board = Board.currentBoard();
        if (board == null || board.expansionRewards == null || gc().expansions == null) {
            return false;
        }
        Vertex point = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
        for (String id : board.expansionRewards.keySet()) {
            Expansion expansion = (Expansion) gc().expansions.get(id);
            if (expansion != null && Board.rectContainsPoint(expansion.rect(), Vertex.make(point.x * 120, 0, point.z * 120))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the item fits at the point: on the board and overlapping no cell but ignore and
     * virtual (placeholder) ones; footprints that only touch are fine.
     */
    public boolean canOccupyCell(Vertex point, int itemId, Cell ignore) {
        Board board = Board.currentBoard();
        Item item = Item.loadById(itemId);
        if (board == null || item == null || !board.isOnBoard(point, item)) {
            return false;
        }
        Rect rect = new Rect(point.x * 120, point.z * 120, item.width, item.height);
        for (Cell cell : board.getCells()) {
            Item other = cell.getItem();
            if (cell != ignore && other != null && !other.isVirtual()
                    && Board.rectIntersectsRect(rect, new Rect(cell.x, cell.z, other.width, other.height))) {
                return false;
            }
        }
        return true;
    }

    public boolean canAddCell(Vertex point, int itemId) {
        return canOccupyCell(point, itemId, null);
    }

    /** The cell may turn into the item, and the item fits where the cell is. */
    public boolean canUpdateCell(Cell cell, int itemId) {
        return cell != null && cell.canTransitionToItemId(itemId) && canOccupyCell(cell.getPoint(), itemId, cell);
    }

    /** A stored copy of an item that stands on the board exists and fits at the point. */
    public boolean canUnstore(Vertex point, int itemId) {
        return standsOnBoard(Item.loadById(itemId)) && numberOfItemsInStorage(itemId) > 0 && canOccupyCell(point, itemId, null);
    }

    /** Buildings, habitats, decorations and foliage stand on the board; parts such as permits do not. */
    public static boolean standsOnBoard(Item item) {
        return item != null && (item.isBuilding() || item.isHabitat() || item.isDecoration() || item.isFoliage());
    }

    public int numberOfItemsInStorage(int itemId) {
        UserItem userItem = gc().storedItems().get(String.valueOf(itemId));
        return userItem == null ? 0 : userItem.count;
    }

    /** Adds quantity (negative takes out) to the stored count of the item. */
    public void storeItem(int itemId, int quantity) {
        HashMap<String, UserItem> stored = gc().storedItems();
        UserItem userItem = stored.get(String.valueOf(itemId));
        if (userItem == null) {
            userItem = new UserItem();
            stored.put(String.valueOf(itemId), userItem);
        }
        userItem.count += quantity;
    }

    /** Even rotations face along x (wall type 1), odd ones along z (type 2). */
    public int wallTypeForItemRotation(int rotation) {
        return rotation % 2 == 0 ? Wall.WALL_TYPE_X : Wall.WALL_TYPE_Z;
    }

    /** The owned part of the board: its rect plus complete expansions. */
    public Rect allowedBoundingBox() {
        Board board = Board.currentBoard();
        return board == null ? new Rect(0, 0, 0, 0) : board.boundingBox();
    }

    public int allowedWidth() {
        return (int) allowedBoundingBox().width;
    }

    public int allowedHeight() {
        return (int) allowedBoundingBox().height;
    }

    /** The owned part together with every expansion that can be bought. */
    public Rect expansionBoundingBox() {
        Rect box = allowedBoundingBox();
        float x1 = box.x, z1 = box.y, x2 = box.x + box.width, z2 = box.y + box.height;
        if (gc().expansions != null) {
            for (Object o : gc().expansions.values()) {
                Expansion e = (Expansion) o;
                x1 = Math.min(x1, e.x);
                z1 = Math.min(z1, e.z);
                x2 = Math.max(x2, e.x + e.width);
                z2 = Math.max(z2, e.z + e.height);
            }
        }
        return new Rect(x1, z1, x2 - x1, z2 - z1);
    }

    /**
     * Buys a block expansion: spends its permits and its favor or cash price, adds the user
     * expansion maturing after the expansion's maturity, and queues the change for the server.
     * Returns the new UserExpansion, or null when it is unknown, owned or not affordable.
     */
    public Object addExpansion(int expansionId, boolean payWithFavor) {
        Board board = gc().board;
        UserInfo userInfo = gc().userInfo;
        if (board == null || gc().expansions == null || gc().expansions.get(String.valueOf(expansionId)) == null
                || board.userExpansion(expansionId) != null) {
            return null;
        }
        HashMap<String, Integer> costs = board.addBlockExpansionCost(expansionId);
        int permitId = gc().appConstants.expansionPermitId;
        int permits = permitId == 0 ? 0 : costs.get("numPermits");
        int favor = payWithFavor ? costs.get("favorCost") : 0;
        int cash = payWithFavor ? 0 : costs.get("cost");
        if (numberOfItemsInStorage(permitId) < permits || userInfo.favorAmount < favor || userInfo.cash < cash) {
            return null;
        }
        if (permits > 0) {
            storeItem(permitId, -permits);
        }
        userInfo.adjustFavorAmount(favor);
        userInfo.adjustCashAmount(cash);
        int now = gc().now();
        UserExpansion userExpansion = UserExpansion.userExpansion(expansionId, now + costs.get("maturity"));
        board.userExpansions.put(String.valueOf(expansionId), userExpansion);
        board.userExpansionsChanged = true;

        ChangeEvent.AddExpansion change = new ChangeEvent.AddExpansion();
        change.time = now;
        change.expansionId = expansionId;
        change.payWithFavor = payWithFavor;
        gc().addChangeEvent(change);
        board.refreshOnBoardExpansions();
        return userExpansion;
    }

    /**
     * The server's answer to finishing a timed expansion: on success the home board grows to the
     * expansion item's size (rewardValue by rewardValue2).
     */
    public void receiveExpandBoardResponse(StormHashMap result) {
        ViewUtil.setProcessing(false);
        Board board = gc().board;
        if (board == null || !StormApi.callSucceeded(result) || !result.getBoolean("success")) {
            return;
        }
        UserExpansion userExpansion = board.incompleteUserExpansion();
        Item item = userExpansion == null ? null : Item.loadById(userExpansion.expansionId);
        if (item != null && item.rewardType == 1) {
            board.width = Math.max(board.width, item.rewardValue);
            board.height = Math.max(board.height, item.rewardValue2);
            board.userExpansionsChanged = true;
        }
        board.refreshOnBoardExpansions();
    }
}
