/*
 * Shows the business process screen with four step panels; a click on a panel gives it the pressed
 * background and opens a screen. The registration and application form panels first check the
 * per-account preferences and send a signed-out user to LoginActivity, storing the intended screen
 * in ActivityCollector. The instructions and detailed process panels open their screens directly.
 * onResume reloads the account and resets every panel to its normal background, which clears the
 * pressed look when the user returns.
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
import com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity;
import com.rallefen.smartts.android.custom.HeadBar;

/**
 * 
 * Description 出入境和居留ProcessActivity
 */
public class ProcessActivity extends BaseActivity {
	/**
	 * Per-account preferences; an empty or absent "account" entry means no one is signed in.
	 */
	private SharedPreferences user;
	private LinearLayout toregisteredLinearLayout;
	private LinearLayout toformLinearLayout;
	private LinearLayout toappointmentLinearLayout;
	private LinearLayout toinstructionsLinearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exitandentry_process);

		HeadBar headBar = new HeadBar(this, false,
				R.color.actionbar_exitandentry_bg);
		headBar.setTitle(getResources().getString(R.string.process));
		
		// 获取当前用户preferences
		SharedPreferences setinfo = this.getSharedPreferences(
				"CurrentUser", MODE_PRIVATE);
		String account = setinfo.getString("account", null);
		user = this.getSharedPreferences(account, MODE_PRIVATE);

		// 办事流程可以点击
		toregisteredLinearLayout = (LinearLayout) this
				.findViewById(R.id.exitandentry_process_registered);
		toregisteredLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The pressed background is set before navigating and stays until onResume resets
				// it.
				toregisteredLinearLayout.setBackgroundResource(R.mipmap.exitandentry_process_backgroundclick);
				Intent  intentregistered = new Intent(ProcessActivity.this,PersonalCenterActivity.class);
				// 判断用户是否登入，没登入则登入
				if (user.getString("account", "").equals("")) {
					ActivityCollector.getInstance();
					ActivityCollector.setActivity(PersonalCenterActivity.class);
					intentregistered.setClass(ProcessActivity.this, LoginActivity.class);
				}
				startActivity(intentregistered);
			}
		});
		// 填写申请表单
		toformLinearLayout = (LinearLayout) this
				.findViewById(R.id.exitandentry_process_toform);
		toformLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toformLinearLayout.setBackgroundResource(R.mipmap.exitandentry_process_backgroundclick);
				Intent exitAndEntry = new Intent(ProcessActivity.this,
						ApplyForInformationActivity.class);
				// 判断用户是否登入，没登入则登入
				if (user.getString("account", "").equals("")) {
					ActivityCollector.getInstance();
					ActivityCollector.setActivity(ApplyForInformationActivity.class);
					exitAndEntry.setClass(ProcessActivity.this,
							LoginActivity.class);
				}
				startActivity(exitAndEntry);
			}
		});

		// 到款须知
		toinstructionsLinearLayout = (LinearLayout) this
				.findViewById(R.id.exitandentry_process_toinstructions);
		toinstructionsLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				toinstructionsLinearLayout.setBackgroundResource(R.mipmap.exitandentry_process_backgroundclick);
				Intent intenttoinstructions = new Intent(ProcessActivity.this,
						InstructionsActivity.class);
				startActivity(intenttoinstructions);

			}
		});

		// 业务办理流程
		toappointmentLinearLayout = (LinearLayout) this
				.findViewById(R.id.exitandentry_process_toappointment);
		toappointmentLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toappointmentLinearLayout.setBackgroundResource(R.mipmap.exitandentry_process_backgroundclick);
				Intent intenttoform = new Intent(ProcessActivity.this, ProcessDetailedActivity.class);
				startActivity(intenttoform);

			}
		});
	}
	/**
	 * 当该Activity不可见后又重新显示到前台的动作
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the account here lets a login made in LoginActivity take effect on the next
		// click.
		user = this.getSharedPreferences(getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("account", null), MODE_PRIVATE);
	    toregisteredLinearLayout = (LinearLayout) this
				.findViewById(R.id.exitandentry_process_registered);
	    toformLinearLayout = (LinearLayout) this
				.findViewById(R.id.exitandentry_process_toform);
	    toinstructionsLinearLayout.setBackgroundResource(R.mipmap.exitandentry_process_backgroundclick);
	    toappointmentLinearLayout = (LinearLayout) this
				.findViewById(R.id.exitandentry_process_toappointment);
	    // All four panels end with the normal background, undoing any pressed state a click left;
	    // this also runs on the first display right after onCreate.
	    toregisteredLinearLayout.setBackgroundResource(R.mipmap.exitandentry_process_background);
	    toformLinearLayout.setBackgroundResource(R.mipmap.exitandentry_process_background);
	    toinstructionsLinearLayout.setBackgroundResource(R.mipmap.exitandentry_process_background);
	    toappointmentLinearLayout.setBackgroundResource(R.mipmap.exitandentry_process_background);

	}
}
