/*
 * Drives the first registration step: phone number entry, requesting an SMS verification code,
 * agreeing to the user protocol, and checking the code with the server. Text watchers and the
 * agreement toggle all call verifyNextBtn, which enables the next button only when both fields are
 * non-empty and agreement is on. Requesting a code starts a 120-second CounterDown that keeps the
 * request button disabled and shows the seconds left. A successful code check opens
 * RegisterListActivity with the phone number and code as extras.
 */
package com.rallefen.smartts.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;
import com.rallefen.smartts.android.util.Verify;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private Button registNestButton;
	private Button identityButton;
	/**
	 * Created on the first successful code request and reused; cancelled in onDestroy.
	 */
	private CounterDown counter;
	private EditText telephoneNumber;
	private EditText identityCode;
	/**
	 * Holds the agreement state as text, "1" agreed and "0" not, read by verifyNextBtn.
	 */
	private TextView dealValue;
	private TextView agreeDeal;
	private TextView userProtocol;
	private ImageView checkDeal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		HeadBar headBar = new HeadBar(RegisterActivity.this, false, R.color.actionbar_bg);
		headBar.setTitle(getResources().getString(R.string.register_title));

		identityButton = (Button) findViewById(R.id.identitybtn);
		telephoneNumber = ((EditText) findViewById(R.id.telenumber));
		telephoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an 11-character entry is validated. A valid number enables the code button
				// and re-checks the next button; an invalid one turns the text red and leaves the
				// button state unchanged.
				if (s.length() == 11) {
					if (Verify.isCorrectPhone(s.toString())) {
						identityButton.setEnabled(true);
						identityButton.setBackgroundResource(R.drawable.selector_registergetcode_button);
						verifyNextBtn();
					} else {
						telephoneNumber.setTextColor(Color.RED);
					}
				} else if (s.length() == 0) {
					telephoneNumber.setTextColor(Color.parseColor("#000000"));
					identityButton.setEnabled(false);
					identityButton.setBackgroundResource(R.drawable.shape_button_gray);
				} else {
					identityButton.setEnabled(false);
					identityButton.setBackgroundResource(R.drawable.shape_button_gray);
				}
			}
		});
		identityCode = ((EditText) findViewById(R.id.identitycode));
		identityCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The next button is only re-evaluated when the code field becomes empty or
				// reaches 6 characters, e.g. typing a third digit does not change its state.
				if (s.length() == 0 || s.length() == 6) {
					verifyNextBtn();
				}
			}
		});
		identityButton = (Button) findViewById(R.id.identitybtn);
		identityButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getIdentityCode(telephoneNumber.getText().toString());
			}
		});

		dealValue = (TextView) findViewById(R.id.dealValue);
		agreeDeal = (TextView) findViewById(R.id.agreeDeal);
		checkDeal = (ImageView) findViewById(R.id.checkDeal);
		agreeDeal.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {

				// Each tap flips the agreement between "0" and "1", swaps the check icon, and
				// re-evaluates the next button.
				if (dealValue.getText().equals("0")) {
					checkDeal.setImageDrawable(getResources().getDrawable(R.mipmap.register_yes));
					dealValue.setText("1");
				} else {
					checkDeal.setImageDrawable(getResources().getDrawable(R.mipmap.register_no));
					dealValue.setText("0");
				}
				verifyNextBtn();
			}
		});

		userProtocol = (TextView) findViewById(R.id.userProtocol);
		userProtocol.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				Intent userProtocol = new Intent(RegisterActivity.this, UserProtocolActivity.class);
				startActivity(userProtocol);
			}
		});

		registNestButton = (Button) findViewById(R.id.registerNextButton);
		registNestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The code and phone number are posted to the server; only on success does the
				// flow move on, otherwise the server's msg is shown.
				RequestParams params = new RequestParams();
				params.put("Code", identityCode.getText());
				params.put("Account", telephoneNumber.getText());

				Client.getInstance().post(RegisterActivity.this, getString(R.string.i_check_identityCode), params,
						new ProgressJsonHttpResponseHandler(RegisterActivity.this) {
							@Override
							public void success(int statusCode, Header[] headers, JSONObject response) {

								try {

									if (response.has("success") && response.getBoolean("success")) {

										Intent intent = new Intent(RegisterActivity.this, RegisterListActivity.class);

										intent.putExtra("Account", telephoneNumber.getText().toString());
										intent.putExtra("Code", identityCode.getText().toString());
										startActivity(intent);

									} else {
										CustomDialog.showDialog(RegisterActivity.this, response.getString("msg"), null);
									}

								} catch (Exception e) {
									Log.e("RegisterActivity", e.getMessage());

								}
							}
						});

			}
		});
	}

	private void getIdentityCode(String phoneNumber) {
		RequestParams params = new RequestParams();
		params.put("mobile", phoneNumber);

		Client.getInstance().get(this, getString(R.string.i_get_identityCode), params, new ProgressJsonHttpResponseHandler(this) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.has("success") && response.getBoolean("success")) {
						// Calling start on an already running CountDownTimer restarts it from the
						// full 120 seconds.
						if (counter == null) {
							counter = new CounterDown(120000, 1000);// 倒计时120秒，每1秒执行一次onTick()
						}
						counter.start();
					} else {
						CustomDialog.showDialog(RegisterActivity.this, response.getString("msg"), null);
					}
				} catch (Exception e) {
					Log.e("RegisterActivity", e.getMessage());
				}
			}
		});
	}

	// 验证“下一步”按钮是否可用
	private void verifyNextBtn() {
		// All three must hold: a phone number, a code, and agreement set to "1"; otherwise the
		// button is disabled and grayed.
		if (telephoneNumber.getText().length() > 0 && identityCode.getText().length() > 0 && dealValue.getText().equals("1")) {
			registNestButton.setEnabled(true);
			registNestButton.setBackgroundResource(R.drawable.selector_main_button);
		} else {
			registNestButton.setEnabled(false);
			registNestButton.setBackgroundResource(R.drawable.shape_button_gray);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时
		if (counter != null) {
			counter.cancel();
		}
	}

	/***
	 * 倒计时类
	 ***/
	public class CounterDown extends CountDownTimer {
		public CounterDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			identityButton.setEnabled(true);
			identityButton.setBackgroundResource(R.drawable.selector_registergetcode_button);
			identityButton.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			identityButton.setEnabled(false);
			identityButton.setBackgroundResource(R.drawable.shape_button_gray);
			// Integer division drops the fraction, e.g. 59400 ms left shows as 59 seconds.
			identityButton.setText(millisUntilFinished / 1000 + "s后重发");
		}
	}

}
