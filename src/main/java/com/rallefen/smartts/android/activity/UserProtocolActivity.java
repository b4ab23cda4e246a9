/*
 * Shows the user protocol in a WebView, loaded from an HTML file in the app's assets under a
 * header titled with the protocol string.
 */
package com.rallefen.smartts.android.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.custom.HeadBar;

public class UserProtocolActivity extends BaseActivity {
	private WebView webInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_userprotocol);
		HeadBar headBar = new HeadBar(UserProtocolActivity.this, false, R.color.actionbar_exitandentry_bg);
		headBar.setTitle(getResources().getString(R.string.register_userprotocol));
		webInfo = (WebView) findViewById(R.id.webInfo);
		//设置属性
		WebSettings webSettings = webInfo.getSettings();
		// Passing false lets the WebView load images from the network.
		webSettings.setBlockNetworkImage(false);
		//加载本地html文件
		webInfo.loadUrl("file:///android_asset/UserProtocol.html");

	}

}
