/*
 * Shows one law entry: the value passed in the html extra is sent as the id parameter, and a
 * successful response fills a title text view and renders the Content HTML in a WebView. A false
 * or absent success flag shows the server message in a dialog.
 */
package com.rallefen.smartts.android.activity.legal;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 法律条目内容：extra html 为条目的Id
 */
public class LawContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_law_content);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_legal_bg);
        headBar.setTitle(getResources().getString(R.string.legal_law_content));

        RequestParams params = new RequestParams();
        params.put("id", getIntent().getStringExtra("html"));
        // The request starts as soon as the page is created, so each creation fetches the entry
        // again.
        Client.getInstance().get(this, getString(R.string.i_law_content), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        // Content is rendered as HTML with a null base URL, so relative links and
                        // images inside it have no base to resolve against.
                        JSONObject data = response.getJSONObject("Data");
                        ((TextView) findViewById(R.id.lawTitle)).setText(data.getString("Title"));
                        ((WebView) findViewById(R.id.lawContent)).loadDataWithBaseURL(null, data.getString("Content"), "text/html", "utf-8", null);
                    } else {
                        CustomDialog.showDialog(LawContentActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the title and content stay empty.
                    Log.e("LawContentActivity", e.getMessage());
                }
            }
        });
    }
}
