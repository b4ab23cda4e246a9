/*
 * Runs a feedback screen: the user types text capped at 150 weighted units, sees how many units
 * remain, and posts the text to the feedback endpoint. A text watcher trims any input past the
 * cap, and calculateLength does the weighting for both the trim and the counter. On a successful
 * reply, a dialog leads to the personal center, or to the not-logged-in page if the per-user
 * preferences hold no account.
 */
package com.rallefen.smartts.android.activity.personalCenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
	/**
	 * Shows the remaining allowance, refreshed by setLeftCount after every edit.
	 */
	private TextView countText;
	/**
	 * Limit in weighted units, not characters, so up to 300 ASCII characters or 150 other
	 * characters fit.
	 */
	private static final int MAX_COUNT = 150;
	private Button sendFeed;
	private EditText feedBackContent;
	/**
	 * Preferences file named after the account stored under "account" in "CurrentUser"; it is read
	 * only to choose the page to open after success.
	 */
	private SharedPreferences user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		HeadBar mHeadBar = new HeadBar(this, false, R.color.actionbar_bg);
		mHeadBar.setTitle(getResources().getString(R.string.personal_feedback));
		SharedPreferences info = getSharedPreferences("CurrentUser",
				Context.MODE_PRIVATE);
		String userName = info.getString("account", null);
		user = getSharedPreferences(userName, Context.MODE_PRIVATE);
		countText = (TextView) findViewById(R.id.countText);
		feedBackContent = (EditText) findViewById(R.id.feedContent);
		feedBackContent.addTextChangedListener(mTextWatcher);
		sendFeed = (Button) findViewById(R.id.sendFeed);
		sendFeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; whitespace-only text is still sent.
				if (feedBackContent.getText().length() == 0) {
					Toast.makeText(FeedBackActivity.this, "请填写反馈内容！", 1)
							.show();
				} else {
					RequestParams params = new RequestParams();
					params.put("Content", feedBackContent.getText().toString());
					// Fixed source tag sent with every feedback post alongside the user's text.
					params.put("Source", "coeus");
					Client.getInstance().post(
							FeedBackActivity.this,
							getString(R.string.i_feedback),
							params,
							new ProgressJsonHttpResponseHandler(
									FeedBackActivity.this) {

								@Override
								public void success(int statusCode,
										Header[] headers, JSONObject response) {
									try {
										if (response.has("success")
												&& response
														.getBoolean("success")) {
											Intent mainapp = new Intent(
													FeedBackActivity.this,
													PersonalCenterActivity.class);
											// A missing or empty stored account sends the user to
											// the not-logged-in page instead of the personal
											// center.
											if (!user.contains("account")
													|| user.getString("account",
															"").equals("")) {
												mainapp.setClass(
														FeedBackActivity.this,
														PersonalNotLoginActivity.class);
											}
											CustomDialog
													.showDialog(
															FeedBackActivity.this,
															"反馈成功！", mainapp);
										} else {
											// The server's "msg" is shown with no follow-up
											// intent, so the user stays on this screen.
											CustomDialog.showDialog(
													FeedBackActivity.this,
													response.getString("msg"),
													null);
										}
									} catch (Exception e) {
										Log.e("LoginActivity", e.getMessage());
									}
								}
							});
				}

			}
		});
	}

	/**
	 * Enforces MAX_COUNT on every edit by deleting characters just before the cursor until the
	 * weighted length fits.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = feedBackContent.getSelectionStart();
			editEnd = feedBackContent.getSelectionEnd();
			// Detached while trimming because s.delete would otherwise call afterTextChanged again
			// from inside itself.
			feedBackContent.removeTextChangedListener(mTextWatcher);
			// Each pass deletes the one character before the cursor and moves both bounds back.
			// For example, typing one Chinese character when 150 units are used gives 151, so one
			// pass removes it and the cursor returns to where it was.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Puts the cursor at the point where trimming stopped.
			feedBackContent.setSelection(editStart);
			feedBackContent.addTextChangedListener(mTextWatcher);
			setLeftCount();

		}

	};

	// ASCII characters count as half a unit, all others as one
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			// Only codes 1 to 126 count as half a unit; NUL, DEL and every non-ASCII char,
			// surrogate halves included, count as one.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Rounds half up, so "abc" is 1.5 and gives 2, while "ab" gives 1.
		return Math.round(len);
	}

	private void setLeftCount() {
		// Can fall to zero but not below it, because the watcher has already trimmed the text to
		// the cap.
		countText.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}

	private long getInputCount() {
		return calculateLength(feedBackContent.getText().toString());
	}

}
