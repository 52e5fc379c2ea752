package com.belratix.dolphin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.promotion.view.PromotionButtonView;
import com.belratix.base.util.ContextMenu;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.view.MarketTabView;

/**
 * The game screen of the engine: the GL view with the HUD over it, the game mode, the market tab
 * strip and the visit of a friend's board.
 */
public abstract class GameActivityBase extends S8Activity {

    public static enum GameDisplayState { Play, Design }

    /** The current GameMode constant. */
    public int mode = GameMode.GameModeNone;
    /** True while the player chooses an expansion plot. */
    public boolean selectExpansionMode;
    public MarketTabView marketTabView;

    protected int currentItemId;
    protected boolean marketTabMode;
    protected FrameLayout hud;
    protected TextView infoLabel;
    protected PromotionButtonView promotionButton;

    private final Runnable hideInfo = new Runnable() {
        public void run() {
            if (infoLabel != null) {
                infoLabel.setVisibility(View.GONE);
            }
        }
    };

    /** Tells the game controller while this screen lives that the screen went off or on. */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                GameController.instance().screenOff();
            } else {
                GameController.instance().screenOn();
            }
        }
    };

    @Override
    protected void onCreate() {
        super.onCreate();
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screen);
        FrameLayout root = new FrameLayout(this);
        AppBase app = AppBase.instance();
        if (app.eaglView == null) {
            app.eaglView = new GLView(this, new GameInputHandler());
        } else {
            detach(app.eaglView);
        }
        root.addView(app.eaglView);
        hud = new FrameLayout(this);
        root.addView(hud);
        infoLabel = new TextView(this);
        infoLabel.setBackgroundColor(0xAA000000);
        infoLabel.setPadding(12, 6, 12, 6);
        infoLabel.setVisibility(View.GONE);
        hud.addView(infoLabel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        View menu = ContextMenu.menu().menuView();
        if (menu != null) {
            detach(menu);
            hud.addView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setContentView(root);
    }

    /** Takes a view that outlives a screen off its old parent. */
    protected static void detach(View v) {
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /** One-time setup after the first successful login, before GameController.loadGame(). */
    public void initialize() {
        setMode(GameMode.GameModeNone, 0);
    }

    /**
     * After each login: the cross-promotion button, top right on the HUD (built once the ads are
     * in), shows when the login's ads hold menu ads.
     */
    public void showPromotionButton() {
        if (promotionButton == null) {
            promotionButton = new PromotionButtonView(this);
            hud.addView(promotionButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        promotionButton.showPromotionButton(true);
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    /** Sets the game mode and the item chosen for it. */
    public void setMode(int mode, int itemId) {
        this.mode = mode;
        this.currentItemId = itemId;
    }

    /** Design while an item is placed, moved or changed; building progress bars stay hidden then. */
    public GameDisplayState displayState() {
        switch (mode) {
        case GameMode.GameModePutInWorld:
        case GameMode.GameModePutInWorldForFree:
        case GameMode.GameModeMove:
        case GameMode.GameModeStorage:
        case GameMode.GameModeUpgradeItem:
            return GameDisplayState.Design;
        default:
            return GameDisplayState.Play;
        }
    }

    /** BlockExpansion mode, entered by a tap on the land's expansion sign: the plots to buy show arrows. */
    public void enterSelectExpansionMode() {
        setMode(GameMode.GameModeBlockExpansion, 0);
        selectExpansionMode = true;
        Board.currentBoard().refreshOnBoardExpansionsView();
    }

    /** Leaves a placement mode (for example BlockExpansion once an expansion is bought). */
    public void exitMoveMode() {
        if (selectExpansionMode) {
            selectExpansionMode = false;
            Board.currentBoard().refreshOnBoardExpansionsView();
        }
        setMode(GameMode.GameModeNone, 0);
        GameController.instance().showMainContextMenu();
    }

    /** Shows msg over the board for the given seconds; kind 1 is a warning. */
    public void showInfoMessage(final String msg, final int kind, final int seconds) {
        AppBase.runOnUiThread(new Runnable() {
            public void run() {
                if (infoLabel == null) {
                    return;
                }
                infoLabel.setText(msg);
                infoLabel.setTextColor(kind == 1 ? Color.rgb(255, 120, 120) : Color.WHITE);
                infoLabel.setVisibility(View.VISIBLE);
                infoLabel.removeCallbacks(hideInfo);
                infoLabel.postDelayed(hideInfo, seconds * 1000L);
            }
        });
    }

    /* MARKET TABS
     *********************************************************************************************/
    public boolean isMarketTabMode() {
        return marketTabMode;
    }

    /** Puts the market tab strip up over the board. */
    public void setMarketTabMode() {
        marketTabMode = true;
        if (marketTabView == null) {
            marketTabView = new MarketTabView(this);
            hud.addView(marketTabView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        marketTabView.setVisibility(View.VISIBLE);
        ContextMenu.menu().hideMenu();
    }

    public void refreshMarketTabMode() {
        if (marketTabMode && marketTabView != null) {
            marketTabView.invalidate();
        }
    }

    public boolean marketTabVisible() {
        return marketTabMode && marketTabView != null && marketTabView.getVisibility() == View.VISIBLE;
    }

    public void minimizeMarketTabs() {
        if (marketTabView != null) {
            marketTabView.setVisibility(View.GONE);
        }
    }

    /** Takes the tab strip down and brings the main menu back. */
    public void exitMarketTabMode() {
        marketTabMode = false;
        minimizeMarketTabs();
        GameController.instance().showMainContextMenu();
    }

    /* BOARDS
     *********************************************************************************************/
    /** Back from a friend's board to the home board. */
    public void gotoMyFarm(View sender) {
        if (!GameContext.instance().isCurrentBoardHome()) {
            setMode(GameMode.GameModeNone, 0);
            GameController.instance().showHomeBoard();
        }
    }

    /** Loads and shows the board of the friend with this profile id. */
    public void gotoFriendsBoard(String profileId) {
        setMode(GameMode.GameModeNone, 0);
        if (marketTabMode) {
            exitMarketTabMode();
        }
        GameController.instance().visitFriend(profileId);
    }

    /** Points at the quests; a game that shows no quest arrow overrides it empty. */
    public void showTutorialQuestArrow() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppBase.instance().eaglView != null) {
            AppBase.instance().eaglView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (AppBase.instance().eaglView != null) {
            AppBase.instance().eaglView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
}
