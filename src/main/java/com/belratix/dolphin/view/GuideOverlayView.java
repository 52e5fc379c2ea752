/*
 * Inflates a dialog layout that holds a guide picture and a message label, sets the picture during
 * construction and lets callers set the message afterwards. Labels missing from the layout are
 * skipped instead of failing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.DialogView;

/**
 * A full-screen tutorial overlay: the guide's picture with a message.
 */
public class GuideOverlayView extends DialogView {
    protected ImageView guideImageView;
    protected TextView messageLabel;
    protected View fullScreenImageExplanationView;

    public GuideOverlayView(Context context, String guideImage) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayout(), this, true);
        init(guideImage);
    }

    protected int getLayout() {
        return R.layout.creature_guide_overlay_view;
    }

    protected void init(String guideImage) {
        guideImageView = (ImageView) findViewById(ResourceHelper.getId("guide_image_view"));
        messageLabel = (TextView) findViewById(ResourceHelper.getId("message_label"));
        // The guide's picture comes from the game context, as the message dialogs' does.
        int image = guideImage == null || guideImage.length() == 0 ? 0 : ((RootGameContext) ConfigManager.instance().getValue("GameContext")).getGuideImageId();
        if (guideImageView != null && image != 0) {
            guideImageView.setImageResource(image);
        }
    }

    public void setMessage(String message) {
        if (messageLabel != null) {
            messageLabel.setText(message);
        }
    }
}
