/*
 * Shows one paged, searchable list of legal records for the category and kind passed in the
 * launching intent, and opens a record's content page when a row is tapped. onResume fetches the
 * current page, and the search button restarts at page 1 with the typed title. XListView's
 * pull-down and pull-up callbacks step the page down or up. All four paths call getData with the
 * shared page, limit and title fields. Each successful response replaces list with that page's
 * rows, rebinds the adapter and stores totalCount in total, and checkFooter then decides whether
 * pull-up loading stays enabled.
 */
package com.rallefen.smartts.android.activity.legal;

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
 * 法律法规、行政处罚、行政复议子项列表页
 */
public class LawItemActivity extends BaseActivity implements XListView.IXListViewListener {
    //每一行的数据
    private List<Map<String, Object>> list;
    //listView
    private XListView LawItemListView;
    /**
     * Rebuilt in getData for each response; it binds the title, html and date keys of every row
     * map to the three text views of the row layout.
     */
    private SimpleAdapter adapter;
    // 页数
    private int page = 1;
    // 每页的总数
    private int limit = 5;
    // 总数
    private int total;
    // 向上刷新下拉刷新的时间显示
    private String previousRefreshTime;
    //分类参数，如行政处罚XZCF、行政复议XZFY
    private String category;
    //传递过来的参数
    private String kind;
    //输入框
    private EditText selectLawEdit;
    /**
     * Search text sent as the title filter; it starts empty and keeps the last searched value, so
     * refresh, load-more and onResume repeat the same search.
     */
    private String title;
    //查询按钮
    private Button selectLawButton;
    //暂无数据提示
    private TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_law_item);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_legal_bg);
        //接收传递值
        Intent intent = getIntent();
        //分类参数
        category = intent.getStringExtra("category");
        //法律法规、行政处罚、行政复议  0、1、2
        kind = intent.getStringExtra("kind").toString();
        // Only "0" and "1" get their own titles; any other kind, such as the "2" that MainActivity
        // sends for administrative review, gets the review title.
        if (kind.equals("0")) {
            headBar.setTitle(getResources().getString(R.string.legal_lawsandregulationsd));
        } else if (kind.equals("1")) {
            headBar.setTitle(getResources().getString(R.string.legal_administrativepenalty));
        } else {
            headBar.setTitle(getResources().getString(R.string.legal_administrativereview));
        }
        //暂无数据提示
        noData = (TextView) findViewById(R.id.noLawData);

        list = new ArrayList<Map<String, Object>>();
        selectLawEdit = (EditText) findViewById(R.id.selectLawEdit);
        //加载该子项的基本信息
        LawItemListView = (XListView) findViewById(R.id.lawItemListView);
        //xlistview数据接口
        LawItemListView.setXListViewListener(this);
        title = "";
        // 监听每一项的点击
        LawItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //点击对应的数据行，获取对应的行号（列表头部占一行），取出该条数据的Id
                Map<String, Object> map = list.get(position - 1);
                //跳到法律法规内容展示页
                Intent intent = new Intent(LawItemActivity.this, LawContentActivity.class);
                // The html key holds the record's Id from the server, not markup, so the content
                // page receives an Id under the html extra.
                intent.putExtra("html", map.get("html").toString());
                startActivity(intent);
            }
        });
        //按字段查询
        selectLawButton = (Button) findViewById(R.id.selectNewsButton);
        selectLawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = selectLawEdit.getText().toString();
                // Restarting at page 1 keeps a new search from asking for a page number left over
                // from the previous query.
                page = 1;
                //获取数据
                getData(category, page, limit, title);
            }
        });
    }

    /**
     * <p>
     * getData(通过接口获取法律法规、行政处罚、行政复议子项列表)
     * <p>
     * @param category 分类
     * @param page 页码
     * @param limit 每页数量
     * @param title 标题
     */
    private void getData(String category, int page, int limit, String title) {
        // All four values go out as query parameters of a GET to the address in the i_law_title
        // string resource.
        RequestParams params = new RequestParams();
        params.put("category", category);
        params.put("page", page);
        params.put("limit", limit);
        params.put("title", title);
        Client.getInstance().get(this, this.getString(R.string.i_law_title), params, new ProgressJsonHttpResponseHandler(
                this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    //success处理正确的
                    if (response.has("success") && response.getBoolean("success")) {
                        // Clearing first means list holds only the rows of the page just fetched,
                        // which is what the adapter and the item click handler index into.
                        list.clear();
                        JSONArray datas = response.getJSONArray("Data");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject dataObj = datas.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", dataObj.get("Title"));
                            map.put("html", dataObj.get("Id"));
                            String date = dataObj.get("Add_Date").toString();
                            map.put("date", date);
                            list.add(map);

                            //使用simpleAdapter转载
                            adapter = new SimpleAdapter(LawItemActivity.this, list, R.layout.activity_exitandentry_instructions_list,
                                    new String[]{"title", "html", "date"}, new int[]{R.id.instructions_title,
                                    R.id.instructions_html, R.id.instructions_date});
                            LawItemListView.setAdapter(adapter);
                            // total is read from totalCount inside the loop, so an empty Data
                            // array leaves total and the footer state from the previous response.
                            total = Integer.parseInt(response.get("totalCount").toString());
                            checkFooter();
                        }
                        //根据listview是否有数据显示暂无数据提示
                        if (list.size() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            LawItemListView.setVisibility(View.INVISIBLE);
                        } else {
                            noData.setVisibility(View.GONE);
                            LawItemListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A response without success true shows the server's msg in a dialog and
                        // leaves the current list untouched.
                        CustomDialog.showDialog(LawItemActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    // Missing keys or a non-numeric totalCount end up here; the error is only
                    // logged, and the list keeps what was built before the throw.
                    Log.e("InformationActivity", e.getMessage());
                }
            }
        });
    }

    /**
     * <p>
     * checkFooter(判断是否显示底部)
     * <p>
     */
    private void checkFooter() {
        // Pull-up loading stays on while the pages so far have not covered total: page 2 with
        // limit 5 and total 12 gives 10 < 12, so it stays on; page 3 gives 15, so it goes off.
        if (page * limit < total) {
            LawItemListView.setPullLoadEnable(true);
        } else {
            LawItemListView.setPullLoadEnable(false);
        }
    }

    /**
     * <p>
     * onLoad(加载)
     * <p>
     */
    private void onLoad() {
        // Ends the pull-down animation and shows the time stored in previousRefreshTime.
        LawItemListView.stopRefresh();
        LawItemListView.setRefreshTime(previousRefreshTime);
    }

    @Override
    public void onRefresh() {
        // Pulling down steps back one page, stopping at 1, and reloads it with the same title
        // filter; the refresh time is recorded once the request has been sent.
        if (page != 1) {
            page--;
        }
        getData(category, page, limit, title);
        previousRefreshTime = CustomDate.getTimeString(new Date());
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page only while list holds fewer rows than total; either way the
        // refresh state is reset through onLoad.
        if (list.size() < total) {
            page++;
            getData(category, page, limit, title);
        }
        onLoad();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, so it performs the first load
        // and later reloads the same page and filter.
        super.onResume();
        //加载对应子项列表
        getData(getIntent().getStringExtra("category"), page, limit, title);
    }
}
