/*
 * Shows a name entry dialog. Its OK button and the keyboard's Done action both go to setUserName,
 * which checks the trimmed text against the app's maximum citizen name length, stores it in
 * userInfo, queues an encoded ChangeUserName change and dismisses. An invalid name shows a failure
 * message and leaves the dialog open. Each dismiss, including the one from Close, hides the soft
 * keyboard first.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.creature.controllers.CreatureGameController;

import java.net.URLEncoder;

/**
 * Asks the player for a name (as the creature rename dialog does for creatures). OK or Done
 * with a valid name stores it in userInfo, queues the change for the server and closes; the
 * delegate hears of every close.
 */
public class ChangeUserNameDialogView extends DialogView {
    protected EditText nameField;

    public ChangeUserNameDialogView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.change_user_name_dialog_view, this, true);
        nameField = (EditText) findViewById(ResourceHelper.getId("name_field"));
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed; other editor actions return false so their default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setUserName();
                    return true;
                }
                return false;
            }
        });
        findViewById(ResourceHelper.getId("okay_button")).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { setUserName(); }
        });
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { dismiss(); }
        });
    }

    /** The name as it will be stored, or null when it is not valid (blank or too long). */
    public static String validName(String text, int maxLength) {
        String name = text == null ? "" : text.trim();
        // Text that is blank after trimming is invalid, and a maxLength of 0 or less means no
        // limit, e.g. "  Ann " gives "Ann" with a limit of 3 and null with a limit of 2.
        return name.length() == 0 || (maxLength > 0 && name.length() > maxLength) ? null : name;
    }

    protected void setUserName() {
        GameContext gc = GameContext.instance();
        // With no app constants this is 0, which validName treats as no length limit.
        int maxLength = gc.appConstants != null ? gc.appConstants.maxCitizenNameLength : 0;
        String name = validName(nameField.getText().toString(), maxLength);
        if (name == null) {
            MessageDialogView.getViewWithFailureMessage(getContext(), "Please enter a valid name.").show();
            return;
        }
        gc.userInfo.name = name;
        try {
            // The name is URL-encoded before it is queued, e.g. "Ann Lee" becomes "Ann+Lee"; the
            // copy in userInfo stays unencoded.
            CreatureGameController.addChange("ChangeUserName", URLEncoder.encode(name, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
        super.dismiss();
    }
}
