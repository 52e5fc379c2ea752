package com.belratix.creature.controllers;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.CitizenDriveStar;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.InputHandling.SelectionManagerDelegate;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.CitizenManagerBase;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.base.StormApiRequestDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The creature game's controller: loads the game after login, keeps the home and a visited board
 * in the world, runs the game loop and its timers, and carries out the queued board actions.
 */
public class CreatureGameController extends RootGameController implements SelectionManagerDelegate {

    /** Set to ask for the ground to be rebuilt; BoardBase clears it after loading. */
    public static boolean forceReconstructGround;
    /** Seconds between the sync checks (AppBase sends only when the sync interval has passed). */
    protected static final double SAVE_CHECK_INTERVAL = 1.0;

    protected float currentZoomMaxModifier = 1.0f;
    public Cell selectedCell;
    /** The item of the citizen being placed. */
    public int selectedCitizenItemId;
    /** Cells of the visited board that can still be watered. */
    public Set<Cell> waterableCells = new HashSet<Cell>();
    /** The citizen carrying an avatar ad, -1 for none. */
    public int adShowingCitizenId = -1;
    public int promotionAdsSeen;

    protected final Map<String, List<PostGameDataUpdateDelegate>> postUpdateDelegates =
            new HashMap<String, List<PostGameDataUpdateDelegate>>();
    /** The board whose scene objects are in the world. */
    protected Board boardInWorld;
    /** The profile of the friend whose board is shown, or null at home. */
    public String visitedProfileId;
    /** The visitors walking the board shown. */
    public final List<Avatar> avatars = new ArrayList<Avatar>();
    /** Starts each placed creature's animation and, each time one ends, the next. */
    public final CitizenManagerBase citizenManager = new CitizenManagerBase() {
        @Override
        public void initializeCitizens() {
            for (Citizen c : Board.currentBoard().citizens.values()) {
                if (c.cell == null) {
                    continue;
                }
                c.delegate = this;
                playNextAnimation(c);
            }
        }

        @Override
        public void didEndActing(Citizen c) {
            playNextAnimation(c);
        }
    };

    protected CreatureGameController() {
        super();
        ConfigManager.instance().setValue(ConfigManager.C_GAME_CONTROLLER, this);
    }

    public void resetCurrentZoomMaxModifier() {
        currentZoomMaxModifier = 1.0f;
    }

