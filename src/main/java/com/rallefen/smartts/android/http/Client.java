/*
 * Sends HTTP GET and POST requests through one shared AsyncHttpClient, first checking for an
 * active network and showing a toast instead of sending when there is none. Before each request it
 * reads the current account name from the "CurrentUser" preferences, opens that account's
 * preferences file, and resets the Authorization header to the stored token. Relative paths are
 * prefixed with baseUrl, except in getRequest, which uses the url unchanged. Headers live on the
 * shared client, so each call's header setup also applies to any later request that client sends
 * until the next reset.
 */
package com.rallefen.smartts.android.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.SmartTsApplication;

import org.apache.http.HttpEntity;

public class Client {

	/**
	 * Joined to relative paths by plain concatenation in convertToAbsoluteUrl; AppUpdate also uses
	 * it to build the APK download address.
	 */
	public static final String baseUrl = "http://api.example:8011//";

	/**
	 * Created eagerly when the class loads, so SmartTsApplication.getContext() must already return
	 * a usable context by the first use of Client.
	 */
	private static Client instance = new Client();

	private AsyncHttpClient asyncHttpClient;
	/**
	 * Used instead of the caller's context to open the per-account preferences file that holds the
	 * token.
	 */
	private Context applicationContext;

	private Client() {
		asyncHttpClient = new AsyncHttpClient();
		applicationContext = SmartTsApplication.getContext();
	}

	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static Client getInstance() {
		return instance;
	}

	/**
	 * 执行Get请求
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// With no network the request is never sent, so responseHandler gets no callback at all.
		if (!isNetworkAvailable(context)) {
			Toast.makeText(context, context.getString(R.string.network_unavailable),Toast.LENGTH_LONG).show();
		} else {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("CurrentUser",
							Context.MODE_PRIVATE);
			// The account name becomes the preferences file name below; if none is stored, null is
			// passed on unchanged.
			String curUser = sharedPreferences.getString("account", null);
			SharedPreferences sp = applicationContext
					.getSharedPreferences(curUser, 0);
			// Removing the header first keeps a token from an earlier call or account off this
			// request; an empty or missing token leaves the request without Authorization.
			asyncHttpClient.removeHeader("Authorization");
			if (sp.getString("token", "").length() > 0) {
				asyncHttpClient.addHeader("Authorization",
						sp.getString("token", ""));
			}
			// For example, url "user/info" is sent to baseUrl + "user/info".
			asyncHttpClient.get(convertToAbsoluteUrl(url), params,
					responseHandler);
		}
	}
	
	/**
	 * 执行Get请求
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void getRequest(Context mContext, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (!isNetworkAvailable(mContext)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.network_unavailable),
					Toast.LENGTH_LONG).show();
		} else {
			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences("CurrentUser",
							Context.MODE_PRIVATE);
			String curUser = sharedPreferences.getString("account", null);
			SharedPreferences sp = applicationContext
					.getSharedPreferences(curUser, 0);
			asyncHttpClient.removeHeader("Authorization");
			if (sp.getString("token", "").length() > 0) {
				asyncHttpClient.addHeader("Authorization",
						sp.getString("token", ""));
			}
			// Unlike get, the url is passed as given, so callers must supply an absolute address.
			asyncHttpClient.get(mContext, url, params, responseHandler);
		}
	}

	/**
	 * 执行post请求
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void post(Context context, String url, HttpEntity params,
			AsyncHttpResponseHandler responseHandler) {
		if (!isNetworkAvailable(context)) {
			Toast.makeText(context,
					context.getString(R.string.network_unavailable),
					Toast.LENGTH_LONG).show();
		} else {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("CurrentUser",
							Context.MODE_PRIVATE);
			String curUser = sharedPreferences.getString("account", null);
			SharedPreferences sp = applicationContext
					.getSharedPreferences(curUser, 0);
			asyncHttpClient.removeHeader("Authorization");
			if (sp.getString("token", "").length() > 0) {
				asyncHttpClient.addHeader("Authorization",
						sp.getString("token", ""));
			}
			// The entity is sent with content type "application/json", so params should hold a
			// JSON body.
			asyncHttpClient.post(context, convertToAbsoluteUrl(url), params,
					"application/json", responseHandler);
		}
	}

	public void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (!isNetworkAvailable(context)) {
			Toast.makeText(context,
					context.getString(R.string.network_unavailable),
					Toast.LENGTH_LONG).show();
		} else {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("CurrentUser",
							Context.MODE_PRIVATE);
			String curUser = sharedPreferences.getString("account", null);
			SharedPreferences sp = applicationContext
					.getSharedPreferences(curUser, 0);
			asyncHttpClient.removeHeader("Authorization");
			if (sp.getString("token", "").length() > 0) {
				asyncHttpClient.addHeader("Authorization",
						sp.getString("token", ""));
			}
			asyncHttpClient.post(convertToAbsoluteUrl(url), params,
					responseHandler);
		}
	}

	/**
	 * Plain concatenation: baseUrl already ends in slashes, so relativeUrl is appended with no
	 * separator added.
	 */
	private String convertToAbsoluteUrl(String relativeUrl) {
		return baseUrl + relativeUrl;
	}

	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active, which counts as unavailable
		// here.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		}
		return true;
	}
}
