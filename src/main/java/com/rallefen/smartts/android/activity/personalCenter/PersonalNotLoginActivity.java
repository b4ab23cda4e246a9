/*
 * "My" tab shown to signed-out users: the bottom bar highlights this tab, the home tab opens the
 * main page, and both the login button and the notice tab open the login page. The notice tab
 * first records NoticeActivity in ActivityCollector as the target for after login, whereas the
 * login button leaves it unset.
 */
package com.rallefen.smartts.android.activity.personalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.activity.MainActivity;
import com.rallefen.smartts.android.activity.NoticeActivity;
import com.rallefen.smartts.android.custom.HeadBar;

/**
 * 未登录时的“我的”页面：登录后进入个人中心
 */
public class PersonalNotLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalnotlogin);
		HeadBar headBar = new HeadBar(this, false, R.color.actionbar_bg);
		headBar.setTitle(getResources().getString(R.string.personalcenter));
		// This page is a tab root, so the back arrow is hidden.
		headBar.disableBackButton();

		// 不设置登录后的目标页面，登录页据此跳转到个人中心
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonalNotLoginActivity.this, LoginActivity.class));
			}
		});

		LinearLayout mineLayout = (LinearLayout) findViewById(R.id.personal_center);
		// Marks this tab as the selected one in the bottom bar.
		mineLayout.setBackgroundColor(getResources().getColor(R.color.selected_main_bottom));
		findViewById(R.id.homeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonalNotLoginActivity.this, MainActivity.class));
			}
		});
		findViewById(R.id.noticeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded before the login page is started, so the target is in place when that
				// page opens.
				ActivityCollector.setActivity(NoticeActivity.class);
				startActivity(new Intent(PersonalNotLoginActivity.this, LoginActivity.class));
			}
		});
	}
}
