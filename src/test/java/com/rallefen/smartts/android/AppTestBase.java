package com.rallefen.smartts.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.activity.MainActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.util.AppUpdate;
import com.rallefen.smartts.android.util.Md5;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the API stand-in in stubs/, which it starts when
 * nothing listens on its port yet. Each test starts like a new app process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String API = "http://api.example:8011//api/";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static Process standIn;
    private static final List<Client> OLD_CLIENTS = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        startStandIn();
        // A new client for this run's context, as in a new process. The old ones are kept: a
        // collected client shuts down connections that its requests may still be using.
        OLD_CLIENTS.add(Client.getInstance());
        Constructor<Client> client = Client.class.getDeclaredConstructor();
        client.setAccessible(true);
        setStatic(Client.class, "instance", client.newInstance());
        setStatic(AppUpdate.class, "instance", null);
        ActivityCollector.getInstance().getActivities().clear();
        ActivityCollector.setActivity(null);
        SmartTsApplication.clearApplyData();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static synchronized void startStandIn() throws Exception {
        if (standIn != null || listening()) {
            return;
        }
        standIn = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true)
                .redirectOutput(new File("target/stand-in.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 8011)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Lets the main looper run until the condition holds, as the app waits for its server. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            // The app's clock moves on too, so layout passes and delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                settle();
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Lets a frame pass, as a user sees the screen drawn before touching it. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Starts the screen of that type once the app has asked for it, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null && found[0] == null;
                    intent = shadowOf(from).getNextStartedActivity()) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return start(type, found[0]);
    }

    /** The message of the newest dialog the app showed itself (not a progress dialog). */
    protected static String dialogMessage() {
        AlertDialog dialog = lastDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static AlertDialog lastDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** Presses the positive button of the newest dialog the app showed. */
    protected static void pressOk() {
        tap(lastDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Touches the view and lifts the finger, so a view that is disabled or can't be clicked does nothing. */
    protected static void tap(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Scrolls the list to the row if it is out of sight, then touches the row where the list shows it. */
    protected static void tapRow(ListView list, int position) {
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < 20 && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()); i++) {
            list.scrollListBy(position < list.getFirstVisiblePosition() ? -list.getHeight() / 2 : list.getHeight() / 2);
            settle();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** Puts a finger on the view, then a parent takes the gesture over, which cancels the press. */
    protected static void pressThenCancel(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        settle();
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A list shows the row pressed for a moment before it takes the click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        settle();
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The last code the stand-in's SMS gateway sent to the phone. */
    protected static String smsCode(String phone) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(new File("stubs/sms.log").toPath())) {
            if (line.contains(phone)) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    protected static JSONObject call(String name, String query, String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(API + name + "?" + query));
        if (token != null) {
            request.header("Authorization", token);
        }
        return new JSONObject(HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    protected static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** An account made at the stand-in, as registration leaves it. */
    protected static String newAccount(String password) throws Exception {
        String phone = newPhone();
        call("get_identityCode", "mobile=" + phone, null);
        call("register", "Account=" + phone + "&Code=" + smsCode(phone) + "&Password=" + Md5.getMD5(password), null);
        return phone;
    }

    /** Books a period of the next days at the stand-in, as another device of the user would. */
    protected static void bookAtStandIn(String phone, String password, int day, int period) throws Exception {
        JSONObject login = call("login", "Account=" + phone + "&Password=" + Md5.getMD5(password), null);
        JSONObject days = call("reservation", "stationId=st-1", null);
        JSONObject chosen = days.getJSONArray("Data").getJSONObject(day);
        String periodId = chosen.getJSONArray("periodResult").getJSONObject(period).getString("periodId");
        JSONObject booked = call("addreservation", "memberId=" + login.getJSONObject("Data").getString("Id")
                + "&periodId=" + enc(periodId) + "&day=" + chosen.getString("day"), login.getJSONObject("Data").getString("Token"));
        if (!booked.getBoolean("success")) {
            fail(booked.toString());
        }
    }

    /** Types the phone and password into the login screen and presses its button. */
    protected static void submitLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.telephone, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
    }

    /** Logs in through the login screen; returns the screen the login went on to. */
    protected static Activity logIn(String phone, String password, Class<? extends Activity> then) {
        start(MainActivity.class);
        ActivityCollector.setActivity(then);
        LoginActivity login = start(LoginActivity.class);
        submitLogin(login, phone, password);
        return next(login, then);
    }
}
