/*
 * Wraps the async JSON handler so each request shows a modal loading dialog from start to finish
 * and hands successful JSON object responses to the abstract success method. Failures are only
 * logged, so callers see nothing on failure unless they override onFailure.
 */
package com.rallefen.smartts.android.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 请求期间显示进度框的JSON响应处理，成功时调用success
 */
public abstract class ProgressJsonHttpResponseHandler extends JsonHttpResponseHandler {
    private Context context;
    private ProgressDialog progressDialog;

    public ProgressJsonHttpResponseHandler(Context context) {
        this.context = context;
    }

    public abstract void success(int statusCode, Header[] headers, JSONObject response);

    @Override
    public void onStart() {
        // Skipped when the context is not an Activity or the activity is finishing, so no dialog
        // is attached to a window being torn down; progressDialog then stays null.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, "加载中...");
        }
    }

    @Override
    public void onFinish() {
        // Runs after success and after failure, so the dialog closes either way.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Only JSON object responses reach success; other response shapes go to library callbacks
        // not overridden here.
        success(statusCode, headers, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.e("HttpResponse", String.valueOf(throwable));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e("HttpResponse", String.valueOf(throwable));
    }
}
