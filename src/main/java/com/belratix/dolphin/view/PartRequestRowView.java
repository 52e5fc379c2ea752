/*
 * Shows one incoming part request as a row with the sender's name, the requested item, the
 * request's age, and accept and ignore buttons. setWithRequestItem fills the public fields and the
 * labels from a server dictionary. Each button sends the request's storyId through StormApi with
 * this view as the delegate, and apiCalledWithResult handles the reply. hasAcceptedRequest is the
 * shared flag: once it is set, either from the dictionary or by a successful reply, both buttons
 * are hidden. The name and arrow buttons open the sender's board, but only when the row is hosted
 * in MessageCenterActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * It implements StormApiRequestDelegate so that it can pass itself to StormApi calls and receive
 * their results in apiCalledWithResult.
 */
public class PartRequestRowView extends FrameLayout implements StormApiRequestDelegate  
{
	protected Button			nameButton;
	protected Button			acceptRequestButton;
	protected Button			ignoreRequestButton;
	protected Button			arrowButton;
	
	protected S8ImageView		itemImageView;
	
	protected TextView			requestedItemLabel;
	protected TextView			dateLabel;
	
	/**
	 * True once the request has been answered, either from the server's wasProcessed flag or after
	 * a successful accept or ignore; it decides whether the buttons are visible.
	 */
	public boolean				hasAcceptedRequest;
	public String				senderProfileId;
	public int					senderAccountId;
	public String				storyId;
	public int					partId;
	public String				senderName;
	/**
	 * Subtracted from GameContext.now() to get the age shown in dateLabel.
	 */
	public int					serverCreatedTime;
	public PartRequestRowView(Context context) 
	{
		super(context);
		
		init();
	}
	
