/*
 * Guide overlay with a second message label and a continue button, built from its own layout. init
 * finds the extra views after the base init, and setMessage mirrors each message into the second
 * label. Tapping continue reports acceptance to the tutorial parser, dismisses the overlay and
 * then opens the market menu on the game activity.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.view.GuideOverlayView;

public class CreatureGuideOverlayView extends GuideOverlayView {
    protected Button continueButton;
    public boolean explanationStyle;
    protected TextView messageLabel2;


    public CreatureGuideOverlayView(Context context, String guideImage) {
        super(context, guideImage);
    }
    
    /**
     * Factory that only calls the constructor; no extra setup happens here.
     */
    public static CreatureGuideOverlayView viewWithGuideImage(Context context, String guideImage) {
        
        CreatureGuideOverlayView guideOverlayView = new CreatureGuideOverlayView(context, guideImage);
        
        return guideOverlayView;
    }
    
    protected void init(String guideImage) {
        super.init(guideImage);
        
        // fullScreenImageExplanationView is inherited; here it is assigned from this overlay's
        // layout.
        this.fullScreenImageExplanationView = findViewById(ResourceHelper.getId("full_screen_image_explanation_view"));
        this.messageLabel2 = (TextView) findViewById(ResourceHelper.getId("message_label2"));
        this.continueButton = (Button) findViewById(ResourceHelper.getId("continue_button"));
        // Set the click listener
        if (this.continueButton != null) 
            this.continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressContinueButton(view);
                }});
    }
    
    protected int getLayout() {
        return ResourceHelper.getLayout("creature_guide_overlay_view");
    }
    
    public void setMessage(String message) {
        super.setMessage(message);
        
        // A null or empty message clears the second label. Any other message is written only when
        // it differs from the label's current text, so repeating a message leaves the label as it
        // is. Unlike the button, messageLabel2 is used without a null check, so the layout must
        // contain it.
        if(message==null || message.length()==0)
            this.messageLabel2.setText(null);
        else {
            if(!message.equals(this.messageLabel2.getText().toString()))
                this.messageLabel2.setText(message);
        }
    }
    
    public void pressContinueButton(View sender) {
        TutorialParser.instance().tappedOnAcceptButton();
        this.dismiss();
        ContextMenu.menu().showMenuWithTarget("market-menu", CallCenter.getGameActivity());

    }
}
