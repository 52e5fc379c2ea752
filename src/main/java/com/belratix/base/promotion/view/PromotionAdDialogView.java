/*
 * Shows a promotion ad dialog described by a PromotionAdDialog model. The constructor inflates the
 * layout, looks up the child views, and then lays them out from the model's coordinates, which are
 * scaled by screen density. Because refresh reads the model directly, the model must be non-null
 * and filled before construction. The main button runs the model's touch action and then dismisses
 * the dialog, while the close button only dismisses it. The close button can fade in after
 * closeDelay seconds.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.drive.ScreenMetrics;

public class PromotionAdDialogView extends DialogView
{
    protected PromotionAdDialog model;
    
    // Childs
    protected S8ImageButton closeButton;
    protected Button fullDialogButton;
    protected S8ImageView imageView;
    protected TextView labelView;
    protected S8ImageButton mainButton;
    protected View dynamicPositionView;
    
    public PromotionAdDialogView(Context context, PromotionAdDialog model)
    {
        super(context);
        this.model = model;

        // init must run first because refresh uses the child views that init looks up.
        init();
        refresh();
    }
    
    protected void init()
    {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.promotion_ad_dialog_view, this, true);
        
        closeButton = (S8ImageButton) this.findViewById(R.id.close_button);
        fullDialogButton = (Button) this.findViewById(R.id.full_dialog_button);
        imageView = (S8ImageView) this.findViewById(R.id.image_view);
        labelView = (TextView) this.findViewById(R.id.label_view);
        mainButton = (S8ImageButton) this.findViewById(R.id.main_button);
        dynamicPositionView = findViewById(R.id.dynamic_position_view);
        
        closeButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               closeButtonTapped(v);
           }
       });
        
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainButtonClicked(v);
            }
        });
    }   
    
    /**
     * Multiplies each value by ScreenMetrics.density and truncates: at density 1.5, (10, 21, 100,
     * 33) gives margins 15 and 31 and a size of 150 by 49.
     */
    public static RelativeLayout.LayoutParams layoutParams(int x, int y, int w, int h)
    {
        // Convert using the scale factor to make sure that
        // our position is correct for this device
        float scale = ScreenMetrics.density;
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(w * scale), (int)(h * scale));
        params.leftMargin = (int) (x * scale);
        params.topMargin = (int) (y * scale);
        
        return params;
    }
    
    public void refresh()
    {
        // The same params instance is also given to imageView and fullDialogButton, so all three
        // cover the full dialog size at origin 0,0 and share later changes.
        RelativeLayout.LayoutParams dialogLayoutParams = layoutParams(0, 0, model.width, model.height);
        
        dynamicPositionView.setLayoutParams(dialogLayoutParams);
                
        // A missing or empty background dismisses the dialog, but the rest of refresh still runs
        // and configures the other views.
        if (model.backgroundImageUrl == null || model.backgroundImageUrl.length() <= 0)
        {
            Log.e("Storm8", "Error! Invalid backgroundImageUrl sent down for ad dialog");
            dismiss();
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(model.backgroundImageUrl);
            imageView.setLayoutParams(dialogLayoutParams);
        }
        
        labelView.setText(model.text);
        // Each colour component comes from the model and is expected to lie in 0 to 255.
        labelView.setTextColor(Color.argb(model.textA, model.textR, model.textG, model.textB));
        
        closeButton.setImageUrl(model.closeButtonImageUrl);
        closeButton.setLayoutParams(layoutParams(model.closeX, model.closeY, model.closeW, model.closeH));
        
        mainButton.setLayoutParams(layoutParams(model.buttonX, model.buttonY, model.buttonW, model.buttonH));
        labelView.setLayoutParams(layoutParams(model.textX, model.textY, model.textW, model.textH));
        
        if (model.closeDelay > 0)
        {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.promotion_fade_in);
            // closeDelay is in seconds: 1.5 becomes a 1500 ms start offset, and the cast truncates
            // any fraction of a millisecond.
            fadeInAnimation.setStartOffset((long) (model.closeDelay * 1000));
            closeButton.startAnimation(fadeInAnimation);
        }
        else
        {
            // With no delay, the close button is set to full alpha immediately instead of fading
            // in.
            closeButton.setAlpha(255);
        }
        
        fullDialogButton.setLayoutParams(dialogLayoutParams);
        // The full-size button is shown only when the model marks the screen as tappable.
        fullDialogButton.setVisibility((model.isScreenTappable) ? (View.VISIBLE) : (View.INVISIBLE));
    }
    
    public void mainButtonClicked(View v)
    {
        // The touch action runs before dismissal, so it still has the model's URLs and app
        // handler.
        model.executeTouchAction();
        dismiss();
    }
    
    public void closeButtonTapped(View v)
    {
        dismiss();
    }    
}
