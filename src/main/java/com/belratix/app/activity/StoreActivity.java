/*
 * Shows a store screen with three tabs: gold, coins and food. onCreate inflates the layout and
 * wires the back, close and tab buttons. It then calls didJumpIntoPage and viewDidLoad, and
 * viewDidLoad's reset opens the gold tab by default. Each tab click builds a new view and passes
 * it to loadView, which releases the old view, puts the new one in the container, refreshes it and
 * highlights only the pressed tab. The public fields onBackPageName and onClosePageName decide
 * where goBack and dismissed go. onDestroy releases the current view, empties the container and
 * clears the outlets.
 */
package com.belratix.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.view.AndroidCashStoreView;
import com.belratix.app.view.AndroidFoodStoreView;
import com.belratix.base.Deallocable;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.view.AndroidStoreView;

public class StoreActivity extends S8Activity {
    public static final String GEMS = "gems";
    public static final String COINS = "coins";
    public static final String FOOD = "food";
    /**
     * The container that holds the active tab's view; loadView empties it and adds the new view
     * each time the tab changes.
     */
    protected ViewGroup xibContainer;
    /**
     * The tab view being shown, or null before the first load and after deallocCurrentView.
     */
    protected Refreshable currentView;
    /**
     * True from viewDidLoad until viewDidUnload; reset loads a tab only while this is set.
     */
    protected boolean viewWasLoaded;
    protected ImageButton backButton, closeButton, androidStoreButton, androidCashStoreButton,androidFoodStoreButton;

