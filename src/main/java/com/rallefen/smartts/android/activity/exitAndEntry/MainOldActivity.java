/*
 * Builds an older variant of the exit-entry home screen from the same layout as MainActivity, with
 * six tiles wired to plain click listeners and no touch lock between them. Personal history, news,
 * instructions and process open their screens directly. Booking and application first check the
 * per-account preferences and route a signed-out user to LoginActivity, recording the intended
 * screen in ActivityCollector. onResume re-reads the account, so a login done before returning is
 * seen by the next click.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.custom.StatusBar;

/**
 * 
 * Description 出入境和居留MainOldActivity
 */
public class MainOldActivity extends BaseActivity {
	private LinearLayout exitandentryLayout;
	private LinearLayout personalHistory;
	private LinearLayout news;
	private LinearLayout instructions;
	private LinearLayout process;
	private LinearLayout bookOnline;
	private LinearLayout application;
	private LinearLayout appNameTitle;
	/**
	 * Preferences file named after the current account; an empty or absent "account" entry in it
	 * marks a signed-out user.
	 */
	private SharedPreferences user;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exitandentry_main);

		// 获取当前用户preferences
		SharedPreferences setinfo = this.getSharedPreferences(
				"CurrentUser", MODE_PRIVATE);
		String account = setinfo.getString("account", null);
		user = this.getSharedPreferences(account, MODE_PRIVATE);

		StatusBar.setDefaultStatusBar(this, true, R.color.actionbar_exitandentry_bg);
		exitandentryLayout = (LinearLayout) this.findViewById(R.id.exitandentry_layout);
		exitandentryLayout.setAlpha(Float.parseFloat("0.5"));

		//跳转到个人历史记录
		personalHistory = (LinearLayout) this.findViewById(R.id.personal_history);
		personalHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentHistoricalRecord = new Intent(MainOldActivity.this,
						HistoricalRecordActivity.class);
				startActivity(intentHistoricalRecord);
			}
		});
		//跳转到出入境和居留资讯
		news = (LinearLayout)this.findViewById(R.id.news);
		news.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentNews = new Intent(MainOldActivity.this,NewsActivity.class);
				// No type extra is added here, unlike in MainActivity, so NewsActivity reads null
				// for it.
				startActivity(intentNews);
				
			}
		});
		//跳转到入境和居留须知
		instructions = (LinearLayout)this.findViewById(R.id.instructions);
		instructions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentInstructions = new Intent(MainOldActivity.this,InstructionsActivity.class);
				startActivity(intentInstructions);
				
			}
		});
		//跳转到业务办理流程
		process = (LinearLayout)this.findViewById(R.id.process);
		process.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentProcess = new Intent(MainOldActivity.this,ProcessActivity.class);
				startActivity(intentProcess);
				
			}
		});
		//跳转到网上预约
		bookOnline = (LinearLayout)this.findViewById(R.id.bookOnline);
		bookOnline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent exitAndEntry = new Intent(MainOldActivity.this,
						BookTransactActivity.class);
				// Login gate: with no stored account, the intent's class is swapped for
				// LoginActivity and BookTransactActivity is stored as the target in
				// ActivityCollector.
				if (user.getString("account", "").equals("")) {
					ActivityCollector.getInstance();
					ActivityCollector.setActivity(BookTransactActivity.class);
					exitAndEntry.setClass(MainOldActivity.this,
							LoginActivity.class);
				}
				startActivity(exitAndEntry);
			}
		});
		//跳转到申请信息
		application = (LinearLayout)this.findViewById(R.id.application);
		application.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentApplication = new Intent(MainOldActivity.this,
						ApplicationInformationActivity.class);
				// Same gate as the booking tile, with ApplicationInformationActivity stored as the
				// target.
				if (user.getString("account", "").equals("")) {
					ActivityCollector.getInstance();
					ActivityCollector.setActivity(ApplicationInformationActivity.class);
					intentApplication.setClass(MainOldActivity.this,
							LoginActivity.class);
				}
				startActivity(intentApplication);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录后返回时重新读取当前用户
		user = this.getSharedPreferences(getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("account", null), MODE_PRIVATE);
	}
}
