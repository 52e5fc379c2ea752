/*
 * Saves a chosen subset of a game-context JSON object to one private app file and reads it back.
 * One lazily created shared instance does the work. It looks up the app object from ConfigManager
 * under "AppBase" on every call. Writing keeps only the properties in cachedDataNames. Reading
 * returns whatever the file holds, or null. clear deletes the file and ignores any error.
 */
package com.belratix.base.util;

import android.content.Context;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class GameContextOfflineCacheManager {
    /**
     * The list of game context properties that will be saved permanently on the disk.
     */
    protected String[] cachedDataNames = {
        "items",
        "categorySlots",
        "systemDataVersion",
        "quests",
    };
    
    protected static GameContextOfflineCacheManager _instance;
    protected static final String CACHED_FILE_NAME = "game_context_offline_cache"; 
    
    protected GameContextOfflineCacheManager() {        
    }
    
    public static GameContextOfflineCacheManager instance() {
        if(_instance == null) {
            _instance = new GameContextOfflineCacheManager(); 
        }
        return _instance;       
    }
    
    public void clear() {
        try {
            RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue("AppBase");
        	appBase.deleteFile(CACHED_FILE_NAME);
        } catch (Exception exc) {                
        }    	
    }    
    
    /**
     * Returns true only after the write and the close both succeed. On any exception the stream is
     * closed and the file deleted, so no partly written cache remains to be read, and false is
     * returned.
     */
    public boolean writeToDisk(JSONObject jsonData) {
        boolean isSuccessful = false;
        
        RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue("AppBase");
        FileOutputStream fos = null;
    	
        try {    
            //save only cached values
            JSONObject cachedData = new JSONObject(jsonData, cachedDataNames);
            // MODE_PRIVATE replaces any existing file instead of appending to it.
            fos = appBase.openFileOutput(CACHED_FILE_NAME, Context.MODE_PRIVATE);            
            fos.write(cachedData.toString().getBytes());
            fos.close();            
            
            isSuccessful = true;
        } catch (Exception exc) {                
            try {
                if (fos != null) fos.close();
            } catch (Exception closeExc) {
            }
        	appBase.deleteFile(CACHED_FILE_NAME);
        	
            Log.d("Storm8", exc.toString(), exc.getCause());
        }
                
        return isSuccessful;
    }
    
    /**
     * Returns null both when the file does not exist and when its contents are not valid JSON.
     */
    public JSONObject readFromDisk() {
        JSONObject jsonData = null;

        try {        
            RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue("AppBase");
            FileInputStream fis = appBase.openFileInput(CACHED_FILE_NAME);
            
            //-- get JSON file into data
            StringBuffer buf = new StringBuffer();

            BufferedReader inJson = new BufferedReader( new InputStreamReader(fis), 8192);

            String line;
            while ((line = inJson.readLine()) != null) {
                buf.append(line);
            }
            fis.close();
            
            jsonData = new JSONObject(buf.toString());
        } catch (Exception exc) {
            Log.d("Storm8", exc.toString(), exc.getCause());    
            
        	jsonData = null;
        }
                
    	return jsonData;
    }    
}
