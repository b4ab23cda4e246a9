/*
 * Shows a web page in a WebView with JavaScript enabled, built from a fixed base address plus the
 * html extra. The header colour follows the type extra: "main" selects the main bar colour, any
 * other value the exit-and-entry colour. The header's back button is disabled, and finishing plays
 * a custom top-to-bottom transition.
 */
package com.rallefen.smartts.android.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.custom.HeadBar;

public class SelectPictureActivity extends BaseActivity {
	private WebView pictureHtml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_picture);

		// The type extra must be present; getStringExtra returns null when it is missing and the
		// equals call would throw.
		HeadBar headBar = new HeadBar(SelectPictureActivity.this, false, getIntent().getStringExtra("type").equals("main") ? R.color.actionbar_bg
				: R.color.actionbar_exitandentry_bg);// 顶部标题栏

		headBar.disableBackButton();// 返回按钮失效
		pictureHtml = (WebView) findViewById(R.id.pictureHtml);
		// The page path comes from the html extra, which must be present for the same reason.
		String url = "http://app.example:8011//" + getIntent().getStringExtra("html").toString();
		pictureHtml.getSettings().setJavaScriptEnabled(true);
		pictureHtml.loadUrl(url);

	}

	@Override
	public void finish() {
		super.finish();
		// The transition is applied after super.finish so it replaces the default exit animation.
		overridePendingTransition(R.anim.anim_activity_hidden_top_to_bottom, R.anim.anim_activity_top_to_bottom);// Activity切换时动画
	}
}
