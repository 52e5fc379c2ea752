package com.belratix.creature.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.creature.controllers.CreatureGameController;
import com.belratix.creature.controllers.CreatureHomeSelectionHandler;
import com.belratix.creature.view.CreatureConfirmDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.List;

/**
 * The creature game screen: item placement and moves, citizen placement, speed-ups and the
 * actions of the HUD menus (contextMenu.json names them).
 */
public class CreatureGameActivity extends GameActivityBase {

    public static enum PlaceCitizenMode { None, Roost, Habitat, MetamorphosisCave }

    public PlaceCitizenMode placeCitizenMode = PlaceCitizenMode.None;
    /** True while the player chooses the building that takes a citizen. */
    public boolean placingCitizen;
    /** The habitat kept visible while CitizenDetailsActivity is open; zero point and -1 mean none. */
    public Vertex selectedCellPointInCitizenDetailsView = Vertex.make(0, 0, 0);
    public int selectedItemIdInCitizenDetailsView = -1;
    /** When true, dialogs show no guide image. */
    public boolean disableGameGuideForImage;

    protected boolean movingItem;
    protected Cell movingCell;
    protected int moveOriginX, moveOriginZ;
    protected int placeCitizenId;
    protected Cell placeFrom;

    /** Board taps while an item is placed or moved: the item goes to the tapped point. */
    public final SelectionHandlerDelegate moveHandler = new SelectionHandlerBase() {
        public void tappedCell(Cell cell, Vertex exactPoint, Vertex rounded, boolean confirmingTap) {
            moveMovingCellTo(rounded);
        }

        public boolean confirmTappedCell(Cell cell, Vertex exactPoint, Vertex rounded) {
            return false;
        }

        public void tappedCitizen(Citizen citizen) {
        }

        public int suggestedModeAtPoint(Vertex point, int currentMode) {
            return currentMode;
        }

        public boolean isActionValidOnCell(int action, Cell cell) {
            return CreatureHomeSelectionHandler.instance().isActionValidOnCell(action, cell);
        }
    };

    public CreatureGameActivity() {
        super();
    }

    /* MOVE AND EDIT
     *********************************************************************************************/
    /** The move/sell bar and the timer panel of the selected cell. */
    public ItemModifyView itemModifyView;
    public ItemDetailsView itemDetailsView;

    /** Shows the bar (home board only) and the timer panel for the selected cell; null hides both. */
    public void showItemPanels(Cell cell) {
        if (itemModifyView == null) {
            itemModifyView = new ItemModifyView(this);
            itemDetailsView = new ItemDetailsView(this);
        }
        itemDetailsView.update(cell);
        itemModifyView.update(cell);
        if (cell != null && GameContext.instance().isCurrentBoardHome()) {
            itemModifyView.show();
        } else {
            itemModifyView.hide();
        }
    }

    public boolean inMovingEditingMode() {
        return movingItem || displayState() == GameDisplayState.Design;
    }

    /** Set when the item panel starts moving the cell that the move view holds. */
    public void setMovingItem(boolean moving) {
        movingItem = moving;
        if (moving) {
            movingCell = ItemMoveView.instance().cell();
            if (movingCell != null) {
                moveOriginX = movingCell.x;
                moveOriginZ = movingCell.z;
                setMode(GameMode.GameModeMove, movingCell.itemId);
            }
            ContextMenu.menu().hideMenu();
        }
    }

    protected void moveMovingCellTo(Vertex point) {
        if (movingCell == null || point == null) {
            return;
        }
        movingCell.x = (int) (point.x * 120);
        movingCell.z = (int) (point.z * 120);
        movingCell.refreshView();
        ItemMoveView.instance().refresh();
    }

    /** Starts placing an item at the centre of the view: bought (mode 6) or from storage (mode 9). */
    public void startPlacingItem(int itemId, int placeMode) {
        Vertex centre = DriveEngine.currentScene().camera.target;
        Cell cell = new Cell(Vertex.make(centre.x, 0, centre.z), itemId);
        cell.phantom = true;
        setMode(placeMode, itemId);
        movingCell = cell;
        cell.refreshView();
        ContextMenu.menu().hideMenu();
        ItemMoveView view = ItemMoveView.instance();
        view.update(cell, null);
        view.show();
    }

