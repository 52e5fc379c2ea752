/*
 * Builds a yes/no dialog from a layout that subclasses can replace through getLayout. It fills in
 * the title and message and wires whichever of the yes and no buttons the layout provides. On Yes,
 * the action is looked up by name on target through reflection and called, any failure is logged,
 * and the dialog then dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.DialogView;

import java.lang.reflect.Method;

/**
 * A yes/no question. Yes calls target's public method named action, with object as its one
 * argument of type paraType (no argument when object is null), then closes; No just closes.
 */
public class ConfirmDialogView extends DialogView {
    protected Button yesButton, noButton;
    protected TextView titleLabel, messageLabel;
    protected Object target;
    protected String action;
    protected Object object;
    /**
     * Must match the action method's declared parameter exactly, because getMethod does no
     * widening or boxing, e.g. a method taking int needs int.class, not Integer.class.
     */
    protected Class<?> paraType;

    public ConfirmDialogView(Context context, String title, String message, Object target, String action, Object object, Class<?> paraType) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayout(), this, true);
        this.target = target;
        this.action = action;
        this.object = object;
        this.paraType = paraType;

        titleLabel = (TextView) findViewById(ResourceHelper.getId("title_label"));
        messageLabel = (TextView) findViewById(ResourceHelper.getId("message_label"));
        View yes = findViewById(ResourceHelper.getId("yes_button"));
        View no = findViewById(ResourceHelper.getId("no_button"));
        // When the layout has no such view, or that id is not a Button, the field stays null and
        // that choice is left unwired.
        yesButton = yes instanceof Button ? (Button) yes : null;
        noButton = no instanceof Button ? (Button) no : null;
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
        if (messageLabel != null) {
            messageLabel.setText(message);
        }
        if (yesButton != null) {
            yesButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) { confirmYesButtonTapped(); }
            });
        }
        if (noButton != null) {
            noButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) { confirmNoButtonTapped(); }
            });
        }
    }

    protected int getLayout() {
        return R.layout.confirm_dialog_view;
    }

    public void confirmYesButtonTapped() {
        try {
            if (object != null) {
                // getMethod finds only public methods, including inherited ones, so a non-public
                // action is not found.
                Method method = target.getClass().getMethod(action, paraType);
                method.invoke(target, object);
            } else {
                target.getClass().getMethod(action).invoke(target);
            }
        } catch (Exception e) {
            android.util.Log.e("ConfirmDialogView", "confirm action " + action + " failed", e);
        }
        dismiss();
    }

    public void confirmNoButtonTapped() {
        dismiss();
    }
}
