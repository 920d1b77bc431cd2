/*
 * Requests the terms with a GET that sends the saved session's bearer token and asks for JSON. The
 * response body is shown as HTML in a WebView. ApiRequest is given the loading layout, and onError
 * does nothing here, so on failure the WebView stays empty.
 */
package com.brinetia.vehicledocument;

import android.os.Bundle;
import android.webkit.WebView;

import com.android.volley.Request;
import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.SessionManager;

import java.util.HashMap;

/**
 * Shows the terms the server serves, fetched as TermsDialog's caller fetches them.
 */
public class ActivityTerm extends ActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term);
        setHeaderTitle(getString(R.string.activity_term));

        final WebView webView = findViewById(R.id.webview);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + SessionManager.getInstance(this).getUserSession().getToken());
        // Joins the server base, the "api/" path and "terms"; the server.url property changes only
        // the first of the three.
        String url = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[14];
        new ApiRequest(this, url, Request.Method.GET, new HashMap<String, String>(), headers, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The body is loaded as HTML text with UTF-8 declared, not as an address.
                webView.loadData(response, "text/html; charset=utf-8", "utf-8");
            }

            @Override
            public void onError(String error) {
            }
        }, findViewById(R.id.layout_loading));
    }
}