    /**
     * The page name goBack passes to CallCenter.getActivityIntent; when it is null,
     * didJumpIntoPage hides the back button.
     */
    public String onBackPageName;
    /**
     * When null, dismissed returns to GameActivity instead of flipping to a named page.
     */
    public String onClosePageName;
    public String currentSection;
    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.store_activity);


        xibContainer = (ViewGroup)findViewById(R.id.xib_container);
        backButton = (ImageButton)findViewById(R.id.back_button);
        closeButton = (ImageButton)findViewById(R.id.close_button);
        androidStoreButton = (ImageButton)findViewById(R.id.android_store_button);
        ViewUtil.addTouchFeedback(androidStoreButton);
        androidCashStoreButton = (ImageButton)findViewById(R.id.android_cash_store_button);
        ViewUtil.addTouchFeedback(androidCashStoreButton);
        androidFoodStoreButton = (ImageButton)findViewById(R.id.android_food_store_button);
        ViewUtil.addTouchFeedback(androidFoodStoreButton);

        currentView = null;

        if (backButton != null)
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    goBack(view);
                }
            });

        if (closeButton != null)
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dismissed(view);
                }
            });


        if (androidStoreButton != null) {
            androidStoreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loadAndroidStoreView();
                }
            });
        }
        if (androidCashStoreButton != null) {
            androidCashStoreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loadAndroidCashStoreView();
                }
            });
        }
        if (androidFoodStoreButton != null) {
            androidFoodStoreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loadAndroidFoodStoreView();
                }
            });
        }
        // Runs after the listeners are wired. didJumpIntoPage reads onBackPageName here, so that
        // field must be set before onCreate for the back button's visibility to be right.
        didJumpIntoPage();
        viewDidLoad();
    }

    @Override
    protected void onDestroy() {
        // The current view is released before the container is emptied and nulled, so it is still
        // reachable while its dealloc runs.
        deallocCurrentView();

        if (xibContainer != null) {
            xibContainer.removeAllViews();
            xibContainer = null;
        }

        // Clears viewWasLoaded before the outlets are nulled, so a later reset will not try to
        // load into a missing container.
        viewDidUnload();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key acts like the back button, with no source view, only when
        // ViewUtil.handleBackPressed returns false.
        if (!ViewUtil.handleBackPressed()) {
            goBack(null);
        }

    }

    public void goBack(View sourceView) {
        try {
            Intent intent = CallCenter.getActivityIntent(this, onBackPageName);
            transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
            SoundEffect.play("main_menu_clicked");
        } catch (ActivityNotFoundException e) {
            // If no activity resolves for onBackPageName, back falls through to close, so the user
            // still leaves the store.
            dismissed(sourceView);
        }
    }

    public void dismissed(View sourceView) {
        // With no close page, the user slides back to GameActivity and the main context menu is
        // reopened; otherwise the store flips to the named page with the same sound as goBack.
        if(this.onClosePageName == null) {
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
            SoundEffect.play("main_menu_clicked");
            GameController.instance().showMainContextMenu();
        } else {
            Intent intent = CallCenter.getActivityIntent(this, onClosePageName);
            transitToActivity(intent, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
            SoundEffect.play("main_menu_clicked");
        }
    }

    protected void reset() {
        if(viewWasLoaded) {
            loadAndroidStoreView();

        }
    }

    public void loadView(View newView, ImageButton sourceButton, int selectedButtonImage) {
        // A view that does not implement Refreshable is ignored: the current view, the container
        // and the tab images all stay as they were.
        if (newView instanceof Refreshable) {
            deallocCurrentView();
            currentView = (Refreshable)newView;
            xibContainer.removeAllViews();
            xibContainer.addView((View)currentView);
            currentView.refresh();

            // All three tabs are first reset to their plain images, and then only the source
            // button gets its selected image, so exactly one tab looks active.
            androidStoreButton.setImageResource(ResourceHelper.getDrawable("dialog_tab_gold"));
            androidCashStoreButton.setImageResource(ResourceHelper.getDrawable("dialog_tab_coins"));
            androidFoodStoreButton.setImageResource(ResourceHelper.getDrawable("dialog_tab_food"));

            sourceButton.setImageResource(selectedButtonImage);
        }
    }

    public void loadAndroidStoreView() {
        // Each call builds a new view instance; the previous one is released in loadView rather
        // than reused.
        loadView(new AndroidStoreView(this), androidStoreButton, ResourceHelper.getDrawable("dialog_tab_gold_selected"));
    }

    public void loadAndroidCashStoreView() {
        loadView(new AndroidCashStoreView(this), androidCashStoreButton, ResourceHelper.getDrawable("dialog_tab_coins_selected"));
    }

    public void loadAndroidFoodStoreView() {
        loadView(new AndroidFoodStoreView(this), androidFoodStoreButton, ResourceHelper.getDrawable("dialog_tab_food_selected"));
    }

    protected void didJumpIntoPage() {
        if(onBackPageName == null) {
            backButton.setVisibility(View.INVISIBLE);
        }
        else{
            backButton.setVisibility(View.VISIBLE);
        }
    }

    protected void viewDidLoad() {
        // The flag must be set before reset runs, because reset loads the default gold tab only
        // when viewWasLoaded is true.
        viewWasLoaded = true;

        reset();
    }

    /**
     * Drops the view and button references; the back page and close page names stay set until
     * dealloc.
     */
    protected void cleanupOutlets() {
        // container and buttons

        xibContainer = null;

        androidStoreButton = null;
        androidCashStoreButton = null;
        androidFoodStoreButton = null;

        backButton = null;

        currentView = null;
    }

    protected void viewDidUnload() {
        viewWasLoaded = false;
        cleanupOutlets();
    }


    /**
     * Clears the outlets and both navigation targets before the superclass's dealloc runs.
     */
    public void dealloc() {
        cleanupOutlets();

        onBackPageName = null;
        onClosePageName = null;

        super.dealloc();
    }

    private  void deallocCurrentView() {
        // dealloc is called only when the view implements Deallocable, but the reference is
        // cleared in every case.
        if (currentView != null && currentView instanceof Deallocable) {
            ((Deallocable) currentView).dealloc();
        }

        currentView = null;
    }

    /**
     * "gems" opens the gold tab and "coins" opens the cash tab. Any other value, including "food",
     * null or an unknown string, opens the food tab. Calling equals on the constant avoids a
     * NullPointerException when section is null.
     */
    public void jumpToSection(String section) {
        if (GEMS.equals(section)) {
        	loadAndroidStoreView();    
        } else if (COINS.equals(section)) {
        	loadAndroidCashStoreView();
        } else {
        	loadAndroidFoodStoreView();
        }
    }

}
