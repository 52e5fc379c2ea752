/*
 * One row of a profile wall: sender name, message, age of the message, a link arrow and a remove
 * button. setWithProfileId fills the row and stores the ids the click handlers read, so it must
 * run before any click is handled. Tapping the name or the arrow closes the hosting profile or
 * visiting activity and opens the sender's board. The remove button deletes the message from a
 * profile activity and refreshes it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.VisitingActivity;

public class WallRowView extends RelativeLayout
{
	TextView nameLabel;
	TextView messageLabel;
	TextView dateLabel;
	ImageButton removeCommentButton;
	ImageView arrowImage;
	
	String fromId;
	
	public WallRowView(Context context)
	{
		super(context);
		
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.wall_row_view, this, true);
        nameLabel = (TextView) findViewById(R.id.name_label);
        
        nameLabel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View sender)
			{
				goToFriendsFarm(sender);
			}
		});
        
        messageLabel = (TextView) findViewById(R.id.message_label);
        dateLabel = (TextView) findViewById(R.id.date_label);
        
        removeCommentButton = (ImageButton) findViewById(R.id.remove_comment_button);
        arrowImage = (ImageView) findViewById(R.id.small_right_arrow);
        // Hidden until setWithProfileId finds a non-empty profile id.
        arrowImage.setVisibility(View.INVISIBLE);
        arrowImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View sender)
			{
				goToFriendsFarm(sender);
			}
		});
        
        removeCommentButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View sender)
			{
				removeComment(sender);
			}
		});
	}
	
	protected void goToFriendsFarm(View sender)
	{
		if(getContext() instanceof ProfileActivity)
		{
			ProfileActivity activity = (ProfileActivity)getContext();
			activity.dismissed(sender);
			// Opens the board of the message's sender, not of the wall owner.
			CallCenter.getGameActivity().gotoFriendsBoard(fromId);
		}
		else if(getContext() instanceof VisitingActivity)
		{
			VisitingActivity activity = (VisitingActivity)getContext();
			activity.dismissed(sender);
			CallCenter.getGameActivity().gotoFriendsBoard(fromId);
		}
	}

	String profileId;
	String messageId;
	
	public void setWithProfileId(String pId,
							String name,
							String fromId,
							String message,
							String messageId,
							int serverCreatedTime)
	{
		profileId = pId;
		this.fromId = fromId;
		// An empty profile id hides the name and the arrow, so the row cannot lead to a board.
		if (profileId.length() > 0)
		{
			nameLabel.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.VISIBLE);
			nameLabel.setText(name);
		}
		else
		{
			nameLabel.setVisibility(View.INVISIBLE);
			arrowImage.setVisibility(View.INVISIBLE);
		}

		messageLabel.setText(message);
		this.messageId = messageId;
		// Remove shows only on the user's own wall ("me") and for a message id other than "-1".
		if (!profileId.equals("me") || messageId.equals("-1"))
		{
			removeCommentButton.setVisibility(View.GONE);
		}
		else
		{
			removeCommentButton.setVisibility(View.VISIBLE);
		}
		// Cleared first so a row that is set again drops any earlier date.
		dateLabel.setText("");
		if (serverCreatedTime > 0)
		{
			// Age in the units GameContext.now() returns: now 1000 and created 940 give 60, passed
			// to the friendly formatter; a zero or negative age leaves the date blank.
			int timeInterval = GameContext.instance().now() - serverCreatedTime;
			if (timeInterval > 0)
			{
				dateLabel.setText(StringUtil.friendlyStringForTimeInterval(timeInterval));
			}
		}
	}

	protected void removeComment(View sender)
	{
		// Only a profile activity can delete; in a visiting activity the button does nothing.
		if(getContext() instanceof ProfileActivity)
		{
			ProfileActivity activity = (ProfileActivity)getContext();
			activity.deleteComment(messageId);
			activity.refresh();
		}
	}
}
