/*
 * Signs a user in with the phone number and an MD5 hash of the password, then stores the session
 * in SharedPreferences and moves on. onCreate pre-fills the last account and its oval avatar from
 * the "CacheCurrentUser" file, and the login button runs validate, then login. On success, login
 * writes three stores: the "CurrentUser" pointer, the cache file, and a per-account file named
 * after the phone number. It then either downloads the avatar through getPhoto or clears the
 * cached photo. Both paths end in executeIntent, which picks the next screen from
 * ActivityCollector's state.
 */
package com.rallefen.smartts.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.personalCenter.PasswordManagementActivity;
import com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.StatusBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;
import com.rallefen.smartts.android.util.Bitmap2Bytes;
import com.rallefen.smartts.android.util.Image;
import com.rallefen.smartts.android.util.Md5;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private SharedPreferences user;
    private SharedPreferences cacheUser;
    private SharedPreferences.Editor userEditor;
    private SharedPreferences.Editor cacheUserEditor;

    private ImageView userPhoto;
    private EditText telephone;
    private EditText password;
    private LinearLayout loginContainer;
    private Button loginBtn;
    private TextView forgotPassword;
    private TextView register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //软键盘弹出时平移窗口内容
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_login);

        SharedPreferences currentUser = this.getSharedPreferences("CurrentUser", 0);
        // Per-account preferences live in a file named after the account, which "CurrentUser"
        // records under "account".
        user = this.getSharedPreferences(currentUser.getString("account", null), 0);
        cacheUser = this.getSharedPreferences("CacheCurrentUser", 0);

        userPhoto = (ImageView) this.findViewById(R.id.user_photo);
        telephone = (EditText) this.findViewById(R.id.telephone);
        // Only the last successfully logged-in account is cached, so this pre-fills that number.
        if (cacheUser.getString("account", null) != null) {
            telephone.setText(cacheUser.getString("account", ""));
        }
        if (cacheUser.getString("photo", null) != null) {
            Bitmap bitmap = Image.StringToBitMap(cacheUser.getString("photo", null));
            userPhoto.setImageBitmap(Image.getOvalBitmap(bitmap));
        }
        StatusBar.setStatusAlpha(this);
        loginContainer = (LinearLayout) this.findViewById(R.id.login_container);
        // An alpha of 80 out of 255 makes the form background translucent.
        this.loginContainer.getBackground().setAlpha(80);

        password = (EditText) this.findViewById(R.id.password);
        loginBtn = (Button) this.findViewById(R.id.login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate shows a dialog and focuses the empty field, so login only runs when
                // both fields are non-blank.
                if (validate()) {
                    login();
                }
            }
        });
        forgotPassword = (TextView) this.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PasswordManagementActivity.class);
                startActivity(intent);
            }
        });

        register = (TextView) this.findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    private void login() {
        RequestParams params = new RequestParams();
        params.put("Account", telephone.getText().toString());
        // The server receives the hash rather than the typed text; the same hash is stored locally
        // after success.
        params.put("Password", Md5.getMD5(password.getText().toString()));
        params.put("DeviceVersion", Build.MODEL);
        params.put("SystemVersion", Build.VERSION.RELEASE);
        Client.getInstance().post(this, this.getString(R.string.i_login), params, new ProgressJsonHttpResponseHandler(this) {

            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A missing "success" key counts as failure, and the response's "msg" is shown
                    // in a dialog.
                    if (response.has("success") && response.getBoolean("success")) {
                        SharedPreferences currentUser = LoginActivity.this.getSharedPreferences("CurrentUser", 0);
                        SharedPreferences.Editor editor = currentUser.edit();
                        editor.putString("account", telephone.getText().toString());
                        editor.commit();

                        SharedPreferences cacheCurrentUser = LoginActivity.this.getSharedPreferences("CacheCurrentUser", 0);
                        // Assigned to fields because getPhoto's callback and the no-avatar branch
                        // below also write through cacheUserEditor and userEditor, so both must be
                        // set before either path runs.
                        cacheUserEditor = cacheCurrentUser.edit();
                        cacheUserEditor.putString("account", telephone.getText().toString());
                        cacheUserEditor.commit();

                        SharedPreferences user = LoginActivity.this.getSharedPreferences(telephone.getText().toString(), 0);
                        userEditor = user.edit();
                        userEditor.putString("account", telephone.getText().toString());
                        userEditor.putString("password", Md5.getMD5(password.getText().toString()));
                        userEditor.putString("token", response.getJSONObject("Data").getString("Token"));
                        // org.json's getString turns a JSON null into the text "null", so this
                        // maps a null nickname to an empty string.
                        if(response.getJSONObject("Data").getString("NickName").equals("null")){
                            userEditor.putString("nickname", "");
                        }else{
                            userEditor.putString("nickname", response.getJSONObject("Data").getString("NickName"));
                        }

                        userEditor.putString("id", response.getJSONObject("Data").getString("Id"));
                        userEditor.commit();

                        // JSONObject.NULL.equals(null) is true, so getPhoto runs only when
                        // "Avatar" holds a real value. A null avatar drops any photo cached from
                        // an earlier account before moving on.
                        if(!response.getJSONObject("Data").get("Avatar").equals(null)) {
                                getPhoto(response.getJSONObject("Data").getString("Avatar"));
                        }else{
                            cacheUserEditor.remove("photo");
                            cacheUserEditor.remove("photoName");
                            cacheUserEditor.commit();
                            executeIntent();
                        }
                    } else {
                        CustomDialog.showDialog(LoginActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    // Any parsing error, such as a missing "Data" field, is only logged; the user
                    // stays on this screen with no message.
                    Log.e("LoginActivity", e.getMessage());
                }
            }
        });
    }

    private void getPhoto(String file) {
        String[] allowedTypes = new String[]{"image/png", "image/jpeg"};
        // The handler accepts only PNG or JPEG responses; any other content type ends in
        // onFailure.
        Client.getInstance().get(this, "upload/avatar/" + file, null, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                Bitmap bitmap = Bitmap2Bytes.getBitmap(binaryData);
                // The image is stored as a string, with its file name, in both the per-account and
                // cache files. onCreate can then show it next time without a download.
                userEditor.putString("photo", Image.BitMapToString(bitmap));
                userEditor.putString("photoName", file);
                userEditor.commit();

                cacheUserEditor.putString("photo", Image.BitMapToString(bitmap));
                cacheUserEditor.putString("photoName", file);
                cacheUserEditor.commit();
                executeIntent();
            }

            // A failed avatar download still leads to the next screen; any previously cached photo
            // is left as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // 头像取不到也已登录成功
                executeIntent();
            }
        });
    }

    private void executeIntent() {
        // isPrevNoLogin runs first and needs at least two tracked activities. The first branch
        // covers logging in from the not-logged-in personal screen or the password screen with no
        // pending destination. It opens PersonalCenterActivity and closes both this screen and the
        // one below it.
        if (ActivityCollector.getInstance().isPrevNoLogin() && ActivityCollector.getInstance().getActivity() == null) {
            Intent intent = new Intent(this, PersonalCenterActivity.class);
            this.startActivity(intent);
            // pos is read once before any removal. Removing pos-1, the newest, shrinks the list,
            // so pos-2 is then the last element. For example, with 3 tracked activities, indexes 2
            // and then 1 are removed.
            int pos = ActivityCollector.getInstance().getActivities().size();
            ActivityCollector.getInstance().removeActivity(ActivityCollector.getInstance().getActivities().get(pos - 1));
            ActivityCollector.getInstance().removeActivity(ActivityCollector.getInstance().getActivities().get(pos - 2));
        }else {
            // This destination is set by a caller before it opens this screen, as MainActivity's
            // notice tab does.
            Class activity = ActivityCollector.getInstance().getActivity();
            Intent intent = new Intent(this, activity);
            // Copies this screen's extras onto the new intent, so the destination receives what
            // its caller supplied.
            intent.putExtras(this.getIntent());
            this.startActivity(intent);
            // Clearing the destination stops a later login from jumping to the same screen.
            ActivityCollector.getInstance().setActivity(null);
            finish();
        }
    }

    private Boolean validate() {
        // Input is trimmed, so spaces alone count as empty; the first failing field shows its
        // dialog and returns false.
        if (telephone.getText().toString().trim().length() == 0) {
            CustomDialog.showDialog(LoginActivity.this, "用户名不能为空！", null);
            // Clearing and then requesting focus moves the cursor back into the empty field.
            telephone.clearFocus();
            telephone.requestFocus();
            return false;
        } else if (password.getText().toString().trim().length() == 0) {
            CustomDialog.showDialog(LoginActivity.this, "密码不能为空！", null);
            password.clearFocus();
            password.requestFocus();
            return false;
        }
        return true;
    }


}
