/*
 * Shows a paged list of news items of the type given in the "type" extra, fetched from the i_html
 * endpoint with page, limit and title parameters. Each successful response replaces list, rebuilds
 * the adapter and uses totalCount to decide whether pull-to-load-more is enabled. onResume loads
 * the current page each time the screen appears, a pull-down refresh steps page back by one, and
 * load-more steps it forward. Tapping a row opens InformationContentActivity with that item's URL.
 * getPicture fills a slide pager from a separate picture endpoint.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDate;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.SlideViewPager;
import com.rallefen.smartts.android.custom.model.Picture;
import com.rallefen.smartts.android.custom.paging.XListView;
import com.rallefen.smartts.android.custom.paging.XListView.IXListViewListener;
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
 * Description 出入境和居留资讯信息
 */
public class NewsActivity extends BaseActivity implements IXListViewListener {

	private XListView newsListView;
	private String previousRefreshTime;
	/**
	 * 1-based page number sent to the server; only onRefresh and onLoadMore change it.
	 */
	private int page = 1;
	/**
	 * Items per page; checkFooter weighs it together with page against total.
	 */
	private int limit = 6;
	/**
	 * Rows backing the adapter, one map per item keyed title, count, html, date, eyeImg and
	 * dateImg. It is cleared on every successful response, so it holds one page at a time.
	 */
	private List<Map<String, Object>> list;
	private SimpleAdapter adapter;
	private TextView noData;
	private String type;
	private String title;
	/**
	 * totalCount from the last successful response, read by checkFooter and onLoadMore.
	 */
	private int total;
	private SlideViewPager slideViewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exitandentry_news);
		HeadBar headBar = new HeadBar(this, false,
				R.color.actionbar_exitandentry_bg);
		headBar.setTitle(getResources().getString(R.string.news_title));
		type = getIntent().getStringExtra("type");
		noData = (TextView) findViewById(R.id.noNewsData);
		list = new ArrayList<Map<String, Object>>();
		// 获取列表视图
		newsListView = (XListView) findViewById(R.id.newsContentListView);
		newsListView.setXListViewListener(this);
		// The empty title is sent as the title filter on every request.
		title = "";
		// 设置点击实现跳转功能
		newsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The list counts one row before the first item, so position - 1 maps the tapped
				// row to its index in list.
				Map<String, Object> map = list.get(position - 1);
				Intent intentInformationContent = new Intent(NewsActivity.this,
						InformationContentActivity.class);
				intentInformationContent.putExtra("html",
						map.get("html").toString());
				intentInformationContent.putExtra("kind", "3");
				startActivity(intentInformationContent);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData(String type, int page, int limit, String title) {
		// 请求参数
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("page", page);
		params.put("limit", limit);
		params.put("title", title);
		// 服务器请求
		Client.getInstance().get(this, this.getString(R.string.i_html), params,
				new ProgressJsonHttpResponseHandler(this) {
					@Override
					public void success(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							// Any response other than success true, including one with no success
							// key, shows the server's msg in a dialog instead.
							if (response.has("success")
									&& response.getBoolean("success")) {
								// Clearing first makes each response replace the rows rather than
								// append to them.
								list.clear();
								JSONArray jsonArray = response
										.getJSONArray("Data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonobject = jsonArray
											.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("title",
											jsonobject.get("Title"));
									map.put("count",
											jsonobject.get("Access_Time"));
									map.put("html",
											jsonobject.get("URL"));
									String date = jsonobject.get("Update_Date")
											.toString();
									map.put("date", date);
									map.put("eyeImg",
											R.mipmap.exitandentry_browsenumber);
									map.put("dateImg",
											R.mipmap.exitandentry_createdate);
									list.add(map);
									// The adapter maps the six keys in order onto the six view ids
									// of the row layout.
									adapter = new SimpleAdapter(
											NewsActivity.this,
											list,
											R.layout.activity_exitandentry_instructions_list,
											new String[] { "title", "count",
													"html", "date", "eyeImg",
													"dateImg" },
											new int[] {
													R.id.instructions_title,
													R.id.instructions_count,
													R.id.instructions_html,
													R.id.instructions_date,
													R.id.eyeImgage,
													R.id.instructions_dateimg });
									newsListView.setAdapter(adapter);
									// total is taken from totalCount, and checkFooter compares it
									// with the rows covered so far.
									total = Integer.parseInt(response.get(
											"totalCount").toString());
									checkFooter();
								}

								// An empty Data array leaves list empty, so the noData label is
								// shown in place of the list.
								if (list.size() == 0) {
									noData.setVisibility(View.VISIBLE);
									newsListView.setVisibility(View.INVISIBLE);
								} else {
									noData.setVisibility(View.GONE);
									newsListView.setVisibility(View.VISIBLE);
								}

							} else {
								CustomDialog.showDialog(NewsActivity.this,
										response.getString("msg"), null);
							}
						} catch (Exception e) {
							// A parsing error, such as a missing key, is only logged.
							Log.e("InformationActivity", e.getMessage());
						}
					}

				});
	}

	/**
	 * 加载成功，检查底部
	 */
	private void checkFooter() {
		// Worked example: page 2 with limit 6 and total 15 gives 12 < 15, so load-more stays on;
		// at page 3, 18 is not below 15, so it is turned off.
		if (page * limit < total) {
			newsListView.setPullLoadEnable(true);
		} else {
			newsListView.setPullLoadEnable(false);
		}
	}

	/**
	 * 加载完成
	 */
	private void onLoad() {
		newsListView.stopRefresh();
		newsListView.setRefreshTime(previousRefreshTime);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Page never drops below 1: a refresh from page 3 requests page 2, and a refresh from page
		// 1 requests page 1 again.
		if (page != 1) {
			page = page - 1;
		}

		getData(type, page, limit, title);

		// The refresh time is stamped as soon as the request is sent, because getData only starts
		// the request and returns before the response arrives.
		previousRefreshTime = CustomDate.getTimeString(new Date());

		onLoad();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// A further page is requested only while fewer rows are held than total. onLoad runs in
		// either case.
		if (list.size() < total) {
			page = page + 1;
			getData(type, page, limit, title);
		}
		onLoad();
	}

	/**
	 * 当该Activity不可见后又重新显示到前台的动作
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reads type afresh from the intent and loads the current page, so the first load of the
		// screen happens here rather than in onCreate.
		getData(getIntent().getStringExtra("type"), page, limit, title);
	}

	/**
	 * 获取幻灯片图片
	 */
	private void getPicture() {
		// 请求参数
		RequestParams params = new RequestParams();
		params.put("type", "2");
		// 服务器请求
		Client.getInstance().get(this, this.getString(R.string.i_newspicture),
				params, new ProgressJsonHttpResponseHandler(this) {
					@Override
					public void success(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.has("success")
									&& response.getBoolean("success")) {
								slideViewpager = (SlideViewPager) NewsActivity.this
										.findViewById(R.id.slide_viewpager);
								List<Picture> images = new ArrayList<Picture>();
								JSONArray jsonArray = response
										.getJSONArray("Data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonobject = jsonArray
											.getJSONObject(i);
									// Each picture takes the loop index i as its id. Its image
									// address is a fixed server prefix followed by ImgUrl.
									images.add(new Picture(
											i,
											jsonobject.get("Title").toString(),
											"http://smartts.example:8011//"
													+ jsonobject
															.get("ImgUrl"),
											jsonobject.getString("URL"),
											"exitandentry"));
									slideViewpager.setImages(images,
											NewsActivity.this);
								}
								// The pager receives the growing image list inside the loop, and
								// init runs once after all images are added.
								slideViewpager.init();
							} else {
								CustomDialog.showDialog(NewsActivity.this,
										response.getString("msg"), null);
							}
						} catch (Exception e) {
							Log.e("NewsActivity", e.getMessage());
						}
					}
				});
	}
}
