/*
 * Shows the current user's notices fetched from the server and lets the user select and delete
 * them. Each load rebuilds two parallel lists and two adapters: a plain view and a delete view
 * with a per-row selection mark. The field flag records which view is active (0 plain, 1 delete)
 * and decides which adapter a reload attaches. Entering delete mode goes through the header's
 * right icon, leaving it through the back key. Each confirmed delete sends one request per
 * selected row, and each success triggers a fresh load.
 */
package com.rallefen.smartts.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity;
import com.rallefen.smartts.android.activity.personalCenter.PersonalNotLoginActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
	private LinearLayout homeLayout;
	private LinearLayout mineLayout;
	private LinearLayout noticeLayout;
	private ListView noticeListView;
	/**
	 * Rows for the plain list, keyed by the names bound in noticeAdapter; rebuilt on every
	 * successful load.
	 */
	private List<Map<String, Object>> noticeListData;
	/**
	 * Rows for the delete view; each also carries notice_delete (the mark icon) and
	 * notice_delete_value ("0" unselected, "1" selected).
	 */
	private List<Map<String, Object>> noticeDeleteListData;
	private SimpleAdapter noticeAdapter;
	private SimpleAdapter noticeDeleteAdapter;
	private LinearLayout noticeDeleteLayout;
	private Button noticeDeleteButton;
	/**
	 * Preferences file named after the account stored under CurrentUser; re-read in onResume so a
	 * login change made in another screen is seen.
	 */
	private SharedPreferences user;
	/**
	 * 0 while the plain list is shown, 1 while the delete view is shown; getData and the item
	 * click handler both branch on it.
	 */
	int flag=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		HeadBar headBar = new HeadBar(NoticeActivity.this, false, R.color.actionbar_bg);// 顶部标题栏
		headBar.setTitle(getResources().getString(R.string.notice_title));// 设置标题栏
		// The inner lookup yields the account name, which then selects that user's own preferences
		// file.
		user = getSharedPreferences(getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("account", null), Context.MODE_PRIVATE);
		headBar.setRightImage(getResources().getDrawable(R.mipmap.exitandentry_historicalrecord_delete));

		noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);
		noticeLayout.setBackgroundColor(getResources().getColor(R.color.selected_main_bottom));
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);// 底部的首页类型布局
		homeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 当点击底部栏的首页类型布局时,加载页面到主页面
				Intent exitAndEntry = new Intent(NoticeActivity.this, MainActivity.class);
				startActivity(exitAndEntry);
			}
		});

		mineLayout = (LinearLayout) findViewById(R.id.personal_center);// 底部的我的类型布局
		mineLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 当点击底部导航栏的我时,未登录跳转到个人中心未登录页面,已登录跳转到个人中心页面
				Intent exitAndEntry = new Intent(NoticeActivity.this, PersonalNotLoginActivity.class);
				// An empty stored account means nobody is logged in, so the intent keeps its
				// not-logged-in target.
				String personal_user = user.getString("account", "");
				if (!personal_user.equals("")) {
					exitAndEntry.setClass(NoticeActivity.this, PersonalCenterActivity.class);
				}
				startActivity(exitAndEntry);

			}
		});
		noticeListView = (ListView) findViewById(R.id.noticeListView);
		noticeListData = new ArrayList<Map<String, Object>>();
		noticeDeleteListData = new ArrayList<Map<String, Object>>();

		noticeDeleteLayout = (LinearLayout) findViewById(R.id.notice_delete_Layout);
		// The header's right icon switches to delete mode by swapping in the delete adapter over
		// the same ListView.
		headBar.setRightImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag=1;
				noticeListView.setAdapter(noticeDeleteAdapter);
				// The delete bar is only revealed when there is at least one notice to select.
				if (noticeDeleteListData.size() > 0) {
					noticeDeleteLayout.setVisibility(View.VISIBLE);
				}

				// The item listener is installed here rather than in onCreate, and the flag check
				// keeps it inert after back returns to the plain view.
				noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (flag==1){
							// Toggles the row between "0" and "1" and swaps its mark icon.
							// Resetting the adapter redraws the rows with the changed map values.
							if (noticeDeleteListData.get(position).get("notice_delete_value").toString() == "0") {
								noticeDeleteListData.get(position).put("notice_delete_value", "1");
								noticeDeleteListData.get(position).put("notice_delete", R.mipmap.exitandentry_historicalrecord_selected);
								noticeListView.setAdapter(noticeDeleteAdapter);
							} else {
								noticeDeleteListData.get(position).put("notice_delete_value", "0");
								noticeDeleteListData.get(position).put("notice_delete", R.mipmap.exitandentry_historicalrecord_noselected);
								noticeListView.setAdapter(noticeDeleteAdapter);
							}
						}
					}
				});
			}

		});
		noticeDeleteButton = (Button) findViewById(R.id.noticeDeleteButton);
		noticeDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty list the confirm dialog is never shown.
				if (noticeDeleteListData.size() > 0) {
					new AlertDialog.Builder(NoticeActivity.this).setMessage(getResources().getString(R.string.notice_text_tip))
							.setNegativeButton("取消", null).setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									int num = 0;
									// Every row marked "1" gets its own delete request, e.g. three
									// selected rows send three requests and trigger up to three
									// reloads.
									for (int i = 0; i < noticeDeleteListData.size(); i++) {
										Map<String, Object> result = noticeDeleteListData.get(i);
										if (result.get("notice_delete_value").toString().equals("1")) {
											getDelete(result.get("notice_Id").toString());
											num = num + 1;
										}
									}
									// The toast appears only when the dialog was confirmed with
									// nothing marked.
									if (num == 0) {
										Toast.makeText(NoticeActivity.this, "请选中要删除的记录！", Toast.LENGTH_LONG).show();
									}
								}
							}).show();
				}
			}
		});
	}

	public void onBackPressed() {
		// In delete mode back only leaves that mode: it hides the delete bar and reloads, which
		// discards all selection marks, and the activity stays open.
		if (flag==1){
			noticeDeleteLayout.setVisibility(View.GONE);
			getData();
			flag=0;
		}else{
		finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		user = getSharedPreferences(getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("account", null), Context.MODE_PRIVATE);
		// Reloading on every resume keeps the list current after returning from other screens.
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		// The notices are looked up by the stored account, sent as the mobile parameter.
		params.put("mobile", user.getString("account", ""));

		Client.getInstance().get(this, getString(R.string.i_noticePush), params, new ProgressJsonHttpResponseHandler(this) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) {

				try {

					if (response.has("success") && response.getBoolean("success")) {

						// Both lists are cleared first so a reload replaces rows instead of
						// appending duplicates.
						noticeListData.clear();
						noticeDeleteListData.clear();
						JSONArray datas = response.getJSONArray("Data");
						for (int i = 0; i < datas.length(); i++) {
							JSONObject dataObj = datas.getJSONObject(i);
							Map<String, Object> map = new HashMap<>();
							map.put("notice_Id", dataObj.get("Id"));
							map.put("notice_img", R.mipmap.notice);
							map.put("notice_label", dataObj.get("RemindType"));
							map.put("notice_date", dataObj.get("SendDate"));
							map.put("notice_content", dataObj.get("SendContent"));
							noticeListData.add(map);

							// The same map object is added to both lists, so these delete keys and
							// later selection changes are also present in the plain list's rows.
							map.put("notice_delete", R.mipmap.exitandentry_historicalrecord_noselected);
							map.put("notice_delete_value", "0");
							noticeDeleteListData.add(map);
						}
						// Both adapters are recreated over the refreshed lists; the delete one
						// binds the two extra keys to the mark views in the same row layout.
						noticeDeleteAdapter = new SimpleAdapter(NoticeActivity.this, noticeDeleteListData, R.layout.activity_notice_list, new String[] {
								"notice_delete", "notice_delete_value", "notice_Id", "notice_img", "notice_label", "notice_date", "notice_content" },
								new int[] { R.id.notice_delete, R.id.notice_delete_value, R.id.notice_Id, R.id.notice_img, R.id.notice_label,
										R.id.notice_date, R.id.notice_content });
						noticeAdapter = new SimpleAdapter(NoticeActivity.this, noticeListData, R.layout.activity_notice_list, new String[] { "notice_Id",
								"notice_img", "notice_label", "notice_date", "notice_content" }, new int[] { R.id.notice_Id, R.id.notice_img,
								R.id.notice_label, R.id.notice_date, R.id.notice_content });
						// The adapter matching the current mode is attached, so a reload during
						// delete mode keeps showing the delete view.
						if (flag==0){
							noticeListView.setAdapter(noticeAdapter);
						}else if (flag==1){
							noticeListView.setAdapter(noticeDeleteAdapter);
						}

					} else {
						// A response without success true shows the server's msg text in a dialog.
						CustomDialog.showDialog(NoticeActivity.this, response.getString("msg"), null);

					}
				} catch (Exception e) {
					Log.e("NoticeActivity", e.getMessage());

				}
			}
		});

	}

	private void getDelete(String id) {
		RequestParams params = new RequestParams();
		params.put("noticeId", id);
		Client.getInstance().get(this, getString(R.string.i_noticeDelete), params, new ProgressJsonHttpResponseHandler(this) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) {

				try {
					if (response.has("success") && response.getBoolean("success")) {
						// After a successful delete the list is fetched again from the server
						// rather than edited locally.
						getData();
					} else {
						CustomDialog.showDialog(NoticeActivity.this, response.getString("msg"), null);
					}
				} catch (Exception e) {
					Log.e("NoticeActivity", e.getMessage());
				}
			}
		});
	}

}
