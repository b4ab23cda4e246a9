/*
 * Lists one server-side category of guide articles a page at a time, with a title search, and
 * opens an article's URL in InformationContentActivity. The caller's "type" and "kind" extras fix
 * the category and the header title. The page, limit and title fields hold the current query, and
 * every load goes through getData, which replaces the shown rows with the returned page. onResume
 * makes the request when the screen appears, the search button restarts at page 1, and onRefresh
 * and onLoadMore step the page back or forward.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDate;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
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

/**
 * 办事指南具体列表（普通护照办理须知、往来港澳办理须知、往来台湾办理须知）
 */
public class InstructionsItemActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView instructionItemListView;
    private List<Map<String, Object>> list;
    private String title;
    /**
     * One-based page number sent with each request. The screen's own handlers are the only code
     * shown that changes it, and it keeps its value across onResume, so returning to the screen
     * reloads the same page.
     */
    private int page = 1;
    private int limit = 5;
    private String previousRefreshTime;
    private SimpleAdapter adapter;
    /**
     * Row count from the last reply's totalCount, read by checkFooter and onLoadMore.
     */
    private int total;
    private EditText selectNewsEdit;
    private Button selectNewsButton;
    private String type;
    private TextView noData;
    private String kind;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_instructions_item);

        /** 頭部工具條 **/
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        Intent intent1 = getIntent();

        type = intent1.getStringExtra("type");
        // The intent must carry "kind", because toString is called on it; "0" selects the culture
        // title and any other value the instructions title.
        kind = intent1.getStringExtra("kind").toString();
        if (kind.equals("0")) {
            headBar.setTitle(getResources().getString(R.string.exitandentry_culture));
        } else {
            headBar.setTitle(getResources().getString(R.string.instructions));
        }
        noData = (TextView) findViewById(R.id.noData);
        list = new ArrayList<Map<String, Object>>();

        selectNewsEdit = (EditText) findViewById(R.id.selectNewsEdit);
        instructionItemListView = (XListView) findViewById(R.id.instructionItemListView);
        instructionItemListView.setXListViewListener(this);

        title = "";

        instructionItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                Map<String, Object> items = list.get(position - 1);
                Intent intent = new Intent(InstructionsItemActivity.this, InformationContentActivity.class);
                // The "html" value is the article's URL field from the reply, and kind is
                // forwarded unchanged.
                intent.putExtra("html", items.get("html").toString());
                intent.putExtra("kind", kind);
                startActivity(intent);

            }
        });

        selectNewsButton = (Button) findViewById(R.id.selectNewsButton);
        selectNewsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                title = selectNewsEdit.getText().toString();
                page = 1;
                getData(type, page, limit, title);
            }
        });
    }

    /**
     * Sends type, page, limit and title as query parameters to the i_html address and handles the
     * reply in the callback below. The parameters shadow the fields, so callers choose what is
     * sent, while the rows still land in the shared list field.
     */
    private void getData(String type, int page, int limit, String title) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("page", page);
        params.put("limit", limit);
        params.put("title", title);

        Client.getInstance().get(InstructionsItemActivity.this, getString(R.string.i_html), params, new ProgressJsonHttpResponseHandler(
                InstructionsItemActivity.this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        // Clearing first makes each reply replace the shown rows, so the screen
                        // holds one page at a time rather than a growing list.
                        list.clear();
                        JSONArray arrays = response.getJSONArray("Data");
                        for (int i = 0; i < arrays.length(); i++) {
                            JSONObject object = arrays.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", object.get("Title"));
                            map.put("count", object.get("Access_Time"));
                            String date = object.get("Update_Date").toString();
                            map.put("html", object.get("URL"));
                            map.put("date", date);
                            map.put("eyeImg", R.mipmap.exitandentry_browsenumber);
                            map.put("dateImg", R.mipmap.exitandentry_createdate);

                            list.add(map);
                            adapter = new SimpleAdapter(InstructionsItemActivity.this, list,
                                    R.layout.activity_exitandentry_instructions_list, new String[] { "title", "count", "html", "date", "eyeImg",
                                    "dateImg" }, new int[] { R.id.instructions_title, R.id.instructions_count, R.id.instructions_html,
                                    R.id.instructions_date, R.id.eyeImgage, R.id.instructions_dateimg });

                            instructionItemListView.setAdapter(adapter);
                            // totalCount and the footer state are set inside the loop, so they
                            // change only when at least one row arrives; a reply with no rows
                            // keeps the previous total.
                            total = Integer.parseInt(response.get("totalCount").toString());
                            checkFooter();
                        }
                        // An empty page hides the list with INVISIBLE and shows the noData text; a
                        // non-empty page removes noData with GONE so it takes no space.
                        if (list.size() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            instructionItemListView.setVisibility(View.INVISIBLE);
                        } else {
                            noData.setVisibility(View.GONE);
                            instructionItemListView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // A reply without a true success flag shows its "msg" text in a dialog and
                        // leaves the current rows as they are.
                        CustomDialog.showDialog(InstructionsItemActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("InformationActivity", e.getMessage());
                }
            }
        });

    }

    private void checkFooter() {
        // With limit 5 and total 12, pages 1 and 2 give 5 and 10, both below 12, so pull-up stays
        // on; page 3 gives 15 and turns it off.
        if (page * limit < total) {
            instructionItemListView.setPullLoadEnable(true);
        } else {
            instructionItemListView.setPullLoadEnable(false);
        }

    }

    // 停止刷新并更新刷新时间
    private void onLoad() {
        instructionItemListView.stopRefresh();
        instructionItemListView.setRefreshTime(previousRefreshTime);
    }

    //下拉：获取最新数据
    @Override
    public void onRefresh() {

        // Pulling down steps back one page, never below 1, then reloads.
        if (page != 1) {
            page = page - 1;
        }
        getData(type, page, limit, title);
        previousRefreshTime = CustomDate.getTimeString(new Date());
        onLoad();

    }

    //上拉 加载更多
    @Override
    public void onLoadMore() {
        // list holds only the current page, so with total 12 and limit 5 this check passes on
        // every page; it blocks a load only when the page already holds at least total rows, for
        // example 3 rows with total 3.
        if (list.size() < total) {
            page = page + 1;
            getData(type, page, limit, title);
        }
        onLoad();

    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent1 = getIntent();
        String type = intent1.getStringExtra("type");

        getData(type, page, limit, title);
    }
}
