/*
 * Builds and shows AlertDialogs with the caller's texts and listeners. A single shared instance,
 * created on the first getInstance() call and never replaced, serves every caller and keeps no
 * state, so the overloads differ only in the buttons and flags they set. Each call builds a fresh
 * dialog and shows it at once, returning nothing, so callers learn of a choice only through the
 * listeners they pass.
 */
package com.brinetia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brinetia.vehicledocument.R;

/**
 * Alert dialogs with an OK and a close button, or with one of them.
 */
public class DialogHelper {

    private static DialogHelper instance;

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public void showDialog(Context context, String title, String message, String ok, String close,
                           DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener closeListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(ok, okListener).setNegativeButton(close, closeListener).show();
    }

    /**
     * Not cancellable, so back or a tap outside can't close it. Only OK, labelled from
     * R.string.ok, closes it and runs okListener.
     */
    public void showDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), okListener).show();
    }

    /**
     * The lone button has a null listener, so a click only closes the dialog, and the dialog stays
     * cancellable.
     */
    public void showDialog(Context context, String message, String close) {
        new AlertDialog.Builder(context).setMessage(message).setNegativeButton(close, null).show();
    }

    /**
     * The confirm dialog can't be cancelled: one of its two buttons must be chosen.
     */
    public void showConfirmDialog(Context context, String title, String message, String ok, String close,
                                  DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener closeListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, okListener).setNegativeButton(close, closeListener).show();
    }
}