    /** Commits a moved cell, or queues the purchase of a placed one. */
    public void confirmMove(Cell cell, String info) {
        if (mode == GameMode.GameModePutInWorld || mode == GameMode.GameModePutInWorldForFree) {
            int action = mode == GameMode.GameModePutInWorld ? GameMode.GameActionPutInWorld : GameMode.GameActionPutInWorldForFree;
            SelectionHelper.instance().addToQueueAction(action, cell.point(), cell.itemId);
            cell.clearAssociatedView();
            if (mode == GameMode.GameModePutInWorld && cell.getItem().isStamp()) {
                // A stamp stays in placing mode (CreatureItemMoveView): the next copy starts at once.
                startPlacingItem(cell.itemId, mode);
                return;
            }
        } else if (mode == GameMode.GameModeStorage) {
            SelectionHelper.instance().addToQueueAction(GameMode.GameActionStorage, cell.point(), cell.itemId);
            cell.clearAssociatedView();
        } else {
            cell.refreshView();
            CreatureGameController.addChange("MoveItem", moveOriginX, moveOriginZ, cell.x, cell.z);
        }
        movingCell = null;
    }

    /** Commits the upgrade of a cell in mode 25. */
    public void completeUpgradeCell(Cell cell) {
        SelectionHelper.instance().addToQueueAction(GameMode.GameActionUpgradeHabitat, cell.point(), cell.itemId);
        movingCell = null;
    }

    /** Puts a moved cell back, or drops a cell that was being placed. */
    public void cancelMove() {
        if (movingCell != null) {
            if (movingCell.phantom) {
                movingCell.clearAssociatedView();
            } else {
                movingCell.x = moveOriginX;
                movingCell.z = moveOriginZ;
                movingCell.refreshView();
            }
        }
        movingCell = null;
    }

    /** Ends edit mode and hides the move view. */
    public void exitEditMode(View sender) {
        movingItem = false;
        ItemMoveView.instance().hide();
        setMode(GameMode.GameModeNone, 0);
        GameController.instance().showMainContextMenu();
    }

    /* CITIZEN PLACEMENT
     *********************************************************************************************/
    /**
     * The player now chooses a building for the citizen; buildings that take it show arrows.
     * citizenId 0 is a new citizen (an egg) of item itemId, and from may be null.
     */
    public void enterPlaceCitizenMode(PlaceCitizenMode m, int citizenId, int itemId, Cell from, Cell to) {
        placingCitizen = true;
        placeCitizenMode = m;
        placeCitizenId = citizenId;
        placeFrom = from;
        GameController.instance().selectedCitizenItemId = itemId;
        ContextMenu.menu().showMenuWithTarget("place-menu", this);
        if (to != null) {
            GameController.instance().focusCameraOnPoint(to.getPoint());
        }
        refreshBoard();
    }

    public void exitPlaceCitizenMode() {
        placingCitizen = false;
        placeCitizenMode = PlaceCitizenMode.None;
        placeCitizenId = 0;
        placeFrom = null;
        GameController.instance().selectedCitizenItemId = 0;
        GameController.instance().showMainContextMenu();
        refreshBoard();
    }

    /**
     * A tap on a building while placing a citizen: places it when the building takes it.
     * Returns false when the cell does not take the citizen.
     */
    public boolean placeCitizenAtCell(Cell cell) {
        if (!placingCitizen || cell == null) {
            return false;
        }
        BoardManager bm = BoardManager.instance();
        int itemId = GameController.instance().selectedCitizenItemId;
        Item item = cell.getItem();
        switch (placeCitizenMode) {
        case Roost:
            if (!item.isRoost() || !cell.canAddEgg()) {
                return false;
            }
            bm.buyCitizen(itemId, cell);
            break;
        case Habitat:
            if (!item.isHabitat() || !bm.canMoveCitizenToHabitat(itemId, cell)) {
                return false;
            }
            if (placeCitizenId == 0) {
                hatchEgg(placeFrom, cell);
            } else {
                moveCitizen(placeCitizenId, cell);
            }
            break;
        case MetamorphosisCave:
            if (!cell.canAddToMetamorphosisCave()) {
                return false;
            }
            startMorphStage1(placeCitizenId, cell);
            break;
        default:
            return false;
        }
        exitPlaceCitizenMode();
        return true;
    }

    public void showNoRoostDialog(Context context) {
        ViewUtil.showOverlay(MessageDialogView.getViewWithFailureMessage(context, "There is no free roost. Build a roost first."));
    }

