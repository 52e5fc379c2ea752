/*
 * Base row view for a social promotion entry. It inflates a row layout and wires the action button
 * to the row's touch action. On refresh, it copies layout params and the background drawable from
 * template views returned by modelRow(), then fills in the text and icon from the
 * PromotionAdSocialRow. In this class modelRow() returns null, so refresh changes nothing unless a
 * subclass supplies a template. setupWithObject must be given a non-null row before the action
 * button is pressed.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.base.view.S8ImageView;

public class PromotionAdSocialRowViewBase extends FrameLayout 
{
    /**
     * Supplies template views whose layout params, and optionally background, the row copies.
     */
    public interface SocialModelRowProtocol
    {
        public View visitButton();
        public S8ImageView avatarImageView();
        public ImageView backgroundImage();
    }

    private PromotionAdSocialRow promotionRow;
    public S8ImageView iconImageView;
    public TextView description;
    public Button actionButton;
    public ImageView backgroundImageView;
    public ImageView separatorImageView;
    
    public PromotionAdSocialRowViewBase(Context context)
    {
        super(context);
        init(context);
        // Has no effect at construction because promotionRow is still null until setupWithObject
        // is called.
        refresh();
    }
    
    protected void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.promotion_ad_social_row_view, this, true);
        
        iconImageView = (S8ImageView) findViewById(R.id.icon_image_view);
        description = (TextView) findViewById(R.id.description);
        actionButton = (Button) findViewById(R.id.action_button);
        
        backgroundImageView = (ImageView) findViewById(R.id.background_image_view);
        separatorImageView = (ImageView) findViewById(R.id.separator_image_view);
        
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionButtonPressed();
            }
        });
    }

    public void setupWithObject(PromotionAdSocialRow row)
    {
        promotionRow = row;
        refresh();
    }
    
    public SocialModelRowProtocol modelRow()
    {
        // Returns null here, so refresh skips all of its work.
        return null;
    }
    
    public void refresh()
    {
        if (promotionRow != null)
        {
            SocialModelRowProtocol modelRow  = modelRow();
            if (modelRow != null)
            {
                ImageView modelImage = modelRow.backgroundImage();
                // The background template is optional, but visitButton() and avatarImageView()
                // must return views because they are dereferenced without a check.
                if (modelImage != null)
                {
                    // The template's params object itself is assigned, so both views share it.
                    backgroundImageView.setLayoutParams(modelImage.getLayoutParams());
                    backgroundImageView.setImageDrawable(modelImage.getDrawable());
                }
                
                actionButton.setLayoutParams(modelRow.visitButton().getLayoutParams());
                iconImageView.setLayoutParams(modelRow.avatarImageView().getLayoutParams());
                
                actionButton.setText(promotionRow.actionButtonText());
                description.setText(promotionRow.description);
                iconImageView.setImageUrl(promotionRow.iconImageUrl);
                
                if (separatorImageView != null)
                {
                    // The separator is hidden by default and shown only when
                    // RootAppBase.FARM_STORY() is true.
                    separatorImageView.setVisibility(View.INVISIBLE);
                    if (RootAppBase.FARM_STORY())
                    {
                        separatorImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    
    public void actionButtonPressed()
    {
        promotionRow.executeTouchAction();
    }    
}
