/*
 * Shows the page named by the "html" extra in a WebView under the foreign-language title, with
 * JavaScript turned on before the page loads.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.HeadBar;

public class LanguageContentActivity extends BaseActivity {

    private WebView infomationHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_information_content);

        /** 頭部工具條 **/
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        Intent intent = getIntent();
        String html = intent.getStringExtra("html");
        headBar.setTitle(getResources().getString(R.string.tools_language));

        infomationHtml = (WebView) findViewById(R.id.infomationHtml);
        infomationHtml.getSettings().setJavaScriptEnabled(true);
        // The URL is loaded as given. LanguageActivity passes bundled asset pages, and the
        // JavaScript setting above applies to whatever page arrives.
        infomationHtml.loadUrl(html);
    }
}
