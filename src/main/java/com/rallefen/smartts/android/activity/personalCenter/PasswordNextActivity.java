/*
 * Reuses the whole register-step flow of validation, hashing, posting and returning to login,
 * changing only the title text and the endpoint resource.
 */
package com.rallefen.smartts.android.activity.personalCenter;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.RegisterListActivity;

/**
 * 找回密码第二步：设置新密码，成功后回到登录页
 */
public class PasswordNextActivity extends RegisterListActivity {

	@Override
	protected int getTitleId() {
		return R.string.find_password_title;
	}

	@Override
	protected int getUrlId() {
		return R.string.i_reset_password;
	}
}
