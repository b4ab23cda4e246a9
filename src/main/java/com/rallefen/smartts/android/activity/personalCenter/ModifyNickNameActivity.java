/*
 * Edits the current user's nickname. The field is filled from the per-user preferences, and the
 * new name must pass length and emoji checks before it is posted with the account. On success the
 * name is written back to those preferences, and a dialog leads to the personal center. On a
 * failure whose message contains "登录超时", reLogin posts the stored credentials, saves the returned
 * token and sends the nickname again. Other failures show the server's message.
 */
package com.rallefen.smartts.android.activity.personalCenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class ModifyNickNameActivity extends BaseActivity {
	private Button modifyNickNameButton;
	private EditText modifyNickNameText;
	/**
	 * Per-user preferences named by the account in "CurrentUser". They supply the account,
	 * password and current nickname, and receive the new nickname and token.
	 */
	private SharedPreferences user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifynickname);
		HeadBar mHeadBar = new HeadBar(this, false, R.color.actionbar_bg);
		mHeadBar.setTitle(getResources().getString(
				R.string.personal_updatenickname));
		modifyNickNameButton = ((Button) findViewById(R.id.modifynickname));
		modifyNickNameText = (EditText) findViewById(R.id.nickname);
		SharedPreferences info = getSharedPreferences("CurrentUser",
				Context.MODE_PRIVATE);
		String userName = info.getString("account", null);
		user = getSharedPreferences(userName, Context.MODE_PRIVATE);
		// Fills the field only for a non-empty stored nickname, with the cursor placed at the end.
		if (user.contains("nickname")
				&& !user.getString("nickname", "").equals("")) {
			modifyNickNameText.setText(user.getString("nickname", ""));
			modifyNickNameText.setSelection(modifyNickNameText.getText()
					.length());
		}
		modifyNickNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (validate()) {
					boolean flag = true;
					char[] c = modifyNickNameText.getText().toString()
							.toCharArray();
					// Scans each UTF-16 char; the first one Verify.isEmojiCharacter flags blocks
					// the request and shows a hint.
					for (int i = 0; i < c.length; i++) {
						if (Verify.isEmojiCharacter(c[i])) {
							flag = false;
							break;
						}
					}
					if (!flag) {
						Toast.makeText(ModifyNickNameActivity.this,
								"请输入由汉字、字符或数字组成的昵称！", 1).show();
					} else {
						ModifyNickName();
					}
				}
			}
		});

	}

	private void ModifyNickName() {
		RequestParams params = new RequestParams();
		// The account comes from preferences, not from the screen, so the request always targets
		// the stored user.
		params.put("Account", user.getString("account", ""));
		params.put("NickName", modifyNickNameText.getText().toString());
		Client.getInstance().post(
				this,
				getString(R.string.i_modifynickname),
				params,
				new ProgressJsonHttpResponseHandler(
						ModifyNickNameActivity.this) {
					@Override
					public void success(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (response.has("success") && response.getBoolean("success")) {
								SharedPreferences.Editor updateNickNameEditor = user
										.edit();
								updateNickNameEditor
										.putString("nickname",
												modifyNickNameText.getText()
														.toString());
								// The new name is written to preferences only after the server
								// confirms it, so a failed request leaves the local copy
								// unchanged.
								updateNickNameEditor.commit();
								Intent intent = new Intent(ModifyNickNameActivity.this, PersonalCenterActivity.class);
								
								CustomDialog.showDialog(ModifyNickNameActivity.this, "修改成功！", intent);

							}else{
								// Every non-success reply is handed to checkSession, which decides
								// between re-login and showing the message.
								checkSession(response);
							}
						} catch (Exception e) {
							Log.e("ModifyNickNameActivity", e.getMessage());
						}
					}

				});
	}

	private void checkSession(JSONObject response) {
		try {
			// Acts only when "success" is present and false; replies without that key are ignored.
			// JSON errors are swallowed by the catch below.
			if (response.has("success") && !response.getBoolean("success")) {
				String msg = response.getString("msg");
				if (msg.contains("登录超时")) {
					reLogin();
				} else {
					CustomDialog.showDialog(this, msg, null);
				}
			}
		} catch (Exception ex) {
			ex.toString();
		}
	}

	/**
	 * Logs in again with the password stored in preferences, plus the device model and OS release.
	 * The new token is stored before ModifyNickName is retried, so the retry carries the fresh
	 * session.
	 */
	private void reLogin() {
		RequestParams params = new RequestParams();
		params.put("Account", user.getString("account", ""));
		params.put("Password", user.getString("password", ""));
		params.put("DeviceVersion", Build.MODEL.toString());
		params.put("SystemVersion", Build.VERSION.RELEASE);
		Client.getInstance().post(this, getString(R.string.i_login),
				params,new ProgressJsonHttpResponseHandler(this) {
							@Override
							public void success(int statusCode, Header[] headers,
									JSONObject response) {
								try {
									if (response.has("success")
											&& response.getBoolean("success")) {
										user.edit().putString("token", response.getJSONObject("Data").getString("Token")).commit();
										// Resends the same nickname text. A second timeout would
										// go through checkSession and reLogin again.
										ModifyNickName();
									}else{
										CustomDialog.showDialog(
												ModifyNickNameActivity.this, response.getString("msg"),
												null);
									}
								} catch (Exception e) {
									Log.e("PasswordModifyActivity",
											e.getMessage());
								}
							}
						});
	}

	/**
	 * Returns false after showing a dialog for the first rule that fails. Length is measured on
	 * trimmed text, but ModifyNickName sends the untrimmed text; for example, " a " trims to
	 * length 1 and is rejected as too short.
	 */
	private Boolean validate() {
		Boolean visible = true;
		if (modifyNickNameText.getText().toString().trim().length() == 0) {
			CustomDialog.showDialog(this, "昵称不能为空！", null);
			modifyNickNameText.clearFocus();
			modifyNickNameText.requestFocus();
			visible = false;
		} else if(modifyNickNameText.getText().toString().trim().length() < 2){
			CustomDialog.showDialog(this, "昵称最小长度为2位！", null);
			modifyNickNameText.clearFocus();
			modifyNickNameText.requestFocus();
			visible = false;
		} else if (modifyNickNameText.getText().toString().trim().length() > 16) {
			CustomDialog.showDialog(this, "昵称最大长度为16位！", null);
			modifyNickNameText.clearFocus();
			modifyNickNameText.requestFocus();
			visible = false;
		}

		return visible;
	}

}
