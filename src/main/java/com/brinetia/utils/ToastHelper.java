/*
 * Shows a long toast whose view is a plain TextView with white text, coloured by type and
 * stretched across the bottom of the screen.
 */
package com.brinetia.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetia.vehicledocument.R;

public class ToastHelper {

    public static void showToast(String message, Context context, Typeface typeface, int type) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        TextView view = new TextView(context);
        // Type 1 uses the primary colour, 2 the error colour and 3 the warning colour; any other
        // type leaves the background unset.
        switch (type) {
            case 1:
                view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                break;

            case 2:
                view.setBackgroundColor(context.getResources().getColor(R.color.error_color));
                break;

            case 3:
                view.setBackgroundColor(context.getResources().getColor(R.color.waring_color));
                break;
        }
        view.setTextColor(Color.WHITE);
        view.setTextSize(14f);
        view.setTypeface(typeface);
        // Padding is in pixels, not dp.
        view.setPadding(0, 5, 0, 5);
        view.setText(message);
        view.setGravity(Gravity.CENTER);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0,0);
        toast.show();
    }
}
