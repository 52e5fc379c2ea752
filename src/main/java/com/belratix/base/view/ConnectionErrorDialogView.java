package com.belratix.base.view;

import android.content.Context;
import android.widget.Button;

import com.belratix.base.RootAppBase;

/**
 * Shown when the game has no connection to its server. Its one button closes it and tries the
 * login again; a failed try shows it anew.
 */
public class ConnectionErrorDialogView extends MessageDialogView {

    public ConnectionErrorDialogView(Context context) {
        super(context);
    }

    /** message may be empty, then a general text is shown. */
    public static ConnectionErrorDialogView getView(Context context, String message) {
        ConnectionErrorDialogView view = new ConnectionErrorDialogView(context);
        if (message == null || message.length() == 0) {
            message = "Cannot reach the game server. Check your connection and try again.";
        }
        view.init("header_failure.png", message, null, null, null);
        if (view.mainButton instanceof Button) {
            ((Button) view.mainButton).setText("Retry");
        }
        return view;
    }

    @Override
    public void mainButtonClicked() {
        dismiss();
        RootAppBase.instance().login();
    }
}
