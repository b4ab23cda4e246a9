/*
 * Shows a paged, searchable list of travel agencies fetched from a server endpoint, where each row
 * shows a name, a remark, a shortened browse count and a five-slot star rating. onCreate wires the
 * views, row clicks and the search button, but fetches nothing itself. onResume, search,
 * pull-to-refresh and load-more all call getData with the shared page, limit and title fields.
 * getData rebuilds the list from the response's "Data" array, formats counts and ratings through
 * getLevel, installs a new adapter, stores totalCount and then calls checkFooter. A row click
 * reads the list at position minus one and passes that row's fields to
 * TravelagencyContentActivity.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

public class TravelagencyActivity extends BaseActivity implements XListView.IXListViewListener {
    private List<Map<String, Object>> list;
    private XListView travelagencyListView;
    private SimpleAdapter adapter;
    private EditText searchEditText;
    private Button searchButton;
    private TextView noData;
    /**
     * Row count reported by the last successful response's "totalCount"; checkFooter and
     * onLoadMore compare against it, and it stays 0 until a response arrives.
     */
    private int total;

    /**
     * Query state shared by search, refresh, load-more and onResume: title is the last searched
     * text, page is 1-based, and limit is the number of rows requested per call.
     */
    private String title = "";
    private int page = 1;
    private int limit = 5;

    /*
    xlistview
     */
    private String previousRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_travelagency);

        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.news_travelagency));

        noData = (TextView) findViewById(R.id.noTData);
        travelagencyListView = (XListView) findViewById(R.id.travelagency_listview);
        // Registering this activity makes the list call onRefresh on pull-down and onLoadMore on
        // pull-up.
        travelagencyListView.setXListViewListener(this);
        // Starts empty, so a click before any data arrives falls into the toast branch below.
        list = new ArrayList<>();

        travelagencyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // The list header takes adapter position 0, so tapping the first agency gives
                // position 1 and reads list index 0.
                Intent intent = new Intent(TravelagencyActivity.this, TravelagencyContentActivity.class);
                // The list is empty when no data has loaded, when the search had no results, or
                // while a request is pending, because getData swaps in a fresh list before
                // sending.
                if (list.size() > 0) {

                    // position is offset by one because of the list header
                    intent.putExtra("Id", list.get(position - 1).get("Id").toString());
                    intent.putExtra("Name", list.get(position - 1).get("Name").toString());
                    intent.putExtra("Remark", list.get(position - 1).get("Remark").toString());
                    // This passes the raw browse count; the row itself displays the shortened
                    // "BrowseCount" value.
                    intent.putExtra("BrowseCountDis", list.get(position - 1).get("BrowseCountDis").toString());
                    intent.putExtra("Level", list.get(position - 1).get("Level").toString());
                    startActivity(intent);

                } else {
                    Toast.makeText(TravelagencyActivity.this, "网络异常，请点击返回重新装载数据！", Toast.LENGTH_LONG).show();
                }
            }
        });

        searchButton = (Button) findViewById(R.id.exitandentry_travelagency_search);
        searchEditText = (EditText) findViewById(R.id.exitandentry_travelagency_searchtext);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new search always restarts at page 1, and later refreshes and load-mores reuse
                // this title.
                title = searchEditText.getText().toString();
                page = 1;
                getData(page, limit, title);
            }
        });
    }

    /**
     * 获取旅行社列表
     **/
    private void getData(int page, int limit, String title) {
        // The field now points at a new empty list while the adapter still shows the old one, so
        // clicks during loading see an empty list.
        list = new ArrayList<>();
        RequestParams tr = new RequestParams();
        tr.put("page", page);
        tr.put("limit", limit);
        tr.put("title", title);

        // The handler's success method receives the parsed JSON body; the params go out as page,
        // limit and title.
        Client.getInstance().get(this, getString(R.string.i_travelagency), tr, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Rows are only rebuilt when "success" is present and true; otherwise the
                    // server's "msg" is shown in a dialog and the current rows stay.
                    if (response.has("success") && response.getBoolean("success")) {

                        list.clear();
                        JSONArray datas = response.getJSONArray("Data");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject dataObj = datas.getJSONObject(i);
                            Map<String, Object> map = new HashMap<>();
                            map.put("Id", dataObj.get("Id"));
                            map.put("Name", dataObj.get("Name"));
                            map.put("Remark", dataObj.get("Remark"));
                            // "BrowseCountDis" keeps the raw number for the detail screen, while
                            // "BrowseCount" below gets the display form.
                            map.put("BrowseCountDis", dataObj.get("BrowseCount"));
                            // Integer division truncates: 25000 gives "2万" and 150000000 gives
                            // "1亿", while exactly 10000 is shown unchanged. A non-integer value
                            // throws and aborts the whole update through the catch below.
                            int BrowseCount = Integer.parseInt(dataObj.get("BrowseCount").toString());
                            if (BrowseCount > 10000) {
                                if (BrowseCount > 100000000)
                                    map.put("BrowseCount", (BrowseCount / 100000000) + "亿");
                                else
                                    map.put("BrowseCount", (BrowseCount / 10000) + "万");
                            } else
                                map.put("BrowseCount", dataObj.get("BrowseCount"));
                            map.put("Level", dataObj.get("Level"));
                            // The rating is parsed as a float so that half values select a half
                            // star in getLevel.
                            float Level = Float.parseFloat(dataObj.get("Level").toString());
                            list.add(getLevel(map, Level));
                        }

                        // Keys map in order onto the row's view ids. The level keys hold either a
                        // drawable resource id or an empty string for a blank slot.
                        adapter = new SimpleAdapter(TravelagencyActivity.this, list,
                                R.layout.activity_exitandentry_travelagency_list,
                                new String[]{"Id", "Name", "Remark", "BrowseCount", "Level", "level1", "level2", "level3", "level4", "level5"},
                                new int[]{R.id.travelagency_id, R.id.travelagency_name, R.id.travelagency_content, R.id.travelagency_browsenumber,
                                        R.id.travelagency_level, R.id.exitandentry_travelagency_level1, R.id.exitandentry_travelagency_level2, R.id.exitandentry_travelagency_level3,
                                        R.id.exitandentry_travelagency_level4, R.id.exitandentry_travelagency_level5}) {
                            @Override
                            public View getView(int index, View view, ViewGroup parent) {
                                // Re-applies the row's existing layout params, so row size is not
                                // changed.
                                view = super.getView(index, view, parent);
                                ViewGroup.LayoutParams vl = view.getLayoutParams();
                                view.setLayoutParams(vl);
                                return view;
                            }
                        };

                        travelagencyListView.setAdapter(adapter);
                        // total is set before checkFooter, which needs the new count. A missing
                        // "totalCount" throws, leaving the new adapter shown but the footer and
                        // the empty-state views not updated.
                        total = Integer.parseInt(response.get("totalCount").toString());
                        checkFooter();

                        // INVISIBLE keeps the list's space in the layout while the no-data text is
                        // shown.
                        if (list.size() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            travelagencyListView.setVisibility(View.INVISIBLE);
                        } else {
                            noData.setVisibility(View.GONE);
                            travelagencyListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        CustomDialog.showDialog(TravelagencyActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    // Any parse failure ends processing here, so rows after a bad one are not
                    // shown and no adapter change happens if it fails mid-loop.
                    Log.e("TravelagencyActivity", e.getMessage());
                }
            }
        });
    }

    /**
     * Fills level1 to level5 right-aligned: full stars end at level5, and a fractional rating puts
     * a half star in level5 with full stars to its left. For example, 3.5 leaves level1 empty,
     * sets level2 to level4 full and sets level5 half. A rating below 0 or above 5 matches no
     * branch, so the map gets no level keys.
     */
    private Map<String, Object> getLevel(Map<String, Object> map, float Level) {
        if (Level == 0) {
            map.put("level1", "");
            map.put("level2", "");
            map.put("level3", "");
            map.put("level4", "");
            map.put("level5", "");
        }
        if (Level > 0 && Level < 1) {
            map.put("level1", "");
            map.put("level2", "");
            map.put("level3", "");
            map.put("level4", "");
            map.put("level5", R.mipmap.exitandentry_travelagency_halflevel);
        }
        if (Level == 1) {
            map.put("level1", "");
            map.put("level2", "");
            map.put("level3", "");
            map.put("level4", "");
            map.put("level5", R.mipmap.exitandentry_travelagency_level);
        }
        if (Level > 1 && Level < 2) {
            map.put("level1", "");
            map.put("level2", "");
            map.put("level3", "");
            map.put("level4", R.mipmap.exitandentry_travelagency_level);
            map.put("level5", R.mipmap.exitandentry_travelagency_halflevel);
        }
        if (Level == 2) {
            map.put("level1", "");
            map.put("level2", "");
            map.put("level3", "");
            map.put("level4", R.mipmap.exitandentry_travelagency_level);
            map.put("level5", R.mipmap.exitandentry_travelagency_level);
        }
        if (Level > 2 && Level < 3) {
            map.put("level1", "");
            map.put("level2", "");
            map.put("level3", R.mipmap.exitandentry_travelagency_level);
            map.put("level4", R.mipmap.exitandentry_travelagency_level);
            map.put("level5", R.mipmap.exitandentry_travelagency_halflevel);
        }
        if (Level == 3) {
            map.put("level1", "");
            map.put("level2", "");
            map.put("level3", R.mipmap.exitandentry_travelagency_level);
            map.put("level4", R.mipmap.exitandentry_travelagency_level);
            map.put("level5", R.mipmap.exitandentry_travelagency_level);
        }
        if (Level > 3 && Level < 4) {
            map.put("level1", "");
            map.put("level2", R.mipmap.exitandentry_travelagency_level);
            map.put("level3", R.mipmap.exitandentry_travelagency_level);
            map.put("level4", R.mipmap.exitandentry_travelagency_level);
            map.put("level5", R.mipmap.exitandentry_travelagency_halflevel);
        }
        if (Level == 4) {
            map.put("level1", "");
            map.put("level2", R.mipmap.exitandentry_travelagency_level);
            map.put("level3", R.mipmap.exitandentry_travelagency_level);
            map.put("level4", R.mipmap.exitandentry_travelagency_level);
            map.put("level5", R.mipmap.exitandentry_travelagency_level);
        }
        if (Level > 4 && Level < 5) {
            map.put("level1", R.mipmap.exitandentry_travelagency_level);
            map.put("level2", R.mipmap.exitandentry_travelagency_level);
            map.put("level3", R.mipmap.exitandentry_travelagency_level);
            map.put("level4", R.mipmap.exitandentry_travelagency_level);
            map.put("level5", R.mipmap.exitandentry_travelagency_halflevel);
        }
        if (Level == 5) {
            map.put("level1", R.mipmap.exitandentry_travelagency_level);
            map.put("level2", R.mipmap.exitandentry_travelagency_level);
            map.put("level3", R.mipmap.exitandentry_travelagency_level);
            map.put("level4", R.mipmap.exitandentry_travelagency_level);
            map.put("level5", R.mipmap.exitandentry_travelagency_level);
        }
        return map;
    }

    /**
     * Load-more is enabled only while earlier pages have not covered total: page 2 with limit 5
     * covers 10, so total 12 enables it and total 10 disables it.
     */
    private void checkFooter() {
        if (page * limit < total) {
            travelagencyListView.setPullLoadEnable(true);
        } else {
            travelagencyListView.setPullLoadEnable(false);
        }
    }

    /**
     * Ends the refresh animation and shows the time stored by onRefresh. Callers run this right
     * after sending the request, not when it completes.
     */
    private void onLoad() {
        travelagencyListView.stopRefresh();
        travelagencyListView.setRefreshTime(previousRefreshTime);
    }

    @Override
    public void onRefresh() {
        // Pull-down steps back one page without going below 1, so refreshing from page 3 requests
        // page 2.
        if (page != 1)
            page--;
        getData(page, limit, title);
        // The time is recorded when the request is sent, before its response.
        previousRefreshTime = CustomDate.getTimeString(new Date());
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // list holds only the rows of the last fetched page, so with limit 5 this compares up to 5
        // against total: 5 rows with total 12 advances the page.
        if (list.size() < total) {
            page++;
            getData(page, limit, title);
        }
        // Called even when no request was made, so the load-more gesture always ends.
        onLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The only automatic load: it runs on first display and again on returning from the detail
        // screen, refetching the current page and title.
        getData(page, limit, title);
    }
}
