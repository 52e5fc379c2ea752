/*
 * Shows an overlay dialog that lets the player rename one citizen of the current board, prefilled
 * with its present name. The constructor inflates the layout, wires the keyboard Done action and
 * the okay button to setCitizenName and the close button to dismiss, then looks the citizen up by
 * id. setCitizenName checks the text length against the game's configured minimum and maximum, and
 * only a valid name reaches BoardManager before the dialog closes. Callers normally go through
 * setCitizenNameWithCitizenId, which builds the view, attaches the delegate and shows it.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;

public class ChangeCitizenNameDialogView extends DialogView {
	
	/**
	 * Each flag lets its length error appear at most once per dialog; after that, attempts failing
	 * the same check do nothing visible.
	 */
	boolean errorMessage1Shown = false;
	boolean errorMessage2Shown = false;
	
	protected EditText nameField;
	protected Button okayButton;
	protected Button closeButton;
	protected TextView freeView;
	protected int citizenId;


	public ChangeCitizenNameDialogView(Context context,
			int citizenId) {
		super(context);
		
		// The layout must be inflated into this view before the findViewById lookups below can
		// find anything.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(this.getLayout(), this, true);
		
		nameField = (EditText) this.findViewById(ResourceHelper.getId("name_field"));
		okayButton = (Button) this.findViewById(ResourceHelper.getId("okay_button"));
		closeButton = (Button) this.findViewById(ResourceHelper.getId("close_button"));
		freeView = (TextView)this.findViewById(ResourceHelper.getId("free_view"));
		
		nameField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes only the Done action; other editor actions fall through
				// to default handling.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					setCitizenName();
					return true;
				}
				return false;
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		okayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setCitizenName();
			}
		});
		
		this.citizenId = citizenId;
		// Citizens are keyed by the decimal string of their id, so id 12 is looked up as "12".
		Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));
		nameField.setText(citizen.name);
		
		// One device model gets tighter padding on the name field; all others keep the layout's
		// padding.
		if ("Kindle Fire".equals(Build.MODEL)) {
			nameField.setPadding(4, 1, 0, 2);
		}
	}
	
	protected int getLayout() {
		return ResourceHelper.getLayout("change_citizen_name_dialog_view");
	}
	
	/**
	 * Example with a minimum of 3 and a maximum of 20: "Al" shows the minimum-length message once,
	 * a 21-character name shows the maximum one once, and "Alba" is applied.
	 */
	protected  void setCitizenName() {
		int minCitizenNameLength = GameContext.instance().appConstants.minCitizenNameLength;
		int maxCitizenNameLength = GameContext.instance().appConstants.maxCitizenNameLength;
		Editable nameFieldEditable = nameField.getText();
		String nameFieldText = "";
		if(nameFieldEditable != null) {
			nameFieldText = nameFieldEditable.toString();
		}
		// Missing text counts as length zero, so it fails whenever the minimum is above zero.
		if(nameFieldEditable == null || nameFieldText == null || nameFieldText.length() < minCitizenNameLength) {
			if (errorMessage1Shown == false) {
				String errorMessage = String.format(getResources().getString(ResourceHelper.getString("need_valid_min_length_name")), minCitizenNameLength);
				MessageDialogView.getViewWithFailureMessage(getContext(), errorMessage).show();
				errorMessage1Shown = true;
			}
		} else if(nameFieldText.length() > maxCitizenNameLength) {
			if (errorMessage2Shown == false) {
				String errorMessage = String.format(getResources().getString(ResourceHelper.getString("need_valid_max_length_name")), maxCitizenNameLength);
				MessageDialogView.getViewWithFailureMessage(getContext(), errorMessage).show();
				errorMessage2Shown = true;
			}
		} else {
			// Focus is dropped and the keyboard hidden before renaming; the dialog closes only
			// after BoardManager has the new name.
			this.nameField.clearFocus();
			((InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindowToken(), 0);
			Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));
			BoardManager.instance().citizenChangeNameTo(citizen, nameFieldText);
			this.dismiss();
		}
	}

	public static ChangeCitizenNameDialogView viewWithCitizenId(Context context, int citizenId, Delegate delegate) {
		ChangeCitizenNameDialogView view = new ChangeCitizenNameDialogView(context, citizenId);
		view.setDelegate(delegate);
		return view;
	}
	
	public static void setCitizenNameWithCitizenId(Context context, int citizenId, Delegate delegate) {
		ChangeCitizenNameDialogView view = ChangeCitizenNameDialogView.viewWithCitizenId(context, citizenId, delegate);
		ViewUtil.showOverlay(view);
	}
	
	@Override
	public void dismiss() {
		// After the base dismissal the keyboard is hidden and the view references cleared; the
		// nameField check keeps a second dismiss from hiding the keyboard again.
		super.dismiss();
		if(nameField != null){
		    ((InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindowToken(), 0);
		    nameField = null;
		}
		okayButton = null;
		closeButton = null;
		freeView = null;
	}

}
