package com.brinetia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brinetia.vehicledocument.R;

/**
 * One message with an OK button, in the success or the error colour.
 */
public class MessageDialog {

    private static MessageDialog instance;
    private Dialog dialog;

    public static MessageDialog getInstance() {
        if (instance == null) {
            instance = new MessageDialog();
        }
        return instance;
    }

    /**
     * OK closes the dialog, and the activity too when finishActivity is true.
     */
    public void showDialogWithFinish(final Context context, String message, final boolean finishActivity, boolean isSuccess) {
        showDialogWithListener(context, message, isSuccess, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                if (finishActivity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * OK runs listener alone, which closes the dialog itself through dismissDialog().
     */
    public void showDialogWithListener(Context context, String message, boolean isSuccess, View.OnClickListener listener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        TextView messageText = dialog.findViewById(R.id.tv_message);
        messageText.setText(message);
        messageText.setTextColor(context.getResources().getColor(isSuccess ? R.color.success : R.color.error_color));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(listener);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
