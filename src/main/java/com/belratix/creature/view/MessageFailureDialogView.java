/*
 * Builds failure dialogs from the header_failure picture, a description, an optional button title
 * and an optional thumbnail of an item or of a citizen on the current board. Every factory goes
 * through viewWithImage. The two factories that take a target then call setTarget, so the main
 * button calls the named public method by reflection instead of the inherited action, and the
 * close button is shown.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.Item;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.lang.reflect.Method;

/**
 * A failure message with the picture of an item or citizen and one titled button. The button runs
 * target.selector(arg) (target.selector() when arg is null) or a dialog action string.
 */
public class MessageFailureDialogView extends MessageDialogView {
	protected Object target;
	protected String selector;
	protected Object arg;
	/**
	 * The parameter type used to look the method up. getMethod matches it exactly, so int.class
	 * and Integer.class find different methods.
	 */
	protected Class<?> argType;

	public MessageFailureDialogView(Context context) {
		super(context);
	}

	public static MessageFailureDialogView viewWithItem(Context context, Item item, String description, String buttonTitle,
			Object target, String selector, Object arg, Class<?> argType) {
		// No action string, because the button runs the target.
		MessageFailureDialogView v = viewWithImage(context, item == null ? null : item.imagePath, description, buttonTitle, null);
		v.setTarget(target, selector, arg, argType);
		return v;
	}

	public static MessageFailureDialogView viewWithItem(Context context, Item item, String description, String buttonTitle, String actionString) {
		return viewWithImage(context, item == null ? null : item.imagePath, description, buttonTitle, actionString);
	}

	public static MessageFailureDialogView viewWithCitizenId(Context context, int citizenId, String description, String buttonTitle,
			Object target, String selector, Object arg, Class<?> argType) {
		// Citizens are keyed by the id as a decimal string, for example 42 becomes "42". An
		// unknown id gives null and the dialog gets no picture.
		Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));
		MessageFailureDialogView v = viewWithImage(context, citizen == null ? null : citizen.getThumbNailImagePath(), description, buttonTitle, null);
		v.setTarget(target, selector, arg, argType);
		return v;
	}

	public static MessageFailureDialogView viewWithDescription(Context context, String description) {
		return viewWithImage(context, null, description, null, null);
	}

	protected static MessageFailureDialogView viewWithImage(Context context, String imagePath, String description, String buttonTitle, String actionString) {
		MessageFailureDialogView v = new MessageFailureDialogView(context);
		v.init(R.drawable.header_failure, description, buttonTitle, 0, actionString);
		if (buttonTitle != null && v.mainButton instanceof Button) {
			((Button) v.mainButton).setText(buttonTitle);
		}
		// A null or empty path, or a layout without an image view, leaves the picture unset.
		if (imagePath != null && imagePath.length() > 0 && v.dialogImageView != null) {
			v.dialogImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imagePath));
		}
		return v;
	}

	protected void setTarget(Object target, String selector, Object arg, Class<?> argType) {
		this.target = target;
		this.selector = selector;
		this.arg = arg;
		this.argType = argType;
		// With a target set, the close button becomes visible beside the main button.
		if (closeButton != null) {
			closeButton.setVisibility(VISIBLE);
		}
	}

	@Override
	public void mainButtonClicked() {
		if (target == null) {
			super.mainButtonClicked();
			return;
		}
		// getMethod finds only public methods, inherited ones included. A failed lookup or call is
		// logged and swallowed, and the dialog still closes.
		try {
			// A null arg selects the no-argument method, so a one-argument method can never be
			// called with null.
			if (arg != null) {
				Method m = target.getClass().getMethod(selector, argType);
				m.invoke(target, arg);
			} else {
				Method m = target.getClass().getMethod(selector);
				m.invoke(target);
			}
		} catch (Exception e) {
			android.util.Log.e("Storm8", "dialog button " + selector + " failed", e);
		}
		dismiss();
	}
}
