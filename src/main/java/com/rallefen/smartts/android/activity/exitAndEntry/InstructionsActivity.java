/*
 * Lists instruction articles of one fixed type in a paged XListView and opens a tapped article in
 * InformationContentActivity. The first request is sent from onResume rather than onCreate, so
 * returning to the screen reloads the current page. Pull-to-refresh and load-more adjust the page
 * field before calling getData. Each successful response replaces the list with that page's rows,
 * rebuilds the adapter and recomputes from totalCount whether loading more is allowed.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDate;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.SlideViewPager;
import com.rallefen.smartts.android.custom.paging.XListView;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InstructionsActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Timestamp text for the refresh header; onRefresh sets it just before onLoad passes it on.
     */
    private String previousRefreshTime;
    private XListView instructionsListView;
    private SimpleAdapter adapter;
    /**
     * One-based page number shared by getData, checkFooter, onRefresh and onLoadMore; limit is the
     * page size sent with every request.
     */
    private int page = 1;
    private int limit = 6;
    /**
     * Server totalCount from the last successful response. It stays 0 until then, so onLoadMore
     * requests nothing before the first reply.
     */
    private int total;
    private String title;
    private String type;
    /**
     * Backing data for the adapter; because each response clears it, it holds only the rows of the
     * most recent page.
     */
    private List<Map<String, Object>> list;
    private TextView noData;
    private SlideViewPager slideViewpager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_instructions);
        HeadBar headBar = new HeadBar(this, false,R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.instructions));
        instructionsListView = (XListView) findViewById(R.id.instructionsListView);
        noData = (TextView) findViewById(R.id.noNewsData);
        list = new ArrayList<Map<String, Object>>();
        instructionsListView.setXListViewListener(this);
        title = "";
        // Fixed article type id sent as the "type" parameter; it is set here before the first
        // getData call in onResume reads it.
        type = "fb0471d0-0c6f-d101-5e47-2601facb961c";
        instructionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps list-view position 1 to list index 0.
                Map<String, Object> map = list.get(position - 1);
                Intent intentInformationContent = new Intent(InstructionsActivity.this, InformationContentActivity.class);
                intentInformationContent.putExtra("html", map.get("html").toString());
                // Kind "1" makes InformationContentActivity use the instructions title.
                intentInformationContent.putExtra("kind", "1");
                startActivity(intentInformationContent);
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names, but every caller passes those fields, so
     * checkFooter's use of the page field agrees with the request.
     */
    private void getData(final String type, final int page, final int limit, final String title) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("page", page);
        params.put("limit", limit);
        params.put("title", title);
        Client.getInstance().get(this, getString(R.string.i_html), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        // Clearing before filling means the list shows one page at a time rather
                        // than accumulating pages.
                        list.clear();
                        JSONArray datas = response.getJSONArray("Data");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject dataObj = datas.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // 填数据
                            map.put("title", dataObj.get("Title"));
                            map.put("count", dataObj.get("Access_Time"));
                            map.put("html",dataObj.get("URL"));
                            String date = dataObj.get("Update_Date").toString();
                            map.put("date",date);
                            map.put("eyeImg", R.mipmap.exitandentry_browsenumber);
                            map.put("dateImg", R.mipmap.exitandentry_createdate);

                            list.add(map);
                            // The adapter, total and footer state are recomputed once per row, so
                            // after the loop they match the full page. With an empty Data array
                            // none of this runs, and the existing adapter stays bound to the
                            // now-empty list.
                            InstructionsActivity.this.adapter = new SimpleAdapter(InstructionsActivity.this, list,
                                    R.layout.activity_exitandentry_instructions_list, new String[] { "title", "count", "html", "date", "eyeImg", "dateImg"}, new int[] {
                                    R.id.instructions_title, R.id.instructions_count, R.id.instructions_html, R.id.instructions_date, R.id.eyeImgage, R.id.instructions_dateimg });
                            instructionsListView.setAdapter(adapter);
                            // totalCount is parsed from its string form; a non-numeric value
                            // throws NumberFormatException, which the catch logs.
                            total = Integer.parseInt(response.get("totalCount").toString());
                            checkFooter();
                        }
                        // An empty page shows the noData text and hides the list while keeping its
                        // space.
                        if (list.size() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            instructionsListView.setVisibility(View.INVISIBLE);
                        } else {
                            noData.setVisibility(View.GONE);
                            instructionsListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        CustomDialog.showDialog(InstructionsActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("InstructionsActivity", e.getMessage());
                }
            }
        });
    }

    private void checkFooter() {
        // Example: page 2 with limit 6 and total 14 gives 12 < 14, so pull-to-load stays on; at
        // page 3, 18 >= 14 turns it off.
        if (page * limit < total) {
            instructionsListView.setPullLoadEnable(true);
        } else {
            instructionsListView.setPullLoadEnable(false);
        }
    }

    private void onLoad() {
        // onRefresh and onLoadMore call this right after getData is issued, so the refresh
        // indicator stops before the response arrives.
        instructionsListView.stopRefresh();
        instructionsListView.setRefreshTime(previousRefreshTime);
    }

    @Override
    public void onRefresh() {
        // Refresh steps back one page unless it is already on page 1, then reloads.
        if (page != 1) {
            page--;
        }
        getData(type, page, limit, title);
        previousRefreshTime = CustomDate.getTimeString(new Date());
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // The list holds only the current page, so this compares that page's row count with total,
        // and the page advances only when the count is smaller.
        if (list.size() < total) {
            page++;
            getData(type, page, limit, title);
        }
        onLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData(type, page, limit, title);
    }
}
