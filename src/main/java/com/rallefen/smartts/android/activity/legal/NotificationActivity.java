/*
 * Shows the static notice page bundled in the app's assets in a WebView under the legal-section
 * title bar.
 */
package com.rallefen.smartts.android.activity.legal;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.HeadBar;

/**
 * 工商通知公告页面(web页面)
 *
 * 文件名：NotificationActivity.java
 */
public class NotificationActivity extends BaseActivity {

    private WebView webnotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_notification);
        //建立标题
        new HeadBar(this, false, R.color.actionbar_legal_bg);
        //获取webview
        webnotification=(WebView) findViewById(R.id.webnotification);
        //获取webview的设置项
        WebSettings webSettings=webnotification.getSettings();
        //如果访问的页面中有img,从网络中加载图片
        webSettings.setBlockNetworkImage(false);
        webnotification.loadUrl("file:///android_asset/notification.html");
    }
}
