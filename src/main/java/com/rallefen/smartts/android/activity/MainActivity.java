/*
 * Home screen showing a sliding banner of advertised pictures, module entries for exit-and-entry
 * and legal content, and tabs for notices and the personal center. onCreate starts an update
 * check, wires the listeners and loads the banner. onResume reloads the current user's preferences
 * every time, so a login on another screen takes effect, and fetches the unread notification count
 * for a logged-in user. The tab handlers read the user field, which onResume sets after onCreate
 * and before the user can tap.
 */
package com.rallefen.smartts.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity;
import com.rallefen.smartts.android.activity.personalCenter.PersonalNotLoginActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.SlideViewPager;
import com.rallefen.smartts.android.custom.model.Picture;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;
import com.rallefen.smartts.android.util.AppUpdate;
import com.rallefen.smartts.android.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private SharedPreferences user;

    private LinearLayout homeLayout;
    private LinearLayout noticeLayout;
    private LinearLayout mineLayout;
    private LinearLayout modules;
    private LinearLayout exitAndEntryLayout;
    private LinearLayout law;

    private SlideViewPager slideViewpager;

    /**
     * View id of the module being pressed, or 0 when none. Both module touch listeners share it,
     * so only one module responds at a time.
     */
    private int currentId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppUpdate.getInstance().checkUpdate(this, 0);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_bg);
        headBar.setTitle(this.getResources().getString(R.string.app_name));
        headBar.disableBackButton();
        modules = (LinearLayout) this.findViewById(R.id.modules);
        getPicture();
        exitAndEntryLayout = (LinearLayout) this.findViewById(R.id.main_exitandentry);
        exitAndEntryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent exitAndEntry = new Intent(MainActivity.this, com.rallefen.smartts.android.activity.exitAndEntry.MainActivity.class);
                startActivity(exitAndEntry);
            }
        });
        exitAndEntryLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // While another module is held, returning true consumes this touch so it never
                // becomes a click.
                if (currentId != 0 && currentId != view.getId()) {
                    return true;
                }
                // ACTION_DOWN claims the module and locks the others through
                // UIUtil.preventMultiClick. UP or CANCEL releases them, so a cancelled gesture
                // does not leave the modules locked.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        currentId = view.getId();
                        UIUtil.preventMultiClick(modules, view);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        currentId = 0;
                        UIUtil.resume(modules);
                        break;
                }
                // Returning false leaves the event unconsumed, so the normal click listener still
                // fires.
                return false;
            }
        });
        law = (LinearLayout) this.findViewById(R.id.main_law);
        law.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ledgal = new Intent(MainActivity.this, com.rallefen.smartts.android.activity.legal.MainActivity.class);
                startActivity(ledgal);
            }
        });

        // Same locking as the exit-and-entry module, sharing currentId so that pressing one blocks
        // the other.
        law.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (currentId != 0 && currentId != view.getId()) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        currentId = view.getId();
                        UIUtil.preventMultiClick(modules, view);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        currentId = 0;
                        UIUtil.resume(modules);
                        break;
                }
                return false;
            }
        });
        homeLayout = (LinearLayout) this.findViewById(R.id.homeLayout);
        // Marks the home tab as the selected one.
        homeLayout.setBackgroundColor(this.getResources().getColor(R.color.selected_main_bottom));
        mineLayout = (LinearLayout) this.findViewById(R.id.personal_center);
        mineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent exitAndEntry = new Intent(MainActivity.this, PersonalNotLoginActivity.class);
                // An empty or missing "account" means not logged in, so the not-logged-in screen
                // stays the default.
                if (!user.getString("account", "").equals("")) {
                    exitAndEntry.setClass(MainActivity.this, PersonalCenterActivity.class);
                }
                startActivity(exitAndEntry);
            }
        });
        noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent exitAndEntry = new Intent(MainActivity.this, NoticeActivity.class);
                if (user.getString("account", "").equals("")) {
                    // Stores NoticeActivity as the destination; after a successful login,
                    // LoginActivity's executeIntent opens it and clears it.
                    ActivityCollector.getInstance().setActivity(NoticeActivity.class);
                    exitAndEntry.setClass(MainActivity.this, LoginActivity.class);
                }
                startActivity(exitAndEntry);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes every tracked activity and empties the collector, rather than only leaving this
        // screen.
        ActivityCollector.getInstance().finishAllActivities();
    }

    private void getPicture() {
        Client.getInstance().get(this, this.getString(R.string.i_adervitisepicture), null, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        slideViewpager = (SlideViewPager) MainActivity.this.findViewById(R.id.main_viewpager);
                        List<Picture> images = new ArrayList<Picture>();
                        // Each entry needs "ImgUrl" and "URL"; a missing key throws an exception,
                        // which is only logged.
                        JSONArray datas = response.getJSONArray("Data");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject dataObj = datas.getJSONObject(i);
                            // The image address is the fixed server prefix plus "ImgUrl". The
                            // "URL" value and the index i are passed to Picture.
                            images.add(new Picture(i, "", "http://smartts.example:8011//" + dataObj.get("ImgUrl"), dataObj.getString("URL"), "main"));
                            // setImages runs once per entry with the growing list, so after the
                            // loop the pager holds every entry; init then runs once, even for an
                            // empty array.
                            slideViewpager.setImages(images, MainActivity.this);
                        }
                        slideViewpager.init();
                    } else {
                        CustomDialog.showDialog(MainActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences currentUser = this.getSharedPreferences("CurrentUser", 0);
        // Reloaded on each resume because the account in "CurrentUser" changes after a login on
        // another screen.
        user = this.getSharedPreferences(currentUser.getString("account", null), 0);
        if (!user.getString("account", "").equals("")) {
            getNotifications();
        }
    }

    private void getNotifications() {
        RequestParams params = new RequestParams();
        params.put("mobile", user.getString("account", ""));
        Client.getInstance().get(this, this.getString(R.string.i_get_notifications), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        // "Data" holds the unread count; only a positive count is shown on the
                        // badge.
                        int notificationsCount = response.getInt("Data");
                        TextView notifications = (TextView) MainActivity.this.findViewById(R.id.notifications);
                        if (notificationsCount > 0) {
                            notifications.setText(String.valueOf(notificationsCount));
                            notifications.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE hides the badge but keeps its space, so the tab layout
                            // does not shift.
                            notifications.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        CustomDialog.showDialog(MainActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", e.getMessage());
                }
            }
        });
    }
}
