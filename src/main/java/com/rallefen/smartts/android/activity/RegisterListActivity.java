/*
 * Second registration step: reads two password fields, checks length and match locally, then posts
 * the account and code carried in the launching intent together with an MD5 hash of the password.
 * On a true success flag it shows a dialog whose confirm button opens the login page; otherwise it
 * shows the server message in a dialog. Subclasses reuse the whole flow by overriding only the
 * title and endpoint resource hooks.
 */
package com.rallefen.smartts.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;
import com.rallefen.smartts.android.util.Md5;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册第二步：设置密码并创建账号，成功后回到登录页
 */
public class RegisterListActivity extends BaseActivity {

	private EditText password;// 密码

	private EditText passwordAgain;// 确认密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerlist);
		HeadBar headBar = new HeadBar(this, false, R.color.actionbar_bg);
		headBar.setTitle(getResources().getString(getTitleId()));
		password = (EditText) findViewById(R.id.password);
		passwordAgain = (EditText) findViewById(R.id.passwordAgain);
		Button submitButton = (Button) findViewById(R.id.registerButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					submit();
				}
			}
		});
	}

	/** 标题 */
	protected int getTitleId() {
		// Read once in onCreate; PasswordNextActivity overrides it together with getUrlId.
		return R.string.register_title;
	}

	/** 提交的接口 */
	protected int getUrlId() {
		return R.string.i_register;
	}

	private void submit() {
		RequestParams params = new RequestParams();
		// Account and Code must be put into the launching intent by the previous step;
		// getStringExtra returns null when an extra is missing.
		params.put("Account", getIntent().getStringExtra("Account"));
		params.put("Code", getIntent().getStringExtra("Code"));
		// Only the hash of the typed text is sent.
		params.put("Password", Md5.getMD5(password.getText().toString()));
		Client.getInstance().post(this, getString(getUrlId()), params, new ProgressJsonHttpResponseHandler(this) {
			@Override
			public void success(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.has("success") && response.getBoolean("success")) {
						Intent intent = new Intent(RegisterListActivity.this, LoginActivity.class);
						// With CLEAR_TOP, if a login page is already in the task, the pages above
						// it, including this one, are finished when the dialog's intent starts.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						CustomDialog.showDialog(RegisterListActivity.this, "设置成功，请登录！", intent);
					} else {
						CustomDialog.showDialog(RegisterListActivity.this, response.getString("msg"), null);
					}
				} catch (Exception e) {
					Log.e("RegisterListActivity", e.getMessage());
				}
			}
		});
	}

	private Boolean validate() {
		// Length is checked on the raw text, 6 to 20 characters inclusive: 5 fails, 6 and 20 pass,
		// 21 fails.
		if (password.getText().length() < 6 || password.getText().length() > 20) {
			CustomDialog.showDialog(this, "密码长度需要在6位到20位之间！", null);
			return false;
		} else if (!password.getText().toString().equals(passwordAgain.getText().toString())) {
			CustomDialog.showDialog(this, "两次密码输入不一致！", null);
			return false;
		}
		return true;
	}
}
