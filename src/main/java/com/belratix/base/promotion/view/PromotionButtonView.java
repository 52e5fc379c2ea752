/*
 * Shows a promotion button with a notification badge and opens a promotion menu overlay when
 * tapped. Its image is animated through frame URLs read from the ads "menu" dictionary. During
 * setup, a game-loop timer is registered that restarts animate(0) every animationRepeatDelay;
 * animate shows each frame and schedules the next after nextFrameInterval, ending on a bundled
 * drawable. A tap disables the view and shows the menu, and the animated close re-enables it.
 * refresh reapplies the last visibility through showPromotionButton, which recomputes the badge
 * only when the ads list instance changes.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;

import java.util.List;

public class PromotionButtonView extends FrameLayout implements Refreshable
{
    protected Button promotionButton;
    public S8ImageView promotionImageView;
    protected Button promotionNotificationButton;

    protected PromotionMenuView promotionMenuView;

    /**
     * Remembers the last show decision so that refresh() can reapply it.
     */
    protected boolean wasStorm8ButtonShown;
    protected int notificationCount;
    /**
     * Compared by reference in showPromotionButton, so the badge count is recomputed only when a
     * different list object arrives.
     */
    private List<PromotionAdMenuItem> cachedApps;
    /**
     * Fixed names passed to timerSelector: one for the repeating start timer and one for each
     * per-frame timer.
     */
    private static final String timerNameForStarting = "PromotionButtonView.setupButton()";
    private static final String timerNameForRepeating = "PromotionButtonView.animate()";

    public PromotionButtonView(Context context)
    {
        super(context);
        init();
    }

    public PromotionButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    protected void init()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.promotion_button_view, this, true);

        promotionNotificationButton = (Button) findViewById(R.id.promotion_notification_button);
        promotionImageView = (S8ImageView) findViewById(R.id.promotion_image_view);
        promotionButton = (Button) findViewById(R.id.promotion_button);

        promotionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                promotionButtonTapped(v);
            }
        });

        // Every constructor registers the animation timer, so each instance adds its own.
        setupButton();
    }

    private void setupButton()
    {
        try
        {
            StormHashMap adsMap = RootGameContext.instance().ads;
            StormHashMap menu = adsMap.getDictionary("menu");
            // If the ads, the menu or this key cannot be read, the exception is swallowed and no
            // timer is registered; a delay of 0 or less also registers none.
            final int animationRepeatDelay = menu.getInt("animationRepeatDelay");
            if (animationRepeatDelay > 0)
            {
                GameController.instance().addGameLoopTimerSelector(
                        GameLoopTimerSelector.timerSelector(timerNameForStarting, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Each firing restarts the frame sequence from the first frame.
                                PromotionButtonView.this.animate(0);
                            }
                        }, animationRepeatDelay, animationRepeatDelay, true));
            }
        }
        catch (Exception e)
        {
        }
    }

    public void animate(int nextFrame)
    {
        // Only devices flagged IS_HIGH_END_DEVICE animate; on any other device the image is left
        // as it is.
        boolean isHighEndDevice = ConfigManager.instance().boolValue("IS_HIGH_END_DEVICE");
        try
        {
            if (isHighEndDevice == true)
            {
                StormHashMap adsMap = RootGameContext.instance().ads;
                StormHashMap menu = adsMap.getDictionary("menu");

                List<?> animationFrames = menu.getArray("animationFrames");

                // With three frames, animate(0), animate(1) and animate(2) show frames 0 to 2,
                // then animate(3) shows the bundled drawable and schedules nothing until the next
                // repeat.
                if (nextFrame >= animationFrames.size())
                    promotionImageView.setImageResource(R.drawable.crosspromo_storm8_button);

                else
                {
                    // This final copy lets the anonymous Runnable schedule the following frame.
                    final int myNextFrame = nextFrame + 1;
                    promotionImageView.setImageUrl((String) animationFrames.get(nextFrame));

                    float delay = menu.getFloat("nextFrameInterval");
                    // A nextFrameInterval of 0 or less leaves only the first frame showing until
                    // the repeat timer restarts the sequence.
                    if (delay > 0)
                    {
                        GameController.instance().addGameLoopTimerSelector(
                                GameLoopTimerSelector.timerSelector(timerNameForRepeating, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        PromotionButtonView.this.animate(myNextFrame);
                                    }
                                }, delay, 0.0, true));
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void refresh()
    {
        showPromotionButton(wasStorm8ButtonShown);
    }

    /**
     * Synchronisation together with the enabled check ignores taps while the menu is open, because
     * the view stays disabled until the animated close finishes.
     */
    public synchronized void promotionButtonTapped(View src)
    {
        if (this.isEnabled())
        {
            setEnabled(false); // Disable myself until the menu closed
            showPromotionMenu(true, true);
        }
    }

    public void showPromotionMenu(boolean show, boolean animate)
    {
        if (show)
        {
            // The menu view is created lazily and reused until the animated close clears the
            // reference.
            if (promotionMenuView == null)
            {
                promotionMenuView = new PromotionMenuView(getContext(), this);
            }

            promotionMenuView.refresh();
            ViewUtil.showOverlay(promotionMenuView);
        }

        if (animate)
        {
            if (show)
            {
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.promotion_slide_down);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    public void onAnimationEnd(Animation animation)
                    {
                        // enable close
                        promotionMenuView.closeButton.setEnabled(true);
                    }
                });
                promotionMenuView.setAnimation(animation);
            }
            else
            {
                // When hiding with animation, the overlay stays up until the slide-up animation
                // ends. Its removal, re-enabling this view, unbinding its drawables and dropping
                // the reference then run on the UI thread, so the next show builds a new menu
                // view.
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.promotion_slide_up_out);
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    public void onAnimationEnd(Animation animation)
                    {
                        RootAppBase.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ViewUtil.hideOverlay(promotionMenuView);
                                setEnabled(true);
                                S8ActivityBase.unbindDrawables(promotionMenuView);
                                promotionMenuView = null;
                                System.gc();
                            }
                        });
                    }
                });
                promotionMenuView.setAnimation(animation);

            }
        }
        else if (show == false && promotionMenuView != null)
        {
            // Without animation, the overlay is removed at once and the reference is cleared.
            ViewUtil.hideOverlay(promotionMenuView);
            promotionMenuView = null;
        }
    }

    public void showPromotionButton(boolean show)
    {
        List<PromotionAdMenuItem> currentApps = null;
        try
        {
            RootGameContext context = (RootGameContext) ConfigManager.instance().getValue(
                    "GameContext");
            StormHashMap adsMap = context.ads;

            StormHashMap menu = adsMap.getDictionary("menu");
            // An empty list, a missing context or dictionary, or a value of the wrong type each
            // force show to false.
            currentApps = (List<PromotionAdMenuItem>) menu.get("ads");
            if (currentApps.size() == 0)
            {
                show = false;
            }
        }
        catch (Exception e)
        {
            show = false;
        }

        wasStorm8ButtonShown = show;

        boolean showButton = false;

        if (show)
        {
            // The same list instance on a later refresh reuses the previous notificationCount.
            if (cachedApps != currentApps)
            {
                cachedApps = currentApps;

                int newNotificationCount = 0;
                if (cachedApps != null)
                {
                    for (PromotionAdMenuItem item : cachedApps)
                    {
                        if (item.launchable())
                        {
                            // Only launchable items count: bubbles of 2 (launchable), 3 (not
                            // launchable) and 1 (launchable) give a count of 3.
                            newNotificationCount += item.notificationBubble;
                        }
                    }
                }

                notificationCount = newNotificationCount;
                // The badge text is updated only for a positive count; a count of zero instead
                // keeps the badge hidden below.
                if (notificationCount > 0)
                {
                    promotionNotificationButton.setText(String.valueOf(notificationCount));
                }
            }

            if (notificationCount > 0)
            {
                showButton = true;
            }
        }

        promotionNotificationButton.setVisibility((showButton) ? (View.VISIBLE) : (View.INVISIBLE));
        // The whole view, and below it any open menu, follows the same show decision.
        setVisibility((show) ? (View.VISIBLE) : (View.INVISIBLE));

        // The open menu follows the button's visibility
        if (this.promotionMenuView != null)
        {
            this.promotionMenuView.setVisibility((show) ? (View.VISIBLE) : (View.INVISIBLE));
        }
    }

}
