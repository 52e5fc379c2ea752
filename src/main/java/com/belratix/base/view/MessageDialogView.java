/*
 * Builds a message dialog from an inflated layout with a header image, description text, an
 * optional guide image, a main button and a close button. The static getView factories construct
 * the view and then call an init overload, which fills the widgets looked up by the constructor
 * and stores the action string. A main button press hands a non-empty action to the delegate
 * registered as "DialogManager" in ConfigManager, then notifies the "GameController" entry, then
 * dismisses; the close button only dismisses.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.util.ResourceHelper;

public class MessageDialogView extends DialogView {
	protected View mainButton;
	public ImageButton closeButton;
	protected ImageView headerImageView;
	protected ImageView guideImageView;
	protected TextView descriptionLabel;
	protected S8ImageView dialogImageView;
	/**
	 * Set by init; when null or empty, a main button press skips the delegate and the close button
	 * is hidden.
	 */
	protected String action;
	/**
	 * Looked up from ConfigManager again on each main button press that carries an action.
	 */
	protected MessageDialogDelegate messageDialogDelegate;
	
    /**
     * Receives the action string of a pressed main button; mainButtonClicked ignores the boolean
     * result.
     */
    public static interface MessageDialogDelegate {
        public boolean handleAction(Context context,String actionString);
    }

    
	public MessageDialogView(Context context) {
		super(context);
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the findViewById lookups below search it.
        vi.inflate(getLayout(), this, true);
        
        headerImageView = (ImageView)findViewById(ResourceHelper.getId("header_image"));
        guideImageView = (ImageView)findViewById(ResourceHelper.getId("guide_image_view"));
        descriptionLabel = (TextView)findViewById(ResourceHelper.getId("description_label"));
        mainButton = findViewById(ResourceHelper.getId("main_button"));
        closeButton = (ImageButton)findViewById(ResourceHelper.getId("close_button"));
        if (closeButton != null)
        closeButton.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v) {
      			MessageDialogView.this.dismiss();
          }
      	});
        if (mainButton != null){

	        mainButton.setOnClickListener(new View.OnClickListener()
	        {
	          public void onClick(View v) {
	                mainButtonClicked();
	          }
	      	});
        }
        
        	dialogImageView = ((S8ImageView)findViewById(ResourceHelper.getId("dialog_image_view")));
	
	}

	protected int getLayout() {
		return ResourceHelper.getLayout("message_dialog_view");
    }
	
	/**
	 * Takes drawable ids directly. A non-empty buttonManual clears the main button's image, or its
	 * background when it is not an ImageView, and takes precedence over buttonImage. A buttonImage
	 * of 0 leaves the button's layout image unchanged.
	 */
	protected void init(int headerImage, 
            String description,
            String buttonManual,
            int buttonImage,
            String actionString
            ) {
		
		if (headerImageView != null)
		headerImageView.setImageResource(headerImage);
		descriptionLabel.setText(description);
		if(buttonManual!=null && (buttonManual.length()>0))
		{
			if (mainButton instanceof ImageView)
			((ImageView)mainButton).setImageResource(0);
			else 
				mainButton.setBackgroundResource(0);
		}
		else if(buttonImage!=0){
			if (mainButton instanceof ImageView)
				((ImageView)mainButton).setImageResource(buttonImage);	
			else
				mainButton.setBackgroundResource(buttonImage);
		}

		action = actionString;
		// Hiding with INVISIBLE keeps the button's space, and the main button becomes the only way
		// to close the dialog.
		if (action == null || action.length() == 0)
		{
			closeButton.setVisibility(View.INVISIBLE);
		}
	}

    
    /**
     * Resolves both image names to resource ids through ImageUtil first. Unlike the int overload,
     * a non-empty buttonManual does not block buttonImage: given text and a known image name, the
     * button is cleared and then gets that image.
     */
    protected void init(String headerImageName, 
            String description,
            String buttonManual,
            String buttonImageName,
            String actionString
            ) {
    	int headerImage = ImageUtil.getResourceIdByName(getContext(), headerImageName);
    	int buttonImage = ImageUtil.getResourceIdByName(getContext(), buttonImageName);
    	if (headerImageView != null)
    	headerImageView.setImageResource(headerImage);
		descriptionLabel.setText(description);
		// The guide image is set only when the shared game context has a non-empty game guide and
		// the layout has a guide image view.
		RootGameContext gameContext = (RootGameContext)ConfigManager.instance().getValue("GameContext");
		
		if (gameContext.getGameGuide() != null && gameContext.getGameGuide().length() >0){
			if (guideImageView != null)
			guideImageView.setImageResource(gameContext.getGuideImageId());
		}
		if(buttonManual!=null && (buttonManual.length()>0))
		{
			// Text is set only on a Button when RootAppBase.DRAGON_STORY() is true; otherwise a
			// Button clears its background, because Button is not an ImageView.
			if (mainButton instanceof Button && RootAppBase.DRAGON_STORY()){
				((Button)mainButton).setText(buttonManual);
			}else if (mainButton instanceof ImageView)
				((ImageView)mainButton).setImageResource(0);
				else 
					mainButton.setBackgroundResource(0);
			}

		
		if(buttonImage!=0){
			if (mainButton instanceof ImageView)
			((ImageView)mainButton).setImageResource(buttonImage);
			else
			mainButton.setBackgroundResource(buttonImage);
			}

		action = actionString;
		if (action == null || action.length() == 0)
		{
			closeButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Delegates to the string overload, so headerImage and buttonImage in the map are resource
	 * names, not ids.
	 */
	@Override
	public void init(StormHashMap dict) {
		init(dict.getString("headerImage"),
				dict.getString("description"),
				dict.getString("buttonText"),
				dict.getString("buttonImage"),
				dict.getString("action")
				);
	}
	
	public static MessageDialogView getView(Context context, 
			                    String headerImage, 
			                    String description,
			                    String  buttonManual,
			                    String buttonImage,
			                    String actionString) 
	{
		MessageDialogView mdv = new MessageDialogView(context);
		mdv.init(headerImage, description, buttonManual, buttonImage, actionString);
		return mdv;
	}

	public static MessageDialogView getView(Context context, 
            int headerImage, 
            String description,
            String  buttonManual,
            int buttonImage,
            String actionString) 
{
MessageDialogView mdv = new MessageDialogView(context);
mdv.init(headerImage, description, buttonManual, buttonImage, actionString);
return mdv;
}

	public static MessageDialogView getView(Context context, StormHashMap dict) 
	{
		MessageDialogView mdv = new MessageDialogView(context);
		mdv.init(dict);
		return mdv;
	}

	/**
	 * For example, getViewWithFailureMessage(ctx, "No network") passes no button text, image or
	 * action, so the close button is hidden, and a main button press notifies the game controller
	 * and dismisses.
	 */
	public static MessageDialogView getViewWithFailureMessage(Context context,
			String message)
	{
		return getView(context, "header_failure.png", message, null, null, null);
	}

	
	public static MessageDialogView getViewWithFailureMessage(Context context,
            String message, String action)
	{
		return getView(context, "header_failure.png", message, null, null, action);	}

	public static MessageDialogView getViewWithSuccessMessage(Context context,
			String message)
	{
		return getView(context, "header_success.png", message, null, null, null);
	}

	/**
	 * The delegate handles the action while the dialog is still shown, the game controller is
	 * notified in every case, and dismiss runs last.
	 */
	public void mainButtonClicked()
	{
		if (action != null && action.length() > 0)
		{
			messageDialogDelegate = (MessageDialogDelegate) ConfigManager.instance().getValue("DialogManager");
			messageDialogDelegate.handleAction(getContext(), action);
		}

		RootGameController gameController = (RootGameController)ConfigManager.instance().getValue("GameController");
		gameController.mainDialogButtonClicked();
		dismiss();
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	
}
