/*
 * Lists the signed-in user's reports. initViews sets up a vertical RecyclerView with item spacing,
 * colours the refresh spinner, loads the reports, wires pull-to-refresh to load them again, and
 * makes the floating button open ActivityReport. loadReports posts an authenticated request for up
 * to 100 entries and passes the inner "data" array to showReports. showReports either installs a
 * new ReportAdapter or shows the empty-content label.
 */
package com.brinetia.vehicledocument;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.brinetia.user.UserInfo;
import com.brinetia.utils.ActivityController;
import com.brinetia.utils.ApiRequest;
import com.brinetia.utils.AppConstants;
import com.brinetia.utils.AppUtils;
import com.brinetia.utils.SessionManager;
import com.brinetia.utils.SpacingItemDecoration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityReportList extends ActivityController {

    private Context context;
    private ReportAdapter reportAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton addButton;

    /**
     * Each call builds a fresh adapter over the whole array instead of appending to the old one,
     * so a refresh replaces the earlier list. A null or empty array only shows tv_no_content and
     * leaves the current adapter in place.
     */
    private void showReports(JSONArray reports) {
        if (reports != null && reports.length() > 0) {
            findViewById(R.id.tv_no_content).setVisibility(View.GONE);

            Log.e("report ", "" + reports);
            reportAdapter = new ReportAdapter(context, reports);

            recyclerView.setAdapter(reportAdapter);
            reportAdapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.tv_no_content).setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        setHeaderTitle(getString(R.string.activity_report_list));
        addButton = findViewById(R.id.fab);
        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Tells RecyclerView that changes to its items do not change the size of the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        // The margin10 dimension is converted to pixels and used by SpacingItemDecoration as the
        // gap between items.
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin10);

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.black, R.color.colorPrimaryDark);

        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        // The first load runs before the refresh listener is attached; both rely on the fields
        // assigned above.
        loadReports();
        setupRefresh();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.getInstance().openActivity(context, ActivityReport.class);
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReports();
                // The spinner is turned off as soon as the request is issued, not when the
                // response arrives. The layout_loading view passed to ApiRequest is the other
                // indicator shown during the wait.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadReports() {
        HashMap<String, String> params = new HashMap<>();
        // No page number is sent, so the list shows only what the server returns for one page of
        // 100.
        params.put("number_per_page", "100");
        final UserInfo userInfo = SessionManager.getInstance(context).getUserSession();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Authorization", "Bearer " + userInfo.getToken());
        String url = AppConstants.urls[0] + AppConstants.urls[1] + AppConstants.urls[10];
        new ApiRequest(context, url, Request.Method.POST, params, headers,
                new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // The response nests the results: the outer "data" is an object, and
                            // its own "data" key holds the array of reports.
                            JSONObject paginate = mainObject.getJSONObject("data");
                            Log.e("list report", "" + response);
                            showReports(paginate.getJSONArray("data"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                }, findViewById(R.id.layout_loading));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        // The context is set before initViews, because the adapter, the session lookup and the
        // click handler all use it.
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
