/*
 * Builds this game's application startup on top of AppBase. After the base onCreate, it raises the
 * startup thread's priority. It then loads the base sounds, sixteen named effects and every raw
 * resource, and registers 24 screen classes with CallCenter. Each override defers to its super
 * version first, so base-class sounds and activities exist before these are added.
 */
package com.misavik.monster;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.activity.StoreActivity;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.activity.CreatureBreedingActivity;
import com.belratix.creature.activity.CreatureSelectActivity;
import com.belratix.creature.activity.ProductionActivity;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.activity.HelpActivity;
import com.belratix.dolphin.activity.InviteActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.PartRequestActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.activity.VisitingActivity;

import java.lang.reflect.Field;

public class App extends AppBase {

    /**
     * Runs on the Android main thread at process start. The priority change happens only after the
     * base initialization completes.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Thread.MAX_PRIORITY is 10, and setPriority lowers it to the thread group's cap if that
        // cap is smaller. Threads started from here afterwards inherit the raised value.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Sixteen effects are requested by name after the base sounds and before the raw-resource
     * loop.
     */
    @Override
    public void loadSound() {
        super.loadSound();
        loadSound("camera_snap");
        loadSound("cash");
        loadSound("construction");
        loadSound("delete_item");
        loadSound("eat2");

        loadSound("fertilize_all");
        loadSound("fertilize_crop");
        loadSound("found_cash");
        loadSound("harvest_crop");
        loadSound("harvest_tree");
        loadSound("level_up");
        loadSound("main_menu_clicked");
        loadSound("market_category_change");
        loadSound("plant_crop");
        loadSound("plant_decoration");
        loadSound("plow_land");

        // load every raw resource as a sound, keyed by its resource name
        for(Field field : com.belratix.app.R.raw.class.getFields())
        {
            // Only the field name is used, not its int id. Class.getFields returns the fields in
            // no set order. A name already listed above that is also a raw resource reaches
            // loadSound twice.
            String resName = field.getName();
            loadSound(resName);
        }
    }

    /**
     * Registrations run after super.registerActivities, one call per class, and cover the app,
     * dolphin and creature activity packages.
     */
    @Override
    protected void registerActivities() {
        super.registerActivities();
        
       CallCenter.registerActivityClass(CategoryActivity.class);
       CallCenter.registerActivityClass(GiftActivity.class);
       CallCenter.registerActivityClass(GiftRecipientActivity.class);
       CallCenter.registerActivityClass(HelpActivity.class);
       CallCenter.registerActivityClass(MainMenuActivity.class);
       CallCenter.registerActivityClass(MarketActivity.class);
       CallCenter.registerActivityClass(GameActivity.class);
       CallCenter.registerActivityClass(ProductionActivity.class);
       CallCenter.registerActivityClass(ProfileActivity.class);
       CallCenter.registerActivityClass(QuestMenuActivity.class);
       CallCenter.registerActivityClass(QuestPartActivity.class);
       CallCenter.registerActivityClass(SettingsActivity.class);
       CallCenter.registerActivityClass(SocialActivity.class);
       CallCenter.registerActivityClass(StorageActivity.class);
       CallCenter.registerActivityClass(VisitingActivity.class);
       CallCenter.registerActivityClass(ConstructableActivity.class);
       CallCenter.registerActivityClass(PartRequestActivity.class);
       CallCenter.registerActivityClass(ScreenShotActivity.class);
       CallCenter.registerActivityClass(InviteActivity.class);
       CallCenter.registerActivityClass(MessageCenterActivity.class);
       CallCenter.registerActivityClass(CitizenDetailsActivity.class);
       CallCenter.registerActivityClass(StoreActivity.class);

       // These are the breeding and selection screens from the creature package, registered after
       // the 22 classes above.
       CallCenter.registerActivityClass(CreatureBreedingActivity.class);
       CallCenter.registerActivityClass(CreatureSelectActivity.class);
    }



}
