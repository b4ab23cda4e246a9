/*
 * Lets the user pick a city from a fixed resource list and fetch its current weather. The button
 * sends the selected city text as the area query parameter; the response handler checks an error
 * field, then fills the weather and temperature views from the body object, or shows a dialog with
 * the server message.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
 * 天气查询：选择城市，从天气服务查询当天天气
 */
public class WeatherActivity extends BaseActivity {
	private Spinner citySpinner;
	/**
	 * Filled only by the success callback; they keep their layout text until a query succeeds.
	 */
	private TextView weatherTextView, temperatureTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exitandentry_weather);
		HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
		headBar.setTitle(getResources().getString(R.string.news_content_six));
		citySpinner = (Spinner) findViewById(R.id.weather_city);
		// Both the closed spinner and its drop-down rows use custom layouts; the item texts come
		// from the weather_cities array.
		ArrayAdapter<CharSequence> cityAdapter = ArrayAdapter.createFromResource(this, R.array.weather_cities, R.layout.simple_spinner_item_custom);
		cityAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
		citySpinner.setAdapter(cityAdapter);
		weatherTextView = (TextView) findViewById(R.id.weather_text);
		temperatureTextView = (TextView) findViewById(R.id.weather_temperature);
		Button weatherButton = (Button) findViewById(R.id.weather_button);
		weatherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The displayed city text itself is sent as the area, so the resource strings are
				// what the service receives.
				getWeather(citySpinner.getSelectedItem().toString());
			}
		});
	}

	private void getWeather(String area) {
		RequestParams params = new RequestParams();
		params.put("area", area);
		Client.getInstance().getRequest(this, getString(R.string.i_weather), params, new ProgressJsonHttpResponseHandler(WeatherActivity.this) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) {
				try {
					// An empty error string means success; getString throws when the key is
					// absent, which lands in the catch below and shows nothing.
					if (response.getString("showapi_res_error").equals("")) {
						JSONObject body = response.getJSONObject("showapi_res_body");
						weatherTextView.setText(body.getString("area") + " " + body.getString("weather"));
						// The unit symbol is appended to the returned value, e.g. "25" displays as
						// "25℃".
						temperatureTextView.setText(body.getString("temperature") + "℃");
					} else {
						CustomDialog.showDialog(WeatherActivity.this, response.getString("msg"), null);
					}
				} catch (Exception e) {
					// Any missing key in the response ends here; the views keep their previous
					// text.
					Log.e("WeatherActivity", e.getMessage());
				}
			}
		});
	}
}
