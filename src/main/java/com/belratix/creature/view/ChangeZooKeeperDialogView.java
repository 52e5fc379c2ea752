/*
 * Shows a dialog of animal avatar buttons for choosing the player's zoo keeper picture,
 * highlighting the one currently saved. init inflates the layout, puts the buttons into
 * avatarButtons in position order and wires each non-null one to avatarButtonTapped; only the
 * second and fifth are looked up, so the other slots stay null. A tap turns the button's tag into
 * an avatar JSON string, hands it to the game activity, closes the dialog and refreshes the
 * current activity.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeZooKeeperDialogView extends DialogView {

	protected Button firstAnimalButton;
	protected Button secondAnimalButton;
	protected Button thirdAnimalButton;
	protected Button fourthAnimalButton;
	protected Button fifthAnimalButton;
	protected Button sixthAnimalButton;
	protected Button cancelButton;
	protected ArrayList<Button> avatarButtons;
	
	public ChangeZooKeeperDialogView(Context context) {
		super(context);
		init();
		
		// An unset avatar passes null, which only resets the buttons to their unselected images.
		if(GameContext.instance().userInfo.isAvatarSet()) {
			setSelectedAvatar(GameContext.instance().userInfo.avatar);
		} else {
			setSelectedAvatar(null);
		}
	}
	
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.change_zoo_keeper_dialog_view, this, true);
		
		secondAnimalButton = (Button)findViewById(R.id.second_animal_button);
		fifthAnimalButton = (Button)findViewById(R.id.fifth_animal_button);
		
		// Order matters: position i holds the button for avatar index i + 1, which
		// setSelectedAvatar relies on.
		avatarButtons = new ArrayList<Button>();
		avatarButtons.add(firstAnimalButton); // not used for now
		avatarButtons.add(secondAnimalButton);
		avatarButtons.add(thirdAnimalButton); // not used for now
		avatarButtons.add(fourthAnimalButton); // not used for now
		avatarButtons.add(fifthAnimalButton);
		avatarButtons.add(sixthAnimalButton); // not used for now
		
		//hook up all the avatar buttons
		for (int i = 0; i < avatarButtons.size(); i++) {
			Button selectedButton = avatarButtons.get(i);
			// Null slots are skipped so unused positions get no listener.
			if(selectedButton == null) continue;
			selectedButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					avatarButtonTapped(v);
				}
			});
		}
		
		// cancel
		cancelButton = (Button)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeZooKeeperDialogView.this.dismiss();
			}
		});
	}
	
	public static ChangeZooKeeperDialogView dialog(Context context) {
		ChangeZooKeeperDialogView dialog = new ChangeZooKeeperDialogView(context);
		return dialog;
	}

	// Update all the buttons to show which one is currently selected
	public void setSelectedAvatar(String avatarString) {	
		// Reset the selected images to the unselected image
		secondAnimalButton.setBackgroundResource(R.drawable.avatar_2);
		fifthAnimalButton.setBackgroundResource(R.drawable.avatar_5);
		
		// Null or empty input stops after the reset, leaving no button highlighted.
		if(avatarString == null || avatarString.length() == 0) return;
		
		JSONObject avatarDict = null;
		// Unparseable JSON is only logged; avatarDict stays null and the index falls back to 1
		// below.
		try {
			avatarDict = new JSONObject(avatarString);
		} catch (JSONException e) {
			Log.d("Storm8", e.toString(), e.getCause());
		}
		
		int avatarIndex = 0;
		// A missing or zero "index" also becomes 1; since position 0 holds a null button, index 1
		// highlights nothing.
		if(avatarDict == null || avatarDict.optInt("index") == 0) {
			avatarIndex = 1; // default value
		} else {
			avatarIndex = avatarDict.optInt("index");
		}
		
		// Get the resource id of the image we want to set the button to.
		String resourceName = String.format("avatar_%d_selected", avatarIndex);
		// For index 5 this asks for the drawable named avatar_5_selected in this app's package.
		int imageResourceId = this.getResources().getIdentifier(resourceName, "drawable", this.getContext().getPackageName());

		Button selectedButton = avatarButtons.get(avatarIndex - 1);
		if(selectedButton != null) {
			selectedButton.setBackgroundResource(imageResourceId);
		}
	}
	
	public void avatarButtonTapped(View button) {
		// The tag must hold the index as decimal text, so a tag of "5" becomes
		// {"gender":"female","index":5}.
		String tag = button.getTag().toString();
		int index = Integer.parseInt((tag));
		String avatar = String.format("{\"gender\":\"female\",\"index\":%d}", index);
		
		CallCenter.getGameActivity().setUserAvatar(avatar);
		this.dismiss();
		AppBase.instance().currentActivity().refresh();
	}
	
}
