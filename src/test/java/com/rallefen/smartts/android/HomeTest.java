/*
 * Checks the app's home screen: its launcher entry and picture pager, the unread-notice badge for
 * a logged-in user, the version check and download, behaviour with no network, and closing every
 * screen on back. Tests set up state through the base class, change Robolectric shadows for
 * package info, storage and connectivity, then start MainActivity and wait for its asynchronous
 * results. Several checks read the latest toast or dialog, so ShadowToast is reset where an
 * earlier toast could satisfy a wait.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.MainActivity;
import com.rallefen.smartts.android.activity.SelectPictureActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.BookTransactActivity;
import com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity;
import com.rallefen.smartts.android.custom.SlideViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    @Test
    public void launcherShowsTitleAndTheStandInPictures() {
        // The package manager's launch intent proves MainActivity is the declared launcher screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rallefen.smartts.android");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = start(MainActivity.class);
        assertEquals("智慧唐山", ((TextView) home.findViewById(R.id.head_title)).getText().toString());
        SlideViewPager pager = home.findViewById(R.id.main_viewpager);
        // The pager gains its pages before their pictures arrive, so the wait also needs the third
        // page's drawable.
        waitFor(() -> pager.getChildCount() == 3 && ((ImageView) pager.getChildAt(2)).getDrawable() != null);

        // The first picture opens SelectPictureActivity with type "main" and a relative html path,
        // which the page then joins to the server address.
        tap(pager.getChildAt(0));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("main", opened.getStringExtra("type"));
        assertEquals("upload/html/news-01.html", opened.getStringExtra("html"));
        SelectPictureActivity page = start(SelectPictureActivity.class, opened);
        assertEquals("http://app.example:8011//upload/html/news-01.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.pictureHtml)).getLastLoadedUrl());
    }

    @Test
    public void loggedInUserSeesUnreadNoticeCount() throws Exception {
        String phone = newAccount("secret1");
        // One booking leads to one unread notice, so the badge shows 1.
        bookAtStandIn(phone, "secret1", 1, 2);
        logIn(phone, "secret1", PersonalCenterActivity.class);
        MainActivity home = start(MainActivity.class);
        TextView badge = home.findViewById(R.id.notifications);
        // The badge stays hidden until the count arrives.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void updateCheckIsQuietForTheCurrentVersionAndOffersANewerFile() throws Exception {
        logIn(newAccount("secret1"), "secret1", PersonalCenterActivity.class);
        PersonalCenterActivity centre = start(PersonalCenterActivity.class);
        ListView versions = centre.findViewById(R.id.versionListView);
        // With the installed version current, the check only reports that it is already the latest
        // version.
        tapRow(versions, 0);
        waitFor(() -> "已经是最新版本了！".equals(dialogMessage()));

        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.rallefen.smartts.android");
        // Setting the installed versionCode to 0 makes the server's version newer, so the home
        // screen offers an update when it starts.
        installed.versionCode = 0;
        // The download goes under external storage, which must be mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity home = start(MainActivity.class);
        waitFor(() -> lastDialog() != null && "发现新版本，是否立即更新？".equals(String.valueOf(shadowOf(lastDialog()).getMessage())));
        pressOk();
        // After OK the last dialog is the progress dialog; it closes when the download ends, and
        // its bar then stands above 90.
        waitFor(() -> !lastDialog().isShowing());
        ProgressBar progress = lastDialog().findViewById(R.id.update_progress);
        assertTrue(progress.getProgress() > 90);
        // The stand-in's file is not a package signed like this app: it is removed, not installed.
        assertFalse(new java.io.File(Environment.getExternalStorageDirectory(), "download/smartts_android_1.apk").exists());
        // No install intent is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkCallsShowNetworkUnavailableAndTheReceiverWarns() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the home screen shows the network-unavailable toast as it starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(MainActivity.class);
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // Without the station list, tapping the station's pictures does nothing.
        BookTransactActivity book = start(BookTransactActivity.class);
        click(book, R.id.transactText);
        assertNull(shadowOf(book).getNextStartedActivity());

        // Both wifi and mobile are set disconnected so the receiver finds no connection on either.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Cleared so that the wait below cannot match the earlier toast.
        ShadowToast.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "网络连接已断开".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backOnTheHomeScreenClosesEveryScreen() {
        MainActivity home = start(MainActivity.class);
        Activity hub = start(com.rallefen.smartts.android.activity.exitAndEntry.MainActivity.class);
        // Both screens register with ActivityCollector when started.
        assertEquals(2, ActivityCollector.getInstance().getActivities().size());
        // Back on home finishes every collected screen and drops it from the collector.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(hub.isFinishing());
        assertFalse(ActivityCollector.getInstance().getActivities().contains(hub));
        assertNotNull(home);
    }
}
