/*
 * Lets the signed-in user change their password. onCreate binds the three inputs and opens the
 * preferences file of the current account, and a button click runs validate and then submit.
 * submit posts the user id with MD5 digests of the old and new passwords. On success it stores the
 * new digest under "password" and shows a dialog that leads to PersonalCenterActivity. On failure,
 * checkSession either shows the server's msg or, when msg reports a login timeout, calls reLogin,
 * which saves a fresh token and calls submit again.
 */
package com.rallefen.smartts.android.activity.personalCenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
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
import com.rallefen.smartts.android.util.Md5;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class PasswordModifyActivity extends BaseActivity {

    private EditText passwordOld;// 原密码

    private EditText passwordNew;// 新密码

    private EditText passwordNewAgain;// 再次新密码

    private Button modifyPasswordButton;

    /**
     * Preferences file for the current account; this screen reads "id", "account" and "password"
     * from it and writes "password" and "token".
     */
    private SharedPreferences user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordmodify);

        /* HeadBar添加 */
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_bg);
        headBar.setTitle(getResources().getString(R.string.password_title));

        passwordOld = (EditText) findViewById(R.id.passwordOld);
        passwordNew = (EditText) findViewById(R.id.passwordNew);
        passwordNewAgain = (EditText) findViewById(R.id.passwordNewAgain);

        SharedPreferences cu = this.getSharedPreferences("CurrentUser", MODE_PRIVATE);
        // The file name is the account string saved under "account" in "CurrentUser", so each
        // account has its own preferences file.
        user = getSharedPreferences(cu.getString("account", null), MODE_PRIVATE);

        modifyPasswordButton = (Button) findViewById(R.id.modifyPasswordButton);
        modifyPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submit runs only after every check in validate passes; validate shows its own
                // dialog for the first failure.
                if (validate()) {
                    submit();
                }
            }
        });
    }

    private void submit() {
        RequestParams params = new RequestParams();
        // Falls back to an empty Id when no "id" is stored.
        params.put("Id", user.getString("id", ""));
        // Both passwords are sent as MD5 digests, the same form as the digest kept under
        // "password" that validate compares against.
        params.put("Password", Md5.getMD5(passwordOld.getText().toString()));
        params.put("NewPassword", Md5.getMD5(passwordNew.getText().toString()));

        Client.getInstance().post(this, getString(R.string.i_modifypassword), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        // Storing the new digest keeps it in step with the server, so a later
                        // validate or reLogin uses the new password.
                        user.edit().putString("password", Md5.getMD5(passwordNew.getText().toString())).commit();
                        Intent intent = new Intent(PasswordModifyActivity.this, PersonalCenterActivity.class);
                        CustomDialog.showDialog(PasswordModifyActivity.this, "修改成功！", intent);
                    } else {
                        // Any reply that is not an explicit success, including one with no
                        // "success" key, goes to checkSession.
                        checkSession(response);
                    }
                } catch (Exception e) {
                    Log.e("PasswordModifyActivity", e.getMessage());
                }
            }
        });
    }

    private void checkSession(JSONObject response) {
        try {
            // Re-login happens only when success is explicitly false and msg contains the
            // login-timeout phrase; any other failure shows msg in a dialog. A missing msg throws,
            // and the catch below ignores it.
            if (response.has("success") && (response.getBoolean("success") == false) && response.getString("msg").contains("登录超时"))
                reLogin();
            else
                CustomDialog.showDialog(this, response.getString("msg"), null);
        } catch (Exception ex) {
            ex.toString();
        }
    }

    private void reLogin() {
        RequestParams params = new RequestParams();
        params.put("Account", user.getString("account", ""));
        // Sends the stored MD5 digest as the password, not the plain text.
        params.put("Password", user.getString("password", ""));
        params.put("DeviceVersion", Build.MODEL.toString());
        params.put("SystemVersion", Build.VERSION.RELEASE);

        Client.getInstance().post(this, getString(R.string.i_login), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        // The new token is saved before retrying. submit rebuilds its params from
                        // the input fields, so the retry sends the same passwords.
                        user.edit().putString("token", response.getJSONObject("Data").getString("Token")).commit();
                        submit();
                    } else {
                        CustomDialog.showDialog(PasswordModifyActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("PasswordModifyActivity", e.getMessage());
                }
            }
        });
    }

    /**
     * 校验输入数据
     *
     * @return
     */
    private Boolean validate() {
        // Checks run in a fixed order and stop at the first failure: empty fields, then lengths,
        // then the old password against the stored digest, then the confirmation. The failing
        // field gets the focus.
        Boolean status = true;
        if (passwordOld.getText().toString().trim().length() == 0) {
            CustomDialog.showDialog(this, "原密码不能为空！", null);
            passwordOld.clearFocus();
            passwordOld.requestFocus();
            status = false;
        }
        else if (passwordNew.getText().toString().trim().length() == 0) {
            CustomDialog.showDialog(this, "新密码不能为空！", null);
            passwordNew.clearFocus();
            passwordNew.requestFocus();
            status = false;
        }
        else if (passwordNewAgain.getText().toString().trim().length() == 0) {
            CustomDialog.showDialog(this, "确认密码不能为空！", null);
            passwordNewAgain.clearFocus();
            passwordNewAgain.requestFocus();
            status = false;
        }
        else if (passwordOld.getText().length() < 6 || passwordOld.getText().length() > 20) {
            CustomDialog.showDialog(this, "原密码长度需要在6位到20位之间！", null);
            passwordOld.clearFocus();
            passwordOld.requestFocus();
            status = false;
        }
        else if (passwordNew.getText().length() < 6 || passwordNew.getText().length() > 20) {
            CustomDialog.showDialog(this, "新密码长度需要在6位到20位之间！", null);
            passwordNew.clearFocus();
            passwordNew.requestFocus();
            status = false;
        }
        else if (passwordNewAgain.getText().length() < 6 || passwordNewAgain.getText().length() > 20) {
            CustomDialog.showDialog(this, "确认密码长度需要在6位到20位之间！", null);
            passwordNewAgain.clearFocus();
            passwordNewAgain.requestFocus();
            status = false;
        }
        else if (!user.getString("password", "").equals(Md5.getMD5(passwordOld.getText().toString()))) {
            CustomDialog.showDialog(this, "原密码输入错误！", null);
            passwordOld.clearFocus();
            passwordOld.requestFocus();
            status = false;
        }
        else if (!passwordNew.getText().toString().equals(passwordNewAgain.getText().toString())) {
            CustomDialog.showDialog(this, "两次密码输入不一致！", null);
            passwordNew.clearFocus();
            passwordNew.requestFocus();
            status = false;
        }

        return status;
    }

}
