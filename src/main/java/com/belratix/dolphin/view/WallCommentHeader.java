/*
 * Header row for posting a comment on a profile wall, with a text field and a post button. The
 * post button goes through sendWallMessage, which requires the user to have a name and otherwise
 * opens a name dialog with this header as its delegate. When that dialog closes, dialogDidClose
 * checks the name again and either posts or shows a failure overlay. Pressing Done on the keyboard
 * calls sendMessage directly, without the name check. sendMessage validates the text and hands it
 * to whichever of the two profile activities hosts the header.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.VisitingActivity;

public class WallCommentHeader extends RelativeLayout implements DialogView.Delegate
{
	protected EditText messageLabel;
	protected Button button;
	/**
	 * Id of the wall owner, passed to the hosting activity's postComment.
	 */
	protected String profileId;
	
	public WallCommentHeader(Context context, String pId)
	{
		super(context);
		
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.wall_comment_header, this, true);
        messageLabel = (EditText) findViewById(R.id.message_label);
        button = (Button) findViewById(R.id.post_comment_button);
        
        profileId = pId;
        
        // Tighter padding for one device model, matched by Build.MODEL.
        if("Kindle Fire".equals(Build.MODEL))
        {
    		messageLabel.setPadding(4, 
    							1, 
    							0,2);
        }
        
        messageLabel.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                boolean handled = false;  
                // Only the Done action is consumed; returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                	sendMessage();
                    handled = true;
                }
                return handled;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendWallMessage();
            }
        });    
	}
	
	private void sendMessage()
	{
		// Focus is cleared and the soft keyboard hidden before validating, so the keyboard closes
		// whether or not the comment is accepted.
		messageLabel.clearFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		
    	String comment = messageLabel.getText().toString();
    	
    	// Rejects empty text and text with a line break, showing a failure message and keeping the
    	// text for editing.
    	if(comment == null || comment.length() == 0 || comment.indexOf((int)'\n') >= 0)
    	{
    		MessageDialogView.getViewWithFailureMessage(getContext(), getResources().getString(R.string.need_valid_wall_comment)).show();
    	}
    	else
    	{
    		// In any other host context nothing is posted, but the field is still cleared below.
    		if(getContext() instanceof ProfileActivity)
    		{
    			ProfileActivity activity = (ProfileActivity)getContext();
    			activity.postComment(comment, profileId);
    		}
    		else if(getContext() instanceof VisitingActivity)
    		{
    			VisitingActivity activity = (VisitingActivity)getContext();
    			activity.postComment(comment, profileId);
    		}
    		
    		messageLabel.setText("");
    	}	
	}

	public void sendWallMessage()
	{
		// A null or empty user name blocks posting until the name dialog sets one.
		if(GameContext.instance().userInfo.name != null && GameContext.instance().userInfo.name.length() > 0)
		{
			sendMessage();
		}
		else
		{
			ChangeUserNameDialogView theDialog = new ChangeUserNameDialogView(AppBase.instance().currentActivity());
			// Registers this header so dialogDidClose runs when the name dialog closes.
			theDialog.setDelegate(this);
			ViewUtil.showOverlay(theDialog);
		}
		
		
	}

	@Override
	public void dialogDidClose(View sender)
	{
		// The dialog may close without a name being set, so the check repeats here.
		if(GameContext.instance().userInfo.name != null && GameContext.instance().userInfo.name.length() > 0)
		{
			sendMessage();
		}
		else
		{
			StormHashMap dict = new StormHashMap();
			dict.put("headerImage", "header_failure.png");
			dict.put("description", getResources().getString(R.string.wall_need_name));
			ViewUtil.showOverlay(MessageDialogView.getView(getContext(), dict));
		}
	}
}
