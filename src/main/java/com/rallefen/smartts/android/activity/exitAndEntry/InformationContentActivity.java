/*
 * Shows an exit-and-entry article page in a WebView with JavaScript enabled. The "html" extra is
 * appended to a fixed server base address to form the URL that is loaded. The "kind" extra picks
 * the head bar title: "0" and "3" each have their own string, and any other value uses the
 * instructions title.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.HeadBar;

public class InformationContentActivity extends BaseActivity {
    private WebView infomationHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_information_content);
        HeadBar headBar = new HeadBar(this, false,R.color.actionbar_exitandentry_bg);
        Intent intent = getIntent();
        String html = intent.getStringExtra("html");
        String title = intent.getStringExtra("kind");
        // The "kind" extra must be present, because equals is called on it directly;
        // InstructionsActivity passes "1", which takes the else branch.
        if(title.equals("0")){
            headBar.setTitle(getResources().getString(R.string.exitandentry_culture));
        }else if(title.equals("3")){
            headBar.setTitle(getResources().getString(R.string.news_title));
        }else{
            headBar.setTitle(getResources().getString(R.string.instructions));
        }

        //获取webview
        infomationHtml = (WebView) findViewById(R.id.infomationHtml);
        //拼接路径
        String url = "http://app.example:8011//" + html;
        WebSettings webSettings = infomationHtml.getSettings();
        //开启js支持
        webSettings.setJavaScriptEnabled(true);
        //加载网络资源
        infomationHtml.loadUrl(url);
    }
}
