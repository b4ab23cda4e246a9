/*
 * First step of password recovery. The user enters a phone number, which may be pre-filled from
 * the "CacheCurrentUser" account, and requests an SMS code with type 2; a 120-second countdown on
 * the code button blocks resends. The code is then checked by the server, and on success
 * PasswordNextActivity starts with the account and code as extras. Text watchers, the countdown
 * timer and verifyNextBtn share the enabled state and background of the two buttons, each changing
 * it on its own events.
 */
package com.rallefen.smartts.android.activity.personalCenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;
import com.rallefen.smartts.android.util.Verify;

import org.apache.http.Header;
import org.json.JSONObject;

public class PasswordManagementActivity extends BaseActivity {

	/**
	 * Created on the first successful code request and reused afterwards; onDestroy cancels it.
	 */
	private CounterDown Counter;
	private Button registNestButton;
	private Button identityButton;
	private EditText telephoneNumber;
	private EditText identityCode;
	private Button passwordNextButton;
	private SharedPreferences cacheUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordmanagement);
		HeadBar mHeadBar = new HeadBar(this, false, R.color.actionbar_bg);
		mHeadBar.setTitle(getResources().getString(R.string.find_password_title));
		cacheUser = getSharedPreferences("CacheCurrentUser",
				Context.MODE_PRIVATE);
		identityButton = (Button) findViewById(R.id.identitybtn);
		telephoneNumber = (EditText) findViewById(R.id.telenumber);
		// A cached account enables the code button at once, without the phone check the watcher
		// applies.
		if (cacheUser.getString("account", null) != null) {
			telephoneNumber.setText(cacheUser.getString("account", ""));
			telephoneNumber.setSelection(telephoneNumber.getText().length());
			telephoneNumber.setEnabled(true);
			identityButton.setBackgroundResource(R.drawable.selector_registergetcode_button);
			identityButton.setEnabled(true);
		}
		telephoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only at exactly 11 chars is the number checked. A valid number enables the code
				// button; an invalid one turns the text red but leaves the button as it is. The
				// red colour is cleared only when the field is emptied.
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
					// Lengths 1 to 10 and over 11 disable the code button.
					identityButton.setEnabled(false);
					identityButton.setBackgroundResource(R.drawable.shape_button_gray);
				}
			}
		});

		identityCode = (EditText) findViewById(R.id.identitycode);
		identityCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The next button is re-evaluated only at lengths 0 and 6. For example, after
				// typing three digits its state stays as it was before.
				if (s.length() == 0) {
					verifyNextBtn();
				} else if (s.length() == 6) {
					verifyNextBtn();
				}
			}
		});

		identityButton = (Button) findViewById(R.id.identitybtn);
		identityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getIdentityCode(telephoneNumber.getText().toString());
			}
		});

		registNestButton = (Button) findViewById(R.id.registerNextButton);
		registNestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("Code",identityCode.getText());
				params.put("Account", telephoneNumber.getText());
					Client.getInstance().post(
							PasswordManagementActivity.this,
							getString(R.string.i_check_identityCode) + "&type=2",
							params,
							new ProgressJsonHttpResponseHandler(
									PasswordManagementActivity.this) {

								@Override
								public void success(int statusCode,
										Header[] headers, JSONObject response) {

									try {
										if (response.has("success")
												&& response
														.getBoolean("success")) {
											Intent intent = new Intent(
													PasswordManagementActivity.this,
													PasswordNextActivity.class);
											// The second step receives the phone number and the
											// verified code as string extras.
											intent.putExtra("Account",
													telephoneNumber.getText()
															.toString());
											intent.putExtra("Code",
													identityCode.getText()
															.toString());
											startActivity(intent);
										}else {
											CustomDialog.showDialog(PasswordManagementActivity.this,  response.getString("msg"), null);
										}
									} catch (Exception e) {
										Log.e("PasswordActivity", e.getMessage());
									}
								}
							});
				}
		});
	}

	private void getIdentityCode(String phone) {
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		// Type 2 marks the code request as password recovery, the same value sent when the code is
		// checked.
		params.put("type", 2);
		Client.getInstance().get(this, getString(R.string.i_get_identityCode),
				params,
				new ProgressJsonHttpResponseHandler(this) {
					@Override
					public void success(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.has("success")
									&& response.getBoolean("success")) {
								// start() on an existing timer begins the 120-second count again.
								if (Counter == null) {
									// 120,000 ms in total with a tick every 1,000 ms.
									Counter = new CounterDown(120 * 1000, 1000);
								}
								Counter.start();
							}else{
								CustomDialog.showDialog(PasswordManagementActivity.this, response.getString("msg"), null);
							}
						} catch (Exception e) {
							Log.e("RegisterActivity", e.getMessage());
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时
		if (Counter != null) {
			Counter.cancel();
		}
	}

	public class CounterDown extends CountDownTimer {
		public CounterDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			identityButton.setEnabled(true);
			identityButton.setBackgroundResource(R.drawable.selector_registergetcode_button);
			identityButton.setText("获取验证码");
		}
		@Override
		public void onTick(long millisUntilFinished) {
			identityButton.setEnabled(false);
			identityButton.setBackgroundResource(R.drawable.shape_button_gray);
			identityButton.setText(millisUntilFinished / 1000 + "s后重发");
		}
	}

	private void verifyNextBtn() {
		// Needs only both fields to be non-empty. The phone's validity and the code's length are
		// left to the watchers and the server.
		if (telephoneNumber.getText().length() > 0 && identityCode.getText().length() > 0) {
			registNestButton.setEnabled(true);
			registNestButton.setBackgroundResource(R.drawable.selector_main_button);
		} else {
			registNestButton.setEnabled(false);
			registNestButton.setBackgroundResource(R.drawable.shape_button_gray);
		}
	}

}