	/**
	 * Inflates the row layout into this FrameLayout and attaches it to the root. It must run
	 * before anything else touches the view fields, because each one is looked up here; the name
	 * and arrow buttons share one listener.
	 */
	protected void  init() 
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.part_request_row_view, this, true);
		
		acceptRequestButton = (Button)findViewById(R.id.accept_button);
		ignoreRequestButton = (Button)findViewById(R.id.decline_button);

		itemImageView = (S8ImageView)findViewById(R.id.item_image_view);

		nameButton = (Button)findViewById(R.id.name_button);
		arrowButton = (Button)findViewById(R.id.arrow_button);

		requestedItemLabel = (TextView)findViewById(R.id.requested_item_label);
		dateLabel = (TextView)findViewById(R.id.date_label);
		
		OnClickListener  gotoFriendsFarmListener = new OnClickListener() {
			public void onClick(View sender) {
				gotoFriendsFarm(sender);
			}
		};
		
		nameButton.setOnClickListener(gotoFriendsFarmListener);
		arrowButton.setOnClickListener(gotoFriendsFarmListener);
		
		acceptRequestButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View sender) {
				acceptRequestButtonPressed(sender);
			}
		});

		ignoreRequestButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View sender) {
				ignoreRequestButtonPressed(sender);
			}
		});
	}
	
	
	/**
	 * An answered request shows an error dialog instead of making a second call. Otherwise it
	 * turns on the processing indicator, which apiCalledWithResult turns off, and sends the part
	 * for storyId; the buttons stay visible until a successful result sets the flag.
	 */
	private void acceptRequestButtonPressed(View sender) 
	{
		if(hasAcceptedRequest)
			MessageDialogView.getView(getContext(), com.belratix.app.R.drawable.header_failure, getContext().getResources().getString(com.belratix.app.R.string.error_already_accepted_request), null, 0, null).show();
		else
		{		
			ViewUtil.setProcessing(true);
			StormApi.instance().sendPart(storyId, this);	
		}
		updateButtonsState();
	}	

	/**
	 * Same guard and flow as accept, but it calls ignorePartRequest; a successful ignore also sets
	 * hasAcceptedRequest, so either answer hides the buttons.
	 */
	private void ignoreRequestButtonPressed(View sender) {
		if(hasAcceptedRequest)
			MessageDialogView.getView(getContext(), com.belratix.app.R.drawable.header_failure, getContext().getResources().getString(com.belratix.app.R.string.error_already_accepted_request), null, 0, null).show();
		else
		{		
			ViewUtil.setProcessing(true);
			StormApi.instance().ignorePartRequest(storyId, this);	
		}
		updateButtonsState();
	}
	
	/**
	 * Does nothing unless the hosting context is MessageCenterActivity; it dismisses that screen's
	 * dialog first and then opens the sender's board by senderProfileId.
	 */
	private void gotoFriendsFarm(View sender) {
		if(getContext() instanceof MessageCenterActivity) {
			
			// Take down the modal dialog background.
			((MessageCenterActivity) getContext()).dismissed(sender);
			
			// Go to the friend's farm.
			CallCenter.getGameActivity().gotoFriendsBoard(senderProfileId);
		}		
	}

	/**
	 * Reads the keys fromName, partId, fromAccountId, wasProcessed, fromProfileId, storyId and
	 * createdTime, sets the fields and labels, and then calls refresh() to match the buttons to
	 * wasProcessed.
	 */
	public void setWithRequestItem(StormHashMap dictionary) 
	{
		senderName = dictionary.getString("fromName");
		
		partId = dictionary.getInt("partId");
		// When partId maps to no Item, the label falls back to a generic word and no thumbnail is
		// loaded.
		Item item = Item.loadById(partId);
		if(null == item)
			requestedItemLabel.setText("something!");
		else
			requestedItemLabel.setText(item.name + "!");
		
		senderAccountId = dictionary.getInt("fromAccountId");
		
		nameButton.setText(senderName);

		hasAcceptedRequest = dictionary.getBoolean("wasProcessed");
		senderProfileId = dictionary.getString("fromProfileId");
		storyId = dictionary.getString("storyId");
		
		if (item != null) {
			String imagePath = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
			itemImageView.setImageUrl(imagePath);
		}
		
		serverCreatedTime = dictionary.getInt("createdTime");
		// Stays "today" when createdTime is zero or negative, or when createdTime is not earlier
		// than now. Example: with now at 1000 and createdTime at 400, the interval of 600 goes to
		// friendlyStringForTimeInterval.
		String textToDisplay = "today";
		if (serverCreatedTime>0)  {
			int nowTime = GameContext.instance().now();
			int interval = nowTime - serverCreatedTime;
			if (interval>0)
				textToDisplay = StringUtil.friendlyStringForTimeInterval(interval);
		}
		// dateLabel is null-checked, unlike the other views, so when the layout has no date_label
		// this step is skipped.
		if (dateLabel != null)
			dateLabel.setText(textToDisplay);
		
		
		// When the request was already processed, refresh() hides these again straight away.
		acceptRequestButton.setVisibility(View.VISIBLE);
		ignoreRequestButton.setVisibility(View.VISIBLE);

		refresh();
	}

	
	
	public void refresh()
	{
		updateButtonsState();
	}
	
	public void updateButtonsState() 
	{
		if(hasAcceptedRequest)
		{
			acceptRequestButton.setVisibility(View.INVISIBLE);
			ignoreRequestButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			acceptRequestButton.setVisibility(View.VISIBLE);
			ignoreRequestButton.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Delegate callback for both sendPart and ignorePartRequest. The processing indicator goes off
	 * first, so it clears on failure too, and DialogManager shows the result dialog whatever the
	 * outcome.
	 */
	public void apiCalledWithResult(StormHashMap callResult) 
	{
		ViewUtil.setProcessing(false);
		
		DialogManager.instance().showDialog(getContext(), callResult);
		
		// Only a successful result marks the request as answered; after a failure the buttons stay
		// visible so the user can press them again.
		if(callResult.getBoolean("success"))
		{
			// Refresh the Part UI: the request is answered.
			hasAcceptedRequest = true;
			refresh();
			
			// Refresh the parent Profile UI.
			if(getContext() instanceof ProfileActivity)
			{
				ProfileActivity parentProfileActivity = (ProfileActivity)getContext();
				parentProfileActivity.refresh();
			}
		}
	}
}
