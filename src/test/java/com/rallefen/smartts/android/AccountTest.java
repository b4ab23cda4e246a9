/*
 * Drives the account screens end to end under Robolectric: registration, login checks, the
 * logged-out personal tab, password reset and change, avatar upload, nickname, feedback and the
 * about screen. Each test starts activities through the AppTestBase helpers, types into fields and
 * taps views with real touch events. It then lets the main looper run until the expected dialog,
 * toast or started activity appears while the app talks to the API server. Every test makes its
 * own account from a random phone number and reads SMS codes back from the server's log, so no
 * test depends on another's data.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.activity.MainActivity;
import com.rallefen.smartts.android.activity.RegisterActivity;
import com.rallefen.smartts.android.activity.RegisterListActivity;
import com.rallefen.smartts.android.activity.UserProtocolActivity;
import com.rallefen.smartts.android.activity.personalCenter.AboutActivity;
import com.rallefen.smartts.android.activity.personalCenter.FeedBackActivity;
import com.rallefen.smartts.android.activity.personalCenter.ModifyNickNameActivity;
import com.rallefen.smartts.android.activity.personalCenter.PasswordManagementActivity;
import com.rallefen.smartts.android.activity.personalCenter.PasswordModifyActivity;
import com.rallefen.smartts.android.activity.personalCenter.PasswordNextActivity;
import com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity;
import com.rallefen.smartts.android.activity.personalCenter.PersonalNotLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * AppTestBase gives each test a fresh client, a fresh activity collector and fresh apply data
 * before it runs.
 */
public class AccountTest extends AppTestBase {

