/*
 * Shows a single report and its replies, fetched from the server by the id passed to this screen.
 * onCreate sets the layout and stores the context. initViews then binds the views and, when the
 * launching intent carries an extras map, calls loadReport with its "id" entry. loadReport sends
 * an authenticated GET request. On success it fills the description, the date and time, and the
 * attachment image, then passes the "replies" array to addReplies, which inflates one row per
 * reply into the replies container.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.brinetia.user.UserInfo;
import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.MyTextView;
import com.brinetia.utils.SessionManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReportDetail extends ActivityController {

    private Context context;
    private MyTextView descriptionText, dateText, noRepliesText, repliesTitleText;
    private ImageView attachmentImage ;
    private LinearLayout repliesContainer  ;

    /**
     * The toolbar's up arrow acts like the back button; returning true tells the framework the
     * navigation was handled.
     */
    @Override

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Inflates one item_reply row for each element of replies and appends the rows to linearLayout
     * in array order. If a reply's JSON cannot be read, that reply is skipped and the loop goes on
     * to the next one.
     */
    private void addReplies(JSONArray replies, LinearLayout linearLayout) {

        // The placeholder is hidden only when there is at least one reply; with an empty array it
        // stays visible and the loop below runs zero times.
        if (replies != null && replies.length() > 0) {
            noRepliesText.setVisibility(View.GONE);
        }

        for (int i = 0; i < replies.length(); i++) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with a null parent, so it only joins the screen through the
            // addView call below.
            View repliesView = mInflater.inflate(R.layout.item_reply, null);

            MyTextView replyDescription = repliesView.findViewById(R.id.tv_desc);
            MyTextView replyDateText = repliesView.findViewById(R.id.tv_date);

            try {
                JSONObject object = replies.getJSONObject(i);
                Log.e("object", "" + object);
                replyDescription.setText(object.getString("description"));
                // created_at is converted twice: once as a date ("yyyy-MM-dd" to "dd/MM/yyyy") and
                // once as a time ("yyyy-MM-dd HH:mm:ss" to "hh:mm aa"). The two results are joined
                // with a space.
                String replyDate = AppUtils.getInstance().convertDate(object.getString("created_at"),
                        "yyyy-MM-dd", "dd/MM/yyyy");
                String replyTime = AppUtils.getInstance().convertDate(object.getString("created_at"),
                        "yyyy-MM-dd HH:mm:ss", "hh:mm aa");
                replyDateText.setText(replyDate + " " + replyTime);

                // The row is added only after every field has been read. A JSONException above
                // leaves this reply out of the container.
                linearLayout.addView(repliesView);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The Bearer token comes from the stored session, so a user session must exist before this
     * runs. The report id is appended directly to the joined URL parts. The layout_loading view is
     * handed to ApiRequest along with the callback.
     */
    private void loadReport(String id) {
        HashMap<String, String> params = new HashMap<>();
        final UserInfo userInfo = SessionManager.getInstance(context).getUserSession();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + userInfo.getToken());
        String url = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[12] + id;
        new ApiRequest(context, url, Request.Method.GET, params, headers,
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject objDetail = object.getJSONObject("data");
                            descriptionText.setText(objDetail.getString("description"));
                            String datetime = objDetail.getString("created_at");
                            String convertDate = AppUtils.getInstance().convertDate(datetime,
                                    "yyyy-MM-dd", "dd/MM/yyyy");
                            String convertTime = AppUtils.getInstance().convertDate(datetime,
                                    "yyyy-MM-dd HH:mm:ss", "hh:mm aa");
                            dateText.setText(convertDate + " " + convertTime);
                            // getString throws when "attachment_url" is absent, so control jumps
                            // to the catch below before the replies are rendered.
                            String attachmentURL = objDetail.getString("attachment_url");
                            // An empty URL hides the image. Otherwise the image is loaded through
                            // AppUtils and made visible.
                            if (AppUtils.getInstance().isEmpty(attachmentURL)) {
                                attachmentImage.setVisibility(View.GONE);
                            } else {
                                AppUtils.getInstance().loadImage(context, attachmentImage, attachmentURL);
                                attachmentImage.setVisibility(View.VISIBLE);
                            }

                            // The listener is attached even when the image is hidden. A view set
                            // to GONE takes no taps, so the dialog opens only for a shown
                            // attachment.
                            attachmentImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new ImageDialog(context, attachmentURL).show();
                                }
                            });

                            // Replies are read from the top-level response object, not from the
                            // "data" object used above.
                            JSONArray replies = object.getJSONArray("replies");
                            addReplies(replies, repliesContainer);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }, findViewById(R.id.layout_loading));
    }

    private void initViews() {
        setHeaderTitle(getString(R.string.report_detail));

        dateText = findViewById(R.id.tv_date);
        descriptionText = findViewById(R.id.tv_desc);
        noRepliesText = findViewById(R.id.tv_reply);
        repliesTitleText = findViewById(R.id.tv_title_reply);
        attachmentImage = findViewById(R.id.img_report) ;

        repliesContainer = findViewById(R.id.linear_inflate);
        // If the extras map is null, no request is made and the views keep their layout defaults.
        HashMap<String, String> data = AppUtils.getInstance().getMapExtra(getIntent());
        if (data != null) {
            loadReport(data.get("id"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        // The context must be assigned before initViews, because loadReport reads the session
        // through it.
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
