package com.belratix.app.model;

import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.dolphin.model.GameContextBase;

import java.util.ArrayList;

/**
 * The single game state: login and the offline cache fill its public fields through mergeChanges
 * (one field per server key), and every screen reads it.
 */
public class GameContext extends GameContextBase {
    private static GameContext instance;

    /** News lists by kind: "receivedGifts", "partRequests", "receivedAttacks", ... */
    public StormHashMap news;
    public ArrayList<ProductInfo> androidMarketProductInfos;
    /** Cache-buster for content URLs; the server may replace the configured default. */
    public String contentCdnVersion = (String) ConfigManager.instance().getValue(ConfigManager.C_CLIENT_CONTENT_CDN_VERSION);

    /** A plain instance; only instance() makes and registers the shared one. */
    public GameContext() {
    }

    /** The shared instance, created on first use and registered as ConfigManager "GameContext". */
    public static synchronized GameContext instance() {
        if (instance == null) {
            instance = new GameContext();
            ConfigManager.instance().setValue(ConfigManager.C_GAME_CONTEXT, instance);
        }
        return instance;
    }

    /**
     * Records the local second at which the login reply (and its userInfo.serverTime) arrived, so
     * now() counts from the server's time.
     */
    public void updateLoginTime() {
        if (userInfo != null) {
            userInfo.clientTime = (int) (System.currentTimeMillis() / 1000);
        }
    }
}
