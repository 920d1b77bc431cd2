/*
 * A transparent dialog that shows terms-and-conditions HTML in a WebView, with a checkbox that
 * must be ticked before submit is enabled. Submitting POSTs term_condition=true with the session
 * user's bearer token. If the server returns code 1, the returned user object is saved back into
 * the session with the same token. The dialog closes once a response has been parsed, whatever the
 * code; a network error only logs and leaves it open.
 */
package com.brinetia.vehicledocument;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.Request;
import com.brinetia.user.UserInfo;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.SessionManager;

import java.util.HashMap;

import org.json.JSONObject;

public class TermsDialog extends Dialog {
	private Context context;
	private WebView webView;
	private Button submitButton;
	private CheckBox termsCheckBox;
	private View loadingView;


	/**
	 * htmlData is the markup shown in the WebView; it is loaded once in initViews.
	 */
	public TermsDialog(Context context, String htmlData) {
		super(context, R.style.DialogTransparent);
		this.context = context;
		setContentView(R.layout.dialog_term_condition);
		setCanceledOnTouchOutside(false);
		initViews(htmlData);
	}

	private void setupListeners() {
		termsCheckBox.setVisibility(View.VISIBLE);
		submitButton.setEnabled(false);
		// A disabled button is shown at 30% opacity, and the checkbox listener switches it back to
		// full opacity.
		submitButton.setAlpha(0.3f);

		termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Reads isChecked, which equals the listener's argument, so unticking disables
				// submit again.
				if (!termsCheckBox.isChecked()) {
					submitButton.setEnabled(false);
					submitButton.setAlpha(0.3f);
				} else {
					submitButton.setEnabled(true);
					submitButton.setAlpha(1);
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitTerms();
			}
		});
	}

	private void setCloseListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	private void initViews(String htmlData) {
		loadingView = findViewById(R.id.relativeLoading);
		// Clearing these listeners means the loading overlay sets no handlers of its own.
		loadingView.setOnClickListener(null);
		loadingView.setOnTouchListener(null);

		// Set after setContentView so the dialog spans the full screen width.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		String mime = "text/html; charset=utf-8";
		String encoding = "utf-8";

		webView = findViewById(R.id.webview);
		// The markup is loaded as UTF-8 text/html, so non-ASCII terms text shows correctly.
		webView.loadData(htmlData, mime, encoding);

		submitButton = findViewById(R.id.btn_submit);

		termsCheckBox = findViewById(R.id.ch_term);
		setCloseListener(findViewById(R.id.img_close));
		// Must run after submitButton and termsCheckBox are assigned, because it uses both at
		// once.
		setupListeners();
	}

	private void submitTerms() {
		//submit term check = true
		HashMap<String, String> params = new HashMap<>();
		params.put("term_condition", "true");

		// The same session user supplies the token for the header and for saving the session again
		// after success.
		UserInfo user = SessionManager.getInstance(context).getUserSession();

		HashMap<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");
		headers.put("Authorization", "Bearer " + user.getToken());

		Log.e("user", user + "");

		String url = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[14];

		new ApiRequest(context, url, Request.Method.POST, params, headers, new ApiRequest.ApiCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject result = new JSONObject(response);
					if (result.getInt("code") == 1) {
						SessionManager.getInstance(context).saveSession(result.getJSONObject("data").getJSONObject("user") + "", user.getToken());
					}
					// Runs for any code once the JSON is parsed; if parsing throws, the catch
					// leaves the dialog open.
					dismiss();

					Log.e("term", SessionManager.getInstance(context).getUserSession().isTermCondition()  + " submit ");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String response) {
				// On a request error the dialog stays open, so the user can submit again.
				Log.e("error ", user.isTermCondition()  + " submit ");
			}
		}, loadingView);
	}
}