    /* LOADING AND BOARDS
     *********************************************************************************************/
    /** Builds the game from GameContext after the first login and starts the game loop. */
    public void loadGame() {
        GameContext gc = GameContext.instance();
        SelectionHelper.instance().managerDelegate = this;
        resetCurrentZoomMaxModifier();
        Camera.zoomMaxModifier = currentZoomMaxModifier;
        // The least zoom is zoomMinRatio of the default zoom.
        Camera camera = DriveEngine.currentScene().camera;
        camera.zoomMin = gc.appConstants.defaultZoom * gc.getZoomMinRatio();
        camera.setZoom(gc.appConstants.defaultZoom);
        TutorialParser.instance().load(gc.tutorialData);
        gc.setBoardType(CurrentBoardType.Home);
        addBoardToWorld(gc.board);
        ActionQueue.instance().refreshView();
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("AppBase.saveFarmStateToServer()", new Runnable() {
            public void run() {
                AppBase.instance().saveFarmStateToServer();
            }
        }, SAVE_CHECK_INTERVAL, SAVE_CHECK_INTERVAL, true));
        double every = gc.appConstants.baseAvatarFrequency;
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("spawnAvatar", new Runnable() {
            public void run() {
                spawnAvatar();
                handOutAvatarAd();
            }
        }, every, every, every > 0));
        if (!timer.isAlive()) {
            timer.start();
        }
        showMainContextMenu();
    }

    /**
     * A later login may bring a new home board: it takes the place of the one in the world. Then
     * the login dialogs start (their first call starts the 2 s timer).
     */
    public void processLoginResponse(StormHashMap callResult) {
        GameContext gc = GameContext.instance();
        if (gc.isCurrentBoardHome() && boardInWorld != null && gc.board != boardInWorld) {
            removeBoardFromWorld(boardInWorld);
            addBoardToWorld(gc.board);
        }
        notifyPostGameDataUpdate(callResult);
        CallCenter.getGameActivity().showPromotionButton();
        AppBase.instance().showDialogOnLogin();
    }

    /** The reply to a state save: tells the listeners of the data it carries. */
    public void handleSaveFarmStateResponse(StormHashMap callResult) {
        notifyPostGameDataUpdate(callResult);
    }

    /** dataName's delegate is told when a server reply carries that data (UI thread). */
    public void registerPostGameDataUpdateDelegate(String dataName, PostGameDataUpdateDelegate delegate) {
        List<PostGameDataUpdateDelegate> list = postUpdateDelegates.get(dataName);
        if (list == null) {
            list = new ArrayList<PostGameDataUpdateDelegate>();
            postUpdateDelegates.put(dataName, list);
        }
        if (!list.contains(delegate)) {
            list.add(delegate);
        }
    }

    protected void notifyPostGameDataUpdate(StormHashMap result) {
        if (result == null) {
            return;
        }
        StormHashMap gameData = result.getDictionary("gameData");
        for (Map.Entry<String, List<PostGameDataUpdateDelegate>> e : postUpdateDelegates.entrySet()) {
            if (result.containsKey(e.getKey()) || (gameData != null && gameData.containsKey(e.getKey()))) {
                for (PostGameDataUpdateDelegate d : new ArrayList<PostGameDataUpdateDelegate>(e.getValue())) {
                    d.gameDataDidUpdate(e.getKey());
                }
            }
        }
    }

    public void addBoardToWorld(Board board) {
        if (board == null) {
            return;
        }
        boardInWorld = board;
        board.getLand().refreshView();
        board.getProceduralLand().refreshView();
        board.prepare();
        board.addToWorld();
        board.refreshView();
        citizenManager.initializeCitizens();
        board.initOnBoardExpansions();
        board.updateExpansionRewards();
        PromotionAdBillboardModel.instance().refreshView();
        boundCameraToBoard(board);
    }

    /** The camera's target stays within the board's bounding box (server units, 120 a cell). */
    protected void boundCameraToBoard(Board board) {
        Rect box = board.boundingBox();
        DriveEngine.currentScene().camera.setBounds(box.x / 120f, box.y / 120f, (box.x + box.width) / 120f, (box.y + box.height) / 120f);
    }

    /** Detaches the board's scene objects. */
    public void removeBoardFromWorld(Board board) {
        if (board == null) {
            return;
        }
        board.removeFromWorld();
        board.clearAssociatedView();
        if (board == boardInWorld) {
            boardInWorld = null;
        }
        for (Avatar a : avatars) a.reset();
        avatars.clear();
    }

    /** Shows the home board again after a visit. */
    public void showHomeBoard() {
        GameContext gc = GameContext.instance();
        setSelectedCell(null);
        removeBoardFromWorld(gc.foreignBoard);
        waterableCells.clear();
        visitedProfileId = null;
        gc.setBoardType(CurrentBoardType.Home);
        addBoardToWorld(gc.board);
    }

    /** Loads the board of the friend with this profile id and shows it. */
    public void visitFriend(final String profileId) {
        StormApi.instance().visitFriend(profileId, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap callResult) {
                if (StormApi.callSucceeded(callResult) && callResult.getBoolean("success")) {
                    visitedProfileId = profileId;
                    showForeignBoard();
                }
            }
        });
    }

    /** Shows GameContext.foreignBoard (just loaded) in place of the board in the world. */
    protected void showForeignBoard() {
        GameContext gc = GameContext.instance();
        if (gc.foreignBoard == null) {
            return;
        }
        setSelectedCell(null);
        removeBoardFromWorld(boardInWorld);
        gc.setBoardType(CurrentBoardType.Foreign);
        waterableCells.clear();
        for (Cell cell : gc.foreignBoard.getCells()) {
            if (cell.canWater() && !cell.isWatered()) {
                waterableCells.add(cell);
            }
        }
        addBoardToWorld(gc.foreignBoard);
        ContextMenu.menu().showMenuWithTarget("visit-menu", CallCenter.getGameActivity());
    }

    public void expansionUpdated() {
        Board board = Board.currentBoard();
        if (board != null) {
            board.refreshView();
            boundCameraToBoard(board);
        }
    }

    /* GAME LOOP
     *********************************************************************************************/
    @Override
    public void updateGameState(double passedTime) {
        List<GameLoopTimerSelector> due = new ArrayList<GameLoopTimerSelector>();
        synchronized (timedSelectors) {
            for (int i = timedSelectors.size() - 1; i >= 0; i--) {
                GameLoopTimerSelector s = timedSelectors.get(i);
                if (!s.isValid) {
                    timedSelectors.remove(i);
                } else if (s.update(passedTime)) {
                    due.add(0, s);
                    if (!s.isValid) {
                        timedSelectors.remove(i);
                    }
                }
            }
        }
        for (GameLoopTimerSelector s : due) s.fire();
        for (Avatar a : new ArrayList<Avatar>(avatars)) {
            a.walk(passedTime);
            a.act();
            if (!a.isActive()) {
                avatars.remove(a);
            }
        }
        ActionQueue.instance().handleFrame();
    }

    /**
     * A visitor enters the park while fewer walk it than avatarNumberCap and the ratios to the
     * attractions and to the road cells allow.
     */
    protected void spawnAvatar() {
        Board board = Board.currentBoard();
        if (board == null) {
            return;
        }
        if (board.pathFinder() == null) {
            board.setupPathfinder();
        }
        AppConstants ac = GameContext.instance().appConstants;
        float limit = Math.min(ac.avatarNumberCap, Math.min(ac.ratioAvatarNumberToAttraction * (board.allStores.size() + board.allAnimals.size()),
                ac.ratioAvatarNumberToNumberRoadCell * board.allRoads.size()));
        if (avatars.size() < limit) {
            Avatar a = new Avatar();
            avatars.add(a);
            a.enterZoo();
        }
    }

    /**
     * Plays one of the creature's available next animations (a primary one, or a transition out of
     * the current one), chosen by probabilityWeight.
     */
    protected void playNextAnimation(Citizen c) {
        if (c.animationTimings() == null) {
            return;
        }
        List<String> keys = new ArrayList<String>();
        int total = 0;
        for (String k : c.availableNextAnimationTimings().keySet()) {
            if (c.isPrimaryAnimation(k) || (c.animation != null && k.startsWith(c.animation))) {
                keys.add(k);
                total += c.probabilityWeightForAnimation(k);
            }
        }
        int r = total > 0 ? AvatarBase.random.nextInt(total) : 0;
        for (String k : keys) {
            r -= c.probabilityWeightForAnimation(k);
            if (r < 0 || total == 0) {
                c.act(k);
                return;
            }
        }
    }

    /** A waiting avatar ad (ads.avatar.ads) goes to a creature of the home board, whose tap shows it. */
    protected void handOutAvatarAd() {
        GameContext gc = GameContext.instance();
        StormHashMap avatarAds = gc.ads == null ? null : gc.ads.getDictionary("avatar");
        List<?> ads = avatarAds == null ? null : avatarAds.getArray("ads");
        if (adShowingCitizenId != -1 || !gc.isCurrentBoardHome() || ads == null || ads.isEmpty() || !(ads.get(0) instanceof PromotionAdAvatar)) {
            return;
        }
        List<Citizen> placed = new ArrayList<Citizen>();
        for (Citizen c : gc.board.citizens.values()) if (c.cell != null) placed.add(c);
        if (!placed.isEmpty()) {
            adShowingCitizenId = placed.get(AvatarBase.random.nextInt(placed.size())).citizenId;
        }
    }

    /** Carries out the queued actions at once, before the state is saved. */
    @Override
    public void flushPendingStateChanges() {
        ActionQueue.instance().instantlyCompleteQueue();
    }

    /* SELECTION
     *********************************************************************************************/
    /** The move handler while an item is placed or moved, else the handler of the board shown. */
    public SelectionHandlerDelegate selectionHandler() {
        GameActivity gvc = CallCenter.getGameActivity();
        if (gvc.inMovingEditingMode()) {
            return gvc.moveHandler;
        }
        GameContext gc = GameContext.instance();
        if (gc.isCurrentBoardHome()) {
            return CreatureHomeSelectionHandler.instance();
        }
        if (gc.isCurrentBoardForeign()) {
            return CreatureForeignSelectionHandler.instance();
        }
        return null;
    }

    /** Selects cell (null clears); while a citizen is being placed, a tap places it instead. */
    public void setSelectedCell(Cell cell) {
        GameActivity gvc = CallCenter.getGameActivity();
        if (cell != null && gvc.placingCitizen) {
            gvc.placeCitizenAtCell(cell);
            return;
        }
        selectedCell = cell;
        refreshContextualMenu(cell);
        gvc.showItemPanels(cell);
    }

    public void setSelectedCellWithCameraFocus(Cell cell) {
        setSelectedCell(cell);
        if (cell != null) {
            focusCameraOnPoint(cell.getPoint());
        }
    }

    public void focusCameraOnPoint(Vertex point) {
        Camera camera = DriveEngine.currentScene().camera;
        camera.target = Vertex.make(point);
        DriveEngine.currentScene().dirtyScene();
    }

    public void refreshContextualMenu() {
        refreshContextualMenu(selectedCell);
    }

    /**
     * The menu for the selected cell: a habitat lists a button per citizen ("dragon" + id) in
     * front of the cell menu; no cell gives the main menu.
     */
    public void refreshContextualMenu(Cell cell) {
        if (cell == null || !GameContext.instance().isCurrentBoardHome()) {
            if (cell == null) {
                showMainContextMenu();
            }
            return;
        }
        ArrayList<StormHashMap> extra = new ArrayList<StormHashMap>();
        if (cell.getItem().isHabitat() && cell.citizens != null) {
            Board board = Board.currentBoard();
            for (Integer id : cell.citizens) {
                Citizen c = board.citizens.get(String.valueOf(id));
                if (c == null) {
                    continue;
                }
                StormHashMap b = new StormHashMap();
                b.put("id", "dragon" + id);
                b.put("title", c.name);
                b.put("level", String.valueOf(c.level()));
                b.put("buttonImageName", c.hudImageName());
                b.put("action", "menuClickCitizen");
                ArrayList<Object> params = new ArrayList<Object>();
                params.add(Integer.valueOf(c.citizenId));
                b.put("params", params);
                extra.add(b);
            }
        }
        StormHashMap params = new StormHashMap();
        params.put("name", cell.getItem().name);
        String menu = cell.getItem().isFactory() ? "farm-menu" : "cell-menu";
        ContextMenu.menu().showMenuWithTarget(menu, CallCenter.getGameActivity(), params, extra);
    }

    public void showMainContextMenu() {
        ContextMenu.menu().showMenuWithTarget("main-menu", CallCenter.getGameActivity());
    }

    /** Tapping a cell other than the selected one clicks. */
    public void playTapSoundIfNeeded(Cell cell) {
        if (cell != selectedCell) {
            AppBase.instance().playTapSound();
        }
    }

    /** Counts a promotion ad the player saw on a citizen. */
    public void sawPromotionAd() {
        promotionAdsSeen++;
    }

    /* QUEUED ACTIONS
     *********************************************************************************************/
    public void playActionSound(ActionWrapper w) {
        switch (w.action) {
        case GameMode.GameActionHarvest:
            SoundEffect.play("coins_dropping");
            break;
        default:
            AppBase.instance().playTapSound();
        }
    }

    /** Applies a queued action to the board and records it as a change event. */
    public void performAction(ActionWrapper w) {
        GameContext gc = GameContext.instance();
        Board board = Board.currentBoard();
        Cell cell = w.cell != null && !w.cell.phantom ? w.cell : board.getCell(w.targetPoint);
        Item item = Item.loadById(w.itemId);
        int now = gc.now();
        switch (w.action) {
        case GameMode.GameActionPutInWorld:
        case GameMode.GameActionPutInWorldForFree:
        case GameMode.GameActionStorage:
            if (item == null) {
                return;
            }
            if (w.action == GameMode.GameActionStorage) {
                BoardManager.instance().storeItem(w.itemId, -1);
            } else if (w.action == GameMode.GameActionPutInWorld) {
                charge(item, w.action);
                BoardManager.instance().addExperience(item.addToWorldExperience());
            }
            cell = new Cell(w.targetPoint, w.itemId);
            board.addCell(cell);
            cell.refreshView();
            if (item.isRoad()) {
                board.setupPathfinder();
            }
            break;
        case GameMode.GameActionUpgradeHabitat:
            if (cell == null) {
                return;
            }
            charge(cell.getItem(), w.action);
            cell.startTime = now;
            cell.refreshView();
            break;
        case GameMode.GameActionHarvest:
            if (cell == null) {
                return;
            }
            harvest(cell, now);
            break;
        case GameMode.GameActionCollectAnimal:
            if (cell == null || !collectAnimal(cell)) {
                return;
            }
            break;
        case GameMode.GameActionClear:
            if (cell == null) {
                return;
            }
            if (cell.startTime == 0) {
                charge(cell.getItem(), w.action);
                cell.startTime = now;
                cell.refreshView();
            } else {
                BoardManager.instance().addExperience(cell.getItem().experience);
                board.removeCell(cell);
                cell.clearAssociatedView();
            }
            break;
        case GameMode.GameActionWater:
            if (cell == null || !waterableCells.remove(cell)) {
                return;
            }
            cell.flags |= CellBase.FLAG_WATERED;
            gc.foreignProfileInfo.water--;
            cell.refreshView();
            break;
        default:
            return;
        }
        addChange(GameMode.actionToString(w.action).replace("GameAction", ""), cell.x, cell.z, w.itemId);
    }

    /** Records a change for the server: csv "name,version,time,args...". */
    public static void addChange(String name, Object... args) {
        CreatureBoardManager.CreatureChange change = new CreatureBoardManager.CreatureChange(name, args);
        change.time = GameContext.instance().now();
        GameContext.instance().addChangeEvent(change);
    }

    protected void charge(Item item, int action) {
        GameContext gc = GameContext.instance();
        gc.userInfo.adjustCashAmount((int) item.getCostForAction(action));
        gc.userInfo.adjustFavorAmount(item.getFavorCostForAction(action));
    }

    /** Habitat: the coins it holds (CreatureBoardManager.habitatIncome). Farm: its crop as food. Both times the mastery multiplier. */
    protected void harvest(Cell cell, int now) {
        GameContext gc = GameContext.instance();
        Item item = cell.getItem();
        if (item.isHabitat()) {
            int amount = BoardManager.instance().habitatIncome(cell);
            if (cell.storedIncome != null) {
                cell.storedIncome.put("amount", 0);
            }
            gc.userInfo.cash += amount * UserItemMastery.incomeMultiplier(item.id);
            cell.startTime = now;
            cell.flags &= ~CellBase.FLAG_WATERED;
        } else {
            Item crop = cell.getSecondaryItem();
            if (crop != null) {
                gc.userInfo.food += crop.food * UserItemMastery.incomeMultiplier(crop.id);
            }
            cell.secondaryItemId = 0;
            cell.startTime = 0;
            cell.flags &= ~CellBase.FLAG_FINISHED;
        }
        BoardManager.instance().addExperience(cell.harvestExperience());
        cell.refreshView();
    }

    /**
     * Breeding cave: the young goes as an egg into a free roost (false when there is none).
     * Metamorphosis cave: the creature, morphed, is back in its habitat.
     */
    protected boolean collectAnimal(Cell cell) {
        BoardManager bm = BoardManager.instance();
        Board board = Board.currentBoard();
        if (cell.getItem().isBreedingCave()) {
            Cell roost = bm.firstUnfullRoostCell();
            if (roost == null) {
                CallCenter.getGameActivity().showNoRoostDialog(CallCenter.getGameActivity());
                return false;
            }
            roost.secondaryItemId = cell.secondaryItemId;
            roost.startTime = GameContext.instance().now();
            roost.flags &= ~CellBase.FLAG_FINISHED;
            roost.refreshView();
            cell.removeAllCitizens();
        } else if (cell.citizens != null) {
            for (Integer id : cell.citizens) {
                Citizen c = board.citizens.get(String.valueOf(id));
                if (c == null) {
                    continue;
                }
                c.justMorphed = true;
                c.update();
                ((CitizenDriveStar) c.associatedView()).resetMotionBillboardScale();
                Cell home = bm.habitatOfCitizen(c);
                if (home != null) {
                    home.refreshView();
                }
            }
            cell.removeAllCitizens();
        }
        cell.secondaryItemId = 0;
        cell.startTime = 0;
        cell.flags &= ~CellBase.FLAG_FINISHED;
        cell.refreshView();
        return true;
    }
}