    /** Takes the citizen into the cave and starts its metamorphosis; it stays listed in its habitat. */
    public void startMorphStage1(int citizenId, Cell cave) {
        Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));
        if (citizen == null || cave == null) {
            return;
        }
        cave.addCitizen(citizenId);
        cave.secondaryItemId = citizen.itemId;
        cave.startTime = GameContext.instance().now();
        cave.refreshView();
        Cell habitat = BoardManager.instance().habitatOfCitizen(citizen);
        if (habitat != null) {
            habitat.refreshView();
        }
        CreatureGameController.addChange("StartMorph", cave.x, cave.z, citizenId);
        GameController.instance().setSelectedCellWithCameraFocus(cave);
    }

    /** Moves a citizen out of its habitat into another one. */
    protected void moveCitizen(int citizenId, Cell to) {
        Board board = Board.currentBoard();
        Citizen citizen = board.citizens.get(String.valueOf(citizenId));
        if (citizen == null) {
            return;
        }
        for (Cell c : board.getCells()) {
            if (c.getItem().isHabitat() && c.hasCitizen(citizenId)) {
                c.removeCitizen(citizenId);
                c.refreshView();
            }
        }
        to.addCitizen(citizenId);
        citizen.cell = to;
        citizen.update();
        citizen.refreshView();
        to.refreshView();
        CreatureGameController.addChange("MoveCitizen", citizenId, to.x, to.z);
    }

    /** The egg in the roost hatches into a new citizen of the habitat. */
    protected void hatchEgg(Cell roost, Cell habitat) {
        Board board = Board.currentBoard();
        int id = 1;
        for (Citizen c : board.citizens.values()) id = Math.max(id, c.citizenId + 1);
        StormHashMap dict = new StormHashMap();
        dict.put("id", id);
        dict.put("itemId", roost.secondaryItemId);
        Citizen citizen = Citizen.citizenWithDictionary(dict);
        citizen.name = citizen.generateName();
        board.citizens.put(String.valueOf(id), citizen);
        roost.secondaryItemId = 0;
        roost.startTime = 0;
        roost.refreshView();
        CreatureGameController.addChange("HatchEgg", roost.x, roost.z, id);
        moveCitizen(id, habitat);
    }

    /** Sells the citizen (the confirmation dialog calls this). */
    public void sellCitizen(Citizen citizen) {
        Board board = Board.currentBoard();
        for (Cell c : board.getCells()) {
            if (c.hasCitizen(citizen.citizenId)) {
                c.removeCitizen(citizen.citizenId);
                c.refreshView();
            }
        }
        board.citizens.remove(String.valueOf(citizen.citizenId));
        citizen.clearAssociatedView();
        GameContext.instance().userInfo.cash += citizen.item().sellingPrice;
        CreatureGameController.addChange("SellCitizen", citizen.citizenId);
    }

    public void menuClickMoveCitizen(Citizen citizen) {
        BoardManager bm = BoardManager.instance();
        Cell habitat = bm.habitatOfCitizen(citizen);
        enterPlaceCitizenMode(PlaceCitizenMode.Habitat, citizen.citizenId, citizen.itemId, habitat, null);
    }

    public void menuClickSellCitizen(Citizen citizen) {
        Item item = citizen.item();
        ViewUtil.showOverlay(CreatureConfirmDialogView.dialogWithItemName(this, citizen.name, item.sellingPrice,
                item.imagePath, this, "sellCitizen", citizen, Citizen.class));
    }

    /* BUILDINGS, SPEED-UPS, FOOD
     *********************************************************************************************/
    /** Sets view i to image i and hides the views beyond the images. */
    public void populateImageViewSequence(List<ImageView> views, List<Integer> resIds) {
        for (int i = 0; i < views.size(); i++) {
            ImageView v = views.get(i);
            if (v == null) {
                continue;
            }
            if (resIds != null && i < resIds.size()) {
                v.setImageResource(resIds.get(i));
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /** Selects a building under construction and offers to finish it for gems. */
    public void selectAndSpeedUpBuilding(Cell cell) {
        GameController.instance().setSelectedCellWithCameraFocus(cell);
        Item item = cell.getItem();
        offerSpeedUp(cell, item, cell.fertilizeFoliageCost(GameContext.instance().now()), "speedUpBuilding");
    }

    /** Selects the busy metamorphosis cave and offers to finish the metamorphosis for gems. */
    public void selectAndSpeedUpMorph(Cell cave) {
        GameController.instance().setSelectedCellWithCameraFocus(cave);
        fertilizeMetamorphosisCave(cave);
    }

    /** Offers to finish the metamorphosis in a full cave for gems. */
    public void fertilizeMetamorphosisCave(Cell cave) {
        Item item = cave.getSecondaryItem() != null ? cave.getSecondaryItem() : cave.getItem();
        offerSpeedUp(cave, item, cave.fertilizeMetamorphosisCost(GameContext.instance().now()), "speedUpMorph");
    }

    protected void offerSpeedUp(Cell cell, Item item, int cost, String action) {
        ViewUtil.showOverlay(CreatureConfirmDialogView.dialogWithItemName(this, item.name, cost, item.imagePath,
                this, action, cell, Cell.class));
    }

    /** Finishes the construction of the cell, paid in gems. */
    public void speedUpBuilding(Cell cell) {
        int cost = cell.fertilizeFoliageCost(GameContext.instance().now());
        if (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, cost,
                PurchaseManager.CurrencyType.FAVORPOINTS, cell.itemId)) {
            finishNow(cell, cost);
        }
    }

    /** Finishes the metamorphosis in the cave, paid in gems. */
    public void speedUpMorph(Cell cave) {
        int cost = cave.fertilizeMetamorphosisCost(GameContext.instance().now());
        if (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, cost,
                PurchaseManager.CurrencyType.FAVORPOINTS, cave.secondaryItemId)) {
            finishNow(cave, cost);
        }
    }

    /** Pays cost gems and marks the cell's timer finished. */
    protected void finishNow(Cell cell, int cost) {
        GameContext.instance().userInfo.adjustFavorAmount(cost);
        cell.flags |= CellBase.FLAG_FINISHED;
        cell.refreshView();
        CreatureGameController.addChange("Fertilize", cell.x, cell.z, cost);
    }

    /** The first farm that can grow food now, or null. */
    public Cell firstAvailableFarm() {
        Board board = GameContext.instance().board;
        if (board == null) {
            return null;
        }
        for (Cell cell : board.getCells()) {
            if (cell.getItem().isFarm() && !cell.isUnderConstruction() && cell.secondaryItemId <= 0) {
                return cell;
            }
        }
        return null;
    }

    /** Selects the first available farm, so the player can plant food there. */
    public void selectAvailableFarm() {
        Cell farm = firstAvailableFarm();
        if (farm != null) {
            AppBase.jumpToPage("GameActivity", 0, 0, 0);
            GameController.instance().setSelectedCellWithCameraFocus(farm);
        }
    }

    /** Stores the keeper avatar, e.g. {"gender":"female","index":2}. */
    public void setUserAvatar(String avatarJson) {
        GameContext.instance().userInfo.avatar = avatarJson;
        GameContext.instance().userInfo.cacheSettings();
    }

    protected void refreshBoard() {
        Board board = Board.currentBoard();
        if (board != null) {
            board.refreshAll();
        }
    }

    /* HUD MENU ACTIONS (contextMenu.json)
     *********************************************************************************************/
    public void menuClickMarket() {
        AppBase.jumpToPage("MarketActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    public void menuClickStore() {
        AppBase.jumpToPage("StoreActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    public void menuClickSocial() {
        AppBase.jumpToPage("SocialActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    public void menuClickMessages() {
        AppBase.jumpToPage("MessageCenterActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    public void menuClickProfile() {
        AppBase.jumpToPage("ProfileActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    public void menuClickStorage() {
        AppBase.jumpToPage("StorageActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    public void menuClickSettings() {
        AppBase.jumpToPage("SettingsActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    /** Opens the production screen for the selected farm. */
    public void menuClickPlant() {
        Cell cell = GameController.instance().selectedCell;
        if (cell == null) {
            return;
        }
        CallCenter.set("ProductionActivity", "factoryCell", cell);
        AppBase.jumpToPage("ProductionActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    /** Opens the wall of the friend being visited. */
    public void menuClickWall() {
        CallCenter.set("VisitingActivity", "profileId", GameController.instance().visitedProfileId);
        AppBase.jumpToPage("VisitingActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    public void menuClickHome() {
        gotoMyFarm(null);
    }

    /** Moves the selected cell. */
    public void menuClickMove() {
        Cell cell = GameController.instance().selectedCell;
        if (cell == null || !cell.canMove()) {
            return;
        }
        ItemMoveView view = ItemMoveView.instance();
        view.update(cell, null);
        view.show();
        setMovingItem(true);
    }

    /** Opens the screen of a citizen from its menu button. */
    public void menuClickCitizen(int citizenId) {
        CallCenter.set("CitizenDetailsActivity", "citizenId", citizenId);
        AppBase.jumpToPage("CitizenDetailsActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
    }

    public void menuClickCancelPlace() {
        exitPlaceCitizenMode();
    }

    public void menuClickClose() {
        GameController.instance().setSelectedCell(null);
        if (marketTabMode) {
            exitMarketTabMode();
        }
        GameController.instance().showMainContextMenu();
    }

    @Override
    public void onBackPressed() {
        if (ViewUtil.handleBackPressed()) {
            return;
        }
        if (placingCitizen) {
            exitPlaceCitizenMode();
        } else if (inMovingEditingMode()) {
            cancelMove();
            exitEditMode(null);
        } else if (selectExpansionMode) {
            exitMoveMode();
        } else if (marketTabMode) {
            exitMarketTabMode();
        } else if (!GameContext.instance().isCurrentBoardHome()) {
            gotoMyFarm(null);
        } else {
            moveTaskToBack(true);
        }
    }
}
