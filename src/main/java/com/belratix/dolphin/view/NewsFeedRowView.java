/*
 * Shows one feed entry: a sender name with an arrow, a message, an optional delete button and an
 * age label. The constructor inflates the layout from getLayout and wires the clicks. setUp then
 * fills the row and stores the ids that the click listeners read later, so a tap before setUp sees
 * null ids. Tapping the name or the arrow calls dismissed on the host activity and opens the
 * sender's board, and the delete button asks a ProfileActivity host to delete the stored message.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;

public class NewsFeedRowView extends FrameLayout {
	protected TextView nameButton;
	protected TextView messageLabel;
	protected ImageButton removeCommentButton;
	protected TextView dateLabel;
	protected ImageView arrowImage;
	
	protected String profileId;
	protected String messageId;
	protected String fromId;

	public NewsFeedRowView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Runs from the constructor, so an overriding getLayout must not depend on subclass fields set
	 * later. The remove button may be absent from the layout, hence the null checks here and in
	 * setUp.
	 */
	protected void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(getLayout(), this, true);
		
		nameButton = (TextView) findViewById(R.id.name_button);
		messageLabel = (TextView) findViewById(R.id.message_label);
		removeCommentButton = (ImageButton) findViewById(R.id.remove_comment_button);
		arrowImage = (ImageView) findViewById(R.id.arrow_button);
		dateLabel = (TextView) findViewById(R.id.date_label);
		
		OnClickListener onClickListener = getVisitListener();
		
		nameButton.setOnClickListener(onClickListener);
		arrowImage = (ImageView) findViewById(R.id.arrow_button);
		arrowImage.setOnClickListener(onClickListener);
		
		if (removeCommentButton != null) {
			removeCommentButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					if (getContext() instanceof ProfileActivity) {
						((ProfileActivity)getContext()).deleteComment(messageId);
					}
				}
			});
		}
	}
	
	/**
	 * One listener is shared by the name and the arrow. It acts only when hosted by
	 * ProfileActivity or MessageCenterActivity and does nothing under any other context.
	 */
	protected OnClickListener getVisitListener() {
		return new OnClickListener() {
			
			public void onClick(View view) {
				Context context = getContext();
				if (context instanceof ProfileActivity) {
					ProfileActivity pvc = (ProfileActivity)context;
					
					pvc.dismissed(view);
					
					// visit the friend's board
					CallCenter.getGameActivity().gotoFriendsBoard(fromId);
				} else if (context instanceof MessageCenterActivity) {
					MessageCenterActivity mca = (MessageCenterActivity)context;
					
					mca.dismissed(view);
					
					// visit the friend's board
					CallCenter.getGameActivity().gotoFriendsBoard(fromId);
				}
			}
		};
	}
	
	protected int getLayout() {
		return R.layout.news_feed_row_view;
	}
	
	public void playTapSound() {
		AppBase.instance().playTapSound();
	}
	
	/**
	 * profile and msgId must be non-null, as their methods are called directly. An empty profile
	 * hides the name and arrow. Only the profile "me" with a message id other than "-1" shows the
	 * remove button.
	 */
	public void setUp(
			String profile, String name,
			String from,
			String message, 
			String msgId, 
			int serverCreatedTime) {
		profileId = profile;
		fromId = from;
		
		if (profileId.length() > 0) {
			nameButton.setVisibility(VISIBLE);
			arrowImage.setVisibility(VISIBLE);
			nameButton.setText(name);
		} else {
			nameButton.setVisibility(INVISIBLE);
			arrowImage.setVisibility(INVISIBLE);
		}
		
		messageLabel.setText(message);
		
		this.messageId = msgId;
		
		// show or hide the remove comment button, where the layout has one
		if (removeCommentButton != null && this.profileId.equals("me") && !this.messageId.equals("-1")) {
			removeCommentButton.setVisibility(VISIBLE);
		} else if (removeCommentButton != null) {
			removeCommentButton.setVisibility(GONE);
		}
		
		// The label is cleared first so a reused row never keeps an old age. It stays blank when
		// the time is zero or not yet past; for example, now 1000 and created 940 give an interval
		// of 60.
		dateLabel.setText("");
		if (serverCreatedTime > 0) {
			int timeInterval = GameContext.instance().now() - serverCreatedTime;
			if (timeInterval > 0) {
				dateLabel.setText(StringUtil.friendlyStringForTimeInterval(timeInterval));
			}
		}
	}

}