    /** The device's media store, which the camera's file is scanned into; Robolectric has none. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Answers every call with a Bundle whose EXTRA_STREAM is a content URI built from the
         * path's hash, so the same path always maps to the same URI. It is registered under
         * authority media in the avatar test.
         */
        @Override
        public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/file/" + path.hashCode()));
            return out;
        }

        /**
         * Only call has behavior; the other provider methods return null, zero or true and store
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void registerANewPhoneThenLogIn() throws Exception {
        start(LoginActivity.class);
        RegisterActivity register = start(RegisterActivity.class);
        String phone = newPhone();
        Button codeButton = register.findViewById(R.id.identitybtn);
        // The code button stays disabled until a phone number is typed.
        assertFalse(codeButton.isEnabled());
        type(register, R.id.telenumber, phone);
        assertTrue(codeButton.isEnabled());
        // tap sends touch events, so a button that was still disabled would ignore it.
        tap(codeButton);
        // The countdown label means the server took the request, so the SMS log holds the code by
        // then.
        waitFor(() -> codeButton.getText().toString().endsWith("s后重发"));
        type(register, R.id.identitycode, smsCode(phone));
        Button next = register.findViewById(R.id.registerNextButton);
        // Next stays disabled until the agreement box is checked.
        assertFalse(next.isEnabled());
        click(register, R.id.agreeDeal);
        assertTrue(next.isEnabled());
        click(register, R.id.userProtocol);
        UserProtocolActivity protocol = next(register, UserProtocolActivity.class);
        // The protocol screen must load the bundled asset page, and that asset must exist.
        assertEquals("file:///android_asset/UserProtocol.html", shadowOf((android.webkit.WebView) protocol.findViewById(R.id.webInfo)).getLastLoadedUrl());
        assertNotNull(protocol.getAssets().open("UserProtocol.html"));

        tap(next);
        RegisterListActivity passwords = next(register, RegisterListActivity.class);
        type(passwords, R.id.password, "secret1");
        // Mismatched passwords are refused by the screen itself with a dialog, checked right after
        // the click.
        type(passwords, R.id.passwordAgain, "secret2");
        click(passwords, R.id.registerButton);
        assertEquals("两次密码输入不一致！", dialogMessage());
        type(passwords, R.id.passwordAgain, "secret1");
        click(passwords, R.id.registerButton);
        // Success comes only after the server answers, hence waitFor rather than a direct assert.
        waitFor(() -> "设置成功，请登录！".equals(dialogMessage()));
        pressOk();
        // Confirming the success dialog must start the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(passwords).getNextStartedActivity().getComponent().getClassName());

        // The password just set must log in and reach the personal centre.
        assertTrue(logIn(phone, "secret1", PersonalCenterActivity.class) instanceof PersonalCenterActivity);
    }

    @Test
    public void logInChecksItsFieldsAndTheServerAnswer() throws Exception {
        String phone = newAccount("secret1");
        start(MainActivity.class);
        LoginActivity login = start(LoginActivity.class);
        // Empty fields are refused in order, phone before password, before the server is asked.
        // The wrong password then draws the server's rejection.
        click(login, R.id.login);
        assertEquals("用户名不能为空！", dialogMessage());
        type(login, R.id.telephone, phone);
        click(login, R.id.login);
        assertEquals("密码不能为空！", dialogMessage());
        type(login, R.id.password, "wrong1");
        click(login, R.id.login);
        waitFor(() -> "用户名或密码错误".equals(dialogMessage()));
    }

    @Test
    public void meTabWhenLoggedOutLogsInToThePersonalCentre() throws Exception {
        String phone = newAccount("secret1");
        MainActivity home = start(MainActivity.class);
        click(home, R.id.personal_center);
        PersonalNotLoginActivity me = next(home, PersonalNotLoginActivity.class);
        click(me, R.id.login);
        LoginActivity login = next(me, LoginActivity.class);
        submitLogin(login, phone, "secret1");
        PersonalCenterActivity centre = next(login, PersonalCenterActivity.class);
        // The logged-out tab finishes itself once the login it started succeeds.
        assertTrue(me.isFinishing());
        ListView data = centre.findViewById(R.id.dataListView);
        // Row 0 of the data list must show the account's phone number.
        assertEquals(phone, ((java.util.Map<?, ?>) data.getAdapter().getItem(0)).get("value"));
    }

    @Test
    public void forgotPasswordSetsANewPassword() throws Exception {
        String phone = newAccount("secret1");
        start(MainActivity.class);
        start(LoginActivity.class);
        PasswordManagementActivity forgot = start(PasswordManagementActivity.class);
        type(forgot, R.id.telenumber, phone);
        click(forgot, R.id.identitybtn);
        waitFor(() -> ((Button) forgot.findViewById(R.id.identitybtn)).getText().toString().endsWith("s后重发"));
        type(forgot, R.id.identitycode, smsCode(phone));
        click(forgot, R.id.registerNextButton);
        PasswordNextActivity reset = next(forgot, PasswordNextActivity.class);
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.passwordAgain, "newpass1");
        click(reset, R.id.registerButton);
        waitFor(() -> "设置成功，请登录！".equals(dialogMessage()));

        LoginActivity login = start(LoginActivity.class);
        // After the reset the old password must fail, and the new one must then log in.
        submitLogin(login, phone, "secret1");
        waitFor(() -> "用户名或密码错误".equals(dialogMessage()));
        assertTrue(logIn(phone, "newpass1", PersonalCenterActivity.class) instanceof PersonalCenterActivity);
    }

    @Test
    public void personalCentreChangesTheAvatarAndLogsOut() throws Exception {
        String phone = newAccount("secret1");
        PersonalCenterActivity centre = (PersonalCenterActivity) logIn(phone, "secret1", PersonalCenterActivity.class);
        // External storage is reported as mounted for the picture flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider above under authority media, so the app's call to it gets a URI
        // back.
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ListView avatar = centre.findViewById(R.id.imgListView);
        // Opens the avatar row's chooser and picks its first option.
        tapRow(avatar, 0);
        tapRow(((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView(), 0);
        Intent camera = shadowOf(centre).getNextStartedActivityForResult().intent;
        // The first request is answered with an empty OK result, after which the app must ask for
        // a crop.
        shadowOf(centre).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff43a047);
        // A solid 200x200 bitmap comes back as the crop result's data extra.
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Waits until photoName appears in the preferences file named after the phone, then checks
        // that the avatar view shows a drawable.
        waitFor(() -> centre.getSharedPreferences(phone, 0).contains("photoName"));
        assertNotNull(((ImageView) centre.findViewById(R.id.personal_img)).getDrawable());

        // A picture from the gallery, whose link has no file path, after the session timed out.
        String first = centre.getSharedPreferences(phone, 0).getString("photoName", null);
        // An unusable token makes the next upload meet a rejected session, yet photoName must
        // still change.
        centre.getSharedPreferences(phone, 0).edit().putString("token", "timed-out").commit();
        tapRow(avatar, 0);
        // The second chooser option is answered with a content URI that has no file path.
        tapRow(((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView(), 1);
        Intent gallery = shadowOf(centre).getNextStartedActivityForResult().intent;
        shadowOf(centre).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        crop = shadowOf(centre).getNextStartedActivityForResult().intent;
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The default of first makes a missing key count as unchanged, so the wait ends only when
        // a different photoName is stored.
        waitFor(() -> !first.equals(centre.getSharedPreferences(phone, 0).getString("photoName", first)));

        // The next login fetches the stored avatar from the stand-in.
        click(centre, R.id.logout);
        pressOk();
        assertEquals("", centre.getSharedPreferences(phone, 0).getString("account", ""));
        next(centre, PersonalNotLoginActivity.class);
        // The cached photo is dropped first, so the final assert can only pass if the next login
        // fetched the avatar again.
        centre.getSharedPreferences("CacheCurrentUser", 0).edit().remove("photo").commit();
        logIn(phone, "secret1", PersonalCenterActivity.class);
        assertNotNull(centre.getSharedPreferences("CacheCurrentUser", 0).getString("photo", null));
    }


    @Test
    public void nicknameIsCheckedThenShownInThePersonalCentre() throws Exception {
        logIn(newAccount("secret1"), "secret1", PersonalCenterActivity.class);
        ModifyNickNameActivity nickname = start(ModifyNickNameActivity.class);
        type(nickname, R.id.nickname, "a");
        click(nickname, R.id.modifynickname);
        assertEquals("昵称最小长度为2位！", dialogMessage());
        // Two surrogate chars in the name get a toast rather than a dialog.
        type(nickname, R.id.nickname, "小明\uD83D\uDE00");
        click(nickname, R.id.modifynickname);
        assertEquals("请输入由汉字、字符或数字组成的昵称！", ShadowToast.getTextOfLatestToast());
        type(nickname, R.id.nickname, "小明");
        click(nickname, R.id.modifynickname);
        waitFor(() -> "修改成功！".equals(dialogMessage()));
        // The screen stays open until the success dialog is confirmed.
        assertFalse(nickname.isFinishing());
        pressOk();
        PersonalCenterActivity centre = next(nickname, PersonalCenterActivity.class);
        ListView data = centre.findViewById(R.id.dataListView);
        // Row 1 of the data list shows the new nickname.
        assertEquals("小明", ((java.util.Map<?, ?>) data.getAdapter().getItem(1)).get("value"));
    }

    @Test
    public void passwordChangeChecksTheOldPasswordTwiceInARun() throws Exception {
        String phone = newAccount("secret1");
        logIn(phone, "secret1", PersonalCenterActivity.class);
        // No stored preference value equals the plain password.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(phone, 0).getAll().containsValue("secret1"));
        PasswordModifyActivity change = start(PasswordModifyActivity.class);
        type(change, R.id.passwordOld, "secret9");
        type(change, R.id.passwordNew, "secret2");
        type(change, R.id.passwordNewAgain, "secret2");
        click(change, R.id.modifyPasswordButton);
        assertEquals("原密码输入错误！", dialogMessage());
        // After a wrong old password, focus returns to that field.
        assertTrue(change.findViewById(R.id.passwordOld).hasFocus());
        // Two changes in a row, each on a fresh screen. The second starts from secret2, which only
        // the first change set, and uses a spoiled token.
        for (String[] step : new String[][]{{"secret1", "secret2"}, {"secret2", "secret3"}}) {
            PasswordModifyActivity again = start(PasswordModifyActivity.class);
            if (step[0].equals("secret2")) {
                // The session has timed out at the server: the screen logs in again and goes on.
                again.getSharedPreferences(phone, 0).edit().putString("token", "timed-out").commit();
            }
            type(again, R.id.passwordOld, step[0]);
            type(again, R.id.passwordNew, step[1]);
            type(again, R.id.passwordNewAgain, step[1]);
            click(again, R.id.modifyPasswordButton);
            waitFor(() -> "修改成功！".equals(dialogMessage()));
            // Closes the success dialog before the next screen opens.
            lastDialog().dismiss();
        }
        // Only the password from the last change still logs in.
        assertTrue(logIn(phone, "secret3", PersonalCenterActivity.class) instanceof PersonalCenterActivity);
    }

    @Test
    public void feedbackCountsAndRefusesEmptyText() throws Exception {
        logIn(newAccount("secret1"), "secret1", PersonalCenterActivity.class);
        FeedBackActivity feedback = start(FeedBackActivity.class);
        // Sending with nothing typed only shows a toast and no dialog.
        click(feedback, R.id.sendFeed);
        assertEquals("请填写反馈内容！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedContent, "办证很方便");
        // After five characters are typed, the counter reads 145.
        assertEquals("145", ((TextView) feedback.findViewById(R.id.countText)).getText().toString());
        click(feedback, R.id.sendFeed);
        waitFor(() -> "反馈成功！".equals(dialogMessage()));
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = start(AboutActivity.class);
        // Needs no account or login; it checks only the version label's text.
        assertEquals("当前版本1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
