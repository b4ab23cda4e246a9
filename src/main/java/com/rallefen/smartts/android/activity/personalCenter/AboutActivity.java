/*
 * Shows the about page: a title bar in the main bar color and a text view that prefixes the
 * version name returned by AppUpdate's getLocalVersionName with a fixed label.
 */
package com.rallefen.smartts.android.activity.personalCenter;

import android.os.Bundle;
import android.widget.TextView;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.util.AppUpdate;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		HeadBar headBar = new HeadBar(this, false, R.color.actionbar_bg);
		headBar.setTitle(getResources().getString(R.string.personal_about));
		TextView version = (TextView) findViewById(R.id.about_version);
		version.setText("当前版本" + AppUpdate.getInstance().getLocalVersionName(this));
	}
}
