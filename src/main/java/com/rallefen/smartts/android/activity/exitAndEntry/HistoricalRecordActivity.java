/*
 * Shows a signed-in user's history of applications and reservations in two lists fetched from one
 * server endpoint, and lets the user mark entries and delete them. getData loads both lists for
 * normal viewing. Tapping the header's right image enters a delete mode (flag 1): getDeleteData
 * reloads the lists with an unselected icon on each row, and a tap toggles a row's "value" between
 * 0 and 1 instead of opening details. The delete button sends one delete request per marked row,
 * removes those rows locally and leaves delete mode. Both list fields are replaced on every load,
 * and the click handlers index whichever list was built last.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.LoginActivity;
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

//历史记录
public class HistoricalRecordActivity extends BaseActivity {
    /**
     * Application rows keyed "Id", "CreateTime", "applyType", "value" (0 or 1, the delete mark)
     * and "select" (the icon bound into the row); filled in the network callback.
     */
    private List<Map<String, Object>> applyList;
    /**
     * Reservation rows use a lowercase "id", plus "createDateTime" already prefixed for display,
     * and the same "value"/"select" pair.
     */
    private List<Map<String, Object>> reservationList;
    private SimpleAdapter applyAdapter;
    private SimpleAdapter reservationAdapter;
    private ListView applyListView;
    private ListView reservationListView;
    /**
     * Preferences file named after the account stored in the "CurrentUser" preferences; its "id"
     * entry is sent with each history load.
     */
    private SharedPreferences user;
    /**
     * Container of the delete button, visible only while in delete mode.
     */
    private LinearLayout deleteButton;
    private Button deleteHistoryButton;
    /**
     * 1 while in delete mode, 0 otherwise; set by the header image, cleared by the delete button
     * and by back.
     */
    int flag;
    /**
     * Set to 1 when a reservation delete response reports failure; nothing here resets it, and
     * while it is 1 the success toast is skipped.
     */
    int deleteFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_historicalrecord);
        HeadBar headBar = new HeadBar(HistoricalRecordActivity.this, false, R.color.actionbar_exitandentry_bg);
        // The right image is the control that switches the screen into delete mode.
        headBar.setRightImage(getResources().getDrawable(R.mipmap.exitandentry_historicalrecord_delete));
        headBar.setTitle(getResources().getString(R.string.historicalrecord));
        applyListView = (ListView) findViewById(R.id.historicalrecordlist);
        reservationListView = (ListView) findViewById(R.id.historicalrecordbespeak);
        deleteButton = (LinearLayout) findViewById(R.id.historicalrecord_delete_button);


        // The current account name picks which per-user preferences file the rest of the screen
        // reads.
        SharedPreferences currentUser = getSharedPreferences("CurrentUser", MODE_PRIVATE);
        user = getSharedPreferences(currentUser.getString("account", null), MODE_PRIVATE);

        // With no "account" stored for that user, the login screen is started and this class is
        // handed to ActivityCollector.setActivity; otherwise history is loaded at once.
        if (!(user.contains("account")) && user.getString("account", "").equals("")) {
            Intent intent = new Intent();
            intent.setClass(HistoricalRecordActivity.this, LoginActivity.class);
            ActivityCollector.getInstance();
            ActivityCollector.setActivity(HistoricalRecordActivity.class);
            startActivity(intent);
        } else {
            getData();
        }

        //点击查看申请单
        applyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //删除状态
                if (flag == 1) {
                    // The stored 0 and 1 are autoboxed through Integer.valueOf, whose cache
                    // returns the same object for small values, so this reference comparison
                    // matches a row marked 0.
                    if (applyList.get(position).get("value") == Integer.valueOf(0)) {
                        applyList.get(position).put("select", R.mipmap.exitandentry_historicalrecord_selected);
                        applyList.get(position).put("value", 1);
                        // Setting the adapter again rebinds every visible row, so the changed icon
                        // is drawn.
                        applyListView.setAdapter(applyAdapter);
                    } else {
                        applyList.get(position).put("select", R.mipmap.exitandentry_historicalrecord_noselected);
                        applyList.get(position).put("value", 0);
                        applyListView.setAdapter(applyAdapter);
                    }

                    //非删除状态
                } else {
                    // Outside delete mode a tap opens the detail screen, passing the row's "Id" as
                    // a string extra.
                    Intent intent = new Intent(HistoricalRecordActivity.this, HistoricalRecordContentActivity.class);
                    intent.putExtra("Id", applyList.get(position).get("Id").toString());
                    startActivity(intent);
                }
            }
        });

        //点击显示“删除”按钮,选择历史访问记录
        headBar.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering delete mode reloads both lists from the server so each row gets an
                // unselected icon; any earlier marks are dropped.
                flag = 1;

                //重新获取数据显示选中或未选图标
                getDeleteData();

                deleteButton.setVisibility(View.VISIBLE);

                //选择预约记录
                reservationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows toggle only in delete mode; the listener stays after it ends.
                        if (flag != 1) {
                            return;
                        }
                        // Same toggle as for applications: a row marked 0 becomes 1 with the
                        // selected icon, any other value goes back to 0 with the unselected icon.
                        if (reservationList.get(position).get("value") == Integer.valueOf(0)) {
                            reservationList.get(position).put("select", R.mipmap.exitandentry_historicalrecord_selected);
                            reservationList.get(position).put("value", 1);
                            reservationListView.setAdapter(reservationAdapter);
                        } else {
                            reservationList.get(position).put("select", R.mipmap.exitandentry_historicalrecord_noselected);
                            reservationList.get(position).put("value", 0);
                            reservationListView.setAdapter(reservationAdapter);
                        }
                    }
                });
            }
        });

        //删除选中的历史记录
        deleteHistoryButton = (Button) findViewById(R.id.historicalrecord_delete_history_button);
        deleteHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removing at i shifts later rows down, so i-- re-checks the same index; marks
                // [1,1,0] delete rows 0 and 1 in turn and leave the third row alone at index 0.
                for (int i = 0; i < applyList.size(); i++) {
                    if (applyList.get(i).get("value") == Integer.valueOf(1)) {
                        // Each request is sent on its own and the row is removed right away,
                        // whatever the server answers; a failure only shows a dialog.
                        deleteApply(applyList.get(i).get("Id").toString());
                        applyList.remove(i);
                        i--;
                    }
                }

                for (int i = 0; i < reservationList.size(); i++) {
                    if (reservationList.get(i).get("value") == Integer.valueOf(1)) {
                        // Reservations are deleted by their lowercase "id" key, unlike
                        // applications.
                        deleteReservation(reservationList.get(i).get("id").toString());
                        reservationList.remove(i);
                        i--;
                    }
                }

                // The success toast is shown unless a reservation delete has reported failure
                // through deleteFlag.
                if (deleteFlag != 1) {
                    Toast.makeText(HistoricalRecordActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
                }

                // Leaving delete mode keeps the current maps: the remaining rows are all marked 0
                // but still carry the unselected icon until the next load.
                flag = 0;
                deleteButton.setVisibility(View.INVISIBLE);
                // Reattaching both adapters redraws the lists without the removed rows.
                applyListView.setAdapter(applyAdapter);
                reservationListView.setAdapter(reservationAdapter);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // In delete mode, back leaves that mode instead of closing: the button is hidden and
        // getData reloads the rows without icons, dropping any marks.
        if (flag == 1) {
            deleteButton.setVisibility(View.INVISIBLE);
            getData();
            flag = 0;
        } else {
            finish();
        }
    }


    /**
     * Loads both histories for normal viewing. Both lists are replaced with empty ones straight
     * away, and the adapters keep showing the old lists until the response rebuilds them. The
     * response is expected to hold "success", then "Data" with "applyList" and "reservationList"
     * arrays; on failure its "msg" is shown in a dialog.
     */
    private void getData() {
        applyList = new ArrayList<Map<String, Object>>();
        reservationList = new ArrayList<Map<String, Object>>();

        /* 获取申请单、预约信息 */

        RequestParams params = new RequestParams();
        // The user's stored "id" selects whose history is fetched; an empty string is the fallback
        // when none is stored.
        params.put("id", user.getString("id", ""));
        Client.getInstance().get(this, getString(R.string.i_historicalrecord), params,
                new ProgressJsonHttpResponseHandler(this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // 判断回执结果
                            if (response.has("success") && response.getBoolean("success")) {
                                JSONObject Data = response.getJSONObject("Data");
                                JSONArray applyResult = Data.getJSONArray("applyList");
                                JSONArray reservationResult = Data.getJSONArray("reservationList");

                                //申请单信息
                                if (applyResult.length() > 0) {
                                    for (int i = 0; i < applyResult.length(); i++) {
                                        JSONObject info = applyResult.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("Id", info.get("Id"));
                                        map.put("CreateTime", info.get("CreateTime"));
                                        map.put("applyType", info.get("applyType"));
                                        // Every row starts unmarked, and "select" holds an empty
                                        // string, so normal mode binds no selection drawable id.
                                        map.put("value", 0);
                                        map.put("select", "");
                                        applyList.add(map);
                                    }
                                }

                                //预约
                                if (reservationResult.length() > 0) {
                                    for (int i = 0; i < reservationResult.length(); i++) {
                                        JSONObject info = reservationResult.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("id", info.get("id"));
                                        // The reservation label is joined to the date before
                                        // binding, so both show as one text.
                                        map.put("createDateTime", "预约  " + info.get("createDateTime"));
                                        map.put("value", 0);
                                        map.put("select", "");
                                        reservationList.add(map);
                                    }
                                }

                                /* 申请单列表 */
                                applyAdapter = new SimpleAdapter(HistoricalRecordActivity.this, applyList, R.layout.activity_exitandentry_historicalrecord_list,
                                        new String[]{"Id", "value", "applyType", "select"},
                                        new int[]{R.id.historicalrecord_id, R.id.historicalrecord_value, R.id.historicalrecord_title, R.id.historicalrecord_delete}) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        // Returns the row that SimpleAdapter built; its layout
                                        // params are read and set back unchanged.
                                        View view = super.getView(position, convertView, parent);
                                        ViewGroup.LayoutParams params = view.getLayoutParams();
                                        view.setLayoutParams(params);
                                        return view;
                                    }
                                };
                                // The list view gets a new adapter over the freshly built list, so
                                // row positions in the click handlers match applyList again.
                                applyListView.setAdapter(applyAdapter);

                                /* 预约列表 */
                                reservationAdapter = new SimpleAdapter(HistoricalRecordActivity.this, reservationList, R.layout.activity_exitandentry_historicalrecord_bespeak,
                                        new String[]{"id", "createDateTime", "value", "select"},
                                        new int[]{R.id.historicalrecord_bespeakid, R.id.historicalrecord_date, R.id.historicalrecord_bespeakvalue, R.id.historicalrecord_bespeak_delete}) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        ViewGroup.LayoutParams params = view.getLayoutParams();
                                        view.setLayoutParams(params);
                                        return view;
                                    }
                                };
                                reservationListView.setAdapter(reservationAdapter);


                            } else {
                                CustomDialog.showDialog(HistoricalRecordActivity.this, response.getString("msg"), null);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

    }

    /**
     * Same request and parsing as getData, except that each row's "select" starts as the
     * unselected drawable id so the delete-mode icons show. Keys and layouts must stay in step
     * with getData, because the click and delete handlers read the same keys.
     */
    private void getDeleteData() {
        applyList = new ArrayList<Map<String, Object>>();
        reservationList = new ArrayList<Map<String, Object>>();

        /* 获取申请单、预约信息 */

        RequestParams params = new RequestParams();
        params.put("id", user.getString("id", ""));
        Client.getInstance().get(this, getString(R.string.i_historicalrecord), params,
                new ProgressJsonHttpResponseHandler(this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // 判断回执结果
                            if (response.has("success") && response.getBoolean("success")) {
                                JSONObject Data = response.getJSONObject("Data");
                                JSONArray applyResult = Data.getJSONArray("applyList");
                                JSONArray reservationResult = Data.getJSONArray("reservationList");

                                //申请单信息
                                if (applyResult.length() > 0) {
                                    for (int i = 0; i < applyResult.length(); i++) {
                                        JSONObject info = applyResult.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("Id", info.get("Id"));
                                        map.put("CreateTime", info.get("CreateTime"));
                                        map.put("applyType", info.get("applyType"));
                                        map.put("value", 0);
                                        // The drawable id is boxed as an Integer; the click
                                        // handlers swap it for the selected drawable and back.
                                        map.put("select", R.mipmap.exitandentry_historicalrecord_noselected);
                                        applyList.add(map);
                                    }
                                }

                                //预约
                                if (reservationResult.length() > 0) {
                                    for (int i = 0; i < reservationResult.length(); i++) {
                                        JSONObject info = reservationResult.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("id", info.get("id"));
                                        map.put("createDateTime", "预约  " + info.get("createDateTime"));
                                        map.put("value", 0);
                                        // Reservation rows get the same unselected icon, so both
                                        // lists can be marked in one delete pass.
                                        map.put("select", R.mipmap.exitandentry_historicalrecord_noselected);
                                        reservationList.add(map);
                                    }
                                }


                                /* 申请单列表 */
                                applyAdapter = new SimpleAdapter(HistoricalRecordActivity.this, applyList, R.layout.activity_exitandentry_historicalrecord_list,
                                        new String[]{"Id", "value", "applyType", "select"},
                                        new int[]{R.id.historicalrecord_id, R.id.historicalrecord_value, R.id.historicalrecord_title, R.id.historicalrecord_delete}) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        ViewGroup.LayoutParams params = view.getLayoutParams();
                                        view.setLayoutParams(params);
                                        return view;
                                    }
                                };
                                applyListView.setAdapter(applyAdapter);

                                /* 预约列表 */
                                reservationAdapter = new SimpleAdapter(HistoricalRecordActivity.this, reservationList, R.layout.activity_exitandentry_historicalrecord_bespeak,
                                        new String[]{"id", "createDateTime", "value", "select"},
                                        new int[]{R.id.historicalrecord_bespeakid, R.id.historicalrecord_date, R.id.historicalrecord_bespeakvalue, R.id.historicalrecord_bespeak_delete}) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        ViewGroup.LayoutParams params = view.getLayoutParams();
                                        view.setLayoutParams(params);
                                        return view;
                                    }
                                };
                                reservationListView.setAdapter(reservationAdapter);


                            } else {
                                CustomDialog.showDialog(HistoricalRecordActivity.this, response.getString("msg"), null);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

    }


    /**
     * Sends one delete request for an application id; the caller has already removed the row
     * locally, so a failed response only shows the server's "msg".
     */
    private void deleteApply(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        Client.getInstance().get(this, getString(R.string.i_history_delete_apply), params,
                new ProgressJsonHttpResponseHandler(this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // 删除失败时提示
                            if (!response.has("success") || !response.getBoolean("success")) {
                                CustomDialog.showDialog(HistoricalRecordActivity.this, response.getString("msg"), null);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Works like deleteApply for a reservation id, but a failed response also sets deleteFlag, so
     * later passes of the delete button skip the success toast.
     */
    private void deleteReservation(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        Client.getInstance().get(this, getString(R.string.i_history_delete_reservation), params,
                new ProgressJsonHttpResponseHandler(this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // 删除失败时标记并提示
                            if (!response.has("success") || !response.getBoolean("success")) {
                                deleteFlag = 1;
                                CustomDialog.showDialog(HistoricalRecordActivity.this, response.getString("msg"), null);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
