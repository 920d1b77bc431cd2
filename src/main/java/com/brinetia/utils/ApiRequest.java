/*
 * Sends one HTTP request through a process-wide Volley queue and passes the string reply to an
 * ApiCallback. Each constructor ends in the seven-argument one. That constructor checks
 * connectivity, shows the optional progress view, hides the keyboard and queues a StringRequest
 * with the given form params and headers. It hides the view again on reply or error. Errors and
 * offline calls also show a message dialog through MessageDialog.
 */
package com.brinetia.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brinetia.vehicledocument.R;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    private static RequestQueue requestQueue;
    private ApiCallback callback;

    /**
     * Adds a form-encoded Content-Type header and a JSON Accept header, then builds a second
     * ApiRequest through the full constructor, which does all the work.
     */
    public ApiRequest(Context c, String url, int method, HashMap<String, String> param, ApiCallback callback, View view) {
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type","application/x-www-form-urlencoded");
        header.put("Accept", "application/json");

        new ApiRequest(c, url, method, param, header, callback, view);
    }

    /**
     * c must be an Activity, because it is cast to one to hide the keyboard and is also used for
     * the dialogs. view, if given, is a progress indicator shown while the request runs. With no
     * connection, nothing is sent and only the no_internet dialog appears.
     */
    public ApiRequest(Context c, String url, int method, HashMap<String, String> param, HashMap<String, String> head, ApiCallback callback, View view) {
        this.callback = callback;
        if (isNetworkAvailable(c)) {
            // Only the names are logged: the values carry passwords and tokens.
            Log.e("param api", (param == null ? null : param.keySet()) + " == " + head.keySet());
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            hideKeyboard((Activity) c);
            RequestQueue requestQueue = getRequestQueue(c);
            StringRequest stringRequest = new StringRequest(method, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A reply that AppUtils.isEmpty counts as empty (null, empty, or the
                            // text "null") reaches no callback, but the progress view is still
                            // hidden.
                            if (!AppUtils.getInstance().isEmpty(response)) {
                                callback.onSuccess(response);
                            }
                            // Only the length is logged: a login answer carries the token.
                            Log.e("respond volley", response.length() + "");
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The callback gets the error's string form, and the server_down dialog
                    // follows on every error.
                    callback.onError(error+"");
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    Log.e("err c", "" + error);
                    MessageDialog.getInstance().showDialogWithFinish(c,c.getString(R.string.server_down), false, false);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // The same param map is sent as the form body; Volley reads it only for
                    // methods that carry a body, such as POST.
                    return param;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return head;
                }

            };
            // The first timeout is 20 s, with one retry and a backoff multiplier of 1. The retry's
            // timeout grows by 20000 × 1 to 40 s, so a server that never answers is reported after
            // about 60 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1 , 1));
            requestQueue.add(stringRequest);
        } else {
            MessageDialog.getInstance().showDialogWithFinish(c,c.getString(R.string.no_internet), false, false);
        }
    }

    /**
     * Sends a GET with no params and the default headers.
     */
    public ApiRequest(Context c, String url, ApiCallback callback, View view) {
        new ApiRequest(c, url, Request.Method.GET, null, callback, view);
    }

    /**
     * The one request queue of the app, made on first use with the application context, so its
     * dispatcher threads are shared by every request.
     */
    public static synchronized RequestQueue getRequestQueue(Context c) {
        // Building the queue on the application context keeps it from holding an Activity after
        // that Activity is destroyed.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        return requestQueue;
    }

    private void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available, so a request may go out
        // before the link is up.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * onSuccess gets the raw response text; onError gets the VolleyError's string form.
     */
    public interface ApiCallback {
        void onSuccess(String result);
        void onError(String error);
    }
}
