/*
 * Drives the appointment booking screens, the letters template download and the history screen in
 * Robolectric through the AppTestBase helpers. It checks toasts, dialogs, visible text and the
 * JSON that SmartTsApplication keeps between screens. The online booking test goes from the hub
 * through login, the information form and the kind dialogs to a booking. The other tests first
 * seed saved JSON, or server data through call and bookAtStandIn, then check what a fresh screen
 * restores, downloads or lists. Kind choices are made in list dialogs, so pickInDialog is called
 * only once a dialog is showing.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplyForInformationActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplyForTypeActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.BookApplyActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.BookSceneActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.BookTransactActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.HistoricalRecordActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.HistoricalRecordContentActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.MainActivity;
import com.rallefen.smartts.android.custom.SlideViewPager;
import com.rallefen.smartts.android.util.Md5;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class BookingTest extends AppTestBase {

    /**
     * Returns a view's text as a String; a view that is not a TextView throws ClassCastException.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Ticks the dialog's row and confirms, as a user picks a kind. */
    static void pickInDialog(int row) {
        AlertDialog dialog = lastDialog();
        ListView list = dialog.findViewById(R.id.type_listView);
        // The dialog's rows are laid out later, so this waits until the wanted row exists;
        // getChildAt counts only laid-out children, so the row must be among them.
        waitFor(() -> list.getChildCount() > row);
        tap(list.getChildAt(row).findViewById(R.id.isChecked));
        // Pressing sure after the tick commits the row, and the kind's text on the screen then
        // shows it.
        tap(dialog.findViewById(R.id.sure));
    }

    @Test
    public void onlineBookingFromTheHubThroughLoginRefusesAFullPeriod() throws Exception {
        String phone = newAccount("secret1");
        start(com.rallefen.smartts.android.activity.MainActivity.class);
        MainActivity hub = start(MainActivity.class);
        // Booking online without a session opens login, and after login the information form comes
        // next.
        click(hub, R.id.bookOnline);
        LoginActivity login = next(hub, LoginActivity.class);
        submitLogin(login, phone, "secret1");
        ApplyForInformationActivity form = next(login, ApplyForInformationActivity.class);
        waitFor(() -> ((Spinner) form.findViewById(R.id.station)).getAdapter() != null);
        // The submit button starts disabled; ticking the agreement box enables it.
        assertTrue(!form.findViewById(R.id.applyForInfomation).isEnabled());
        tap(form.findViewById(R.id.check_agree));
        click(form, R.id.applyForInfomation);
        assertEquals("请输入申请人姓名！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.userName, "王五");
        // An identity number with a wrong final character is refused, while the same digits ending
        // in a lowercase x pass and are stored uppercased, as the IdNumber assert after submitting
        // shows.
        type(form, R.id.identityNumber, "110105194912310021");
        click(form, R.id.applyForInfomation);
        assertEquals("您的身份证号输入有误！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.identityNumber, "11010519491231002x");
        type(form, R.id.telephoneNumber, phone);
        type(form, R.id.emergencyPeople, "赵六");
        type(form, R.id.emergencyTelephone, "13800000000");
        click(form, R.id.applyForInfomation);
        assertEquals("11010519491231002X", SmartTsApplication.getApplyData().getJSONObject("information").getString("IdNumber"));

        ApplyForTypeActivity kinds = next(form, ApplyForTypeActivity.class);
        // Next with no kind ticked must toast that a booking kind is needed.
        click(kinds, R.id.next);
        assertEquals("请选择预约类型！", ShadowToast.getTextOfLatestToast());
        // Each tick opens that kind's list dialog; rows 0, 2 and 1 in the common, Hong Kong and
        // Taiwan dialogs give the texts asserted after each.
        tap(kinds.findViewById(R.id.check_common_passport));
        waitFor(() -> lastDialog() != null && lastDialog().isShowing());
        pickInDialog(0);
        assertEquals("旅游", text(kinds, R.id.common_select_text));
        tap(kinds.findViewById(R.id.check_hk_passport));
        waitFor(() -> lastDialog().isShowing());
        pickInDialog(2);
        assertEquals("澳门团队游1年一次", text(kinds, R.id.hk_select_text));
        tap(kinds.findViewById(R.id.check_taiwan_passport));
        waitFor(() -> lastDialog().isShowing());
        pickInDialog(1);
        assertEquals("探亲", text(kinds, R.id.taiwan_select_text));
        // Reopened, the kind unticked and the dialog left with Back: nothing is chosen any more.
        AlertDialog picked = lastDialog();
        click(kinds, R.id.common_passport);
        // The previous dialog is kept so that the wait sees a newly shown dialog rather than the
        // one just closed.
        waitFor(() -> lastDialog() != picked && lastDialog().isShowing());
        ListView common = lastDialog().findViewById(R.id.type_listView);
        waitFor(() -> common.getChildCount() > 0);
        tap(common.getChildAt(0).findViewById(R.id.isChecked));
        lastDialog().onBackPressed();
        click(kinds, R.id.next);
        // With the passport kind left without a visa, Next asks for that kind's visa type; picking
        // row 0 again fills it.
        assertEquals("请选择【护照】所对应的签证类型！", ShadowToast.getTextOfLatestToast());
        click(kinds, R.id.common_passport);
        waitFor(() -> lastDialog().isShowing());
        pickInDialog(0);
        click(kinds, R.id.next);

        BookApplyActivity book = next(kinds, BookApplyActivity.class);
        // The booking screen loads a limit of 1 with none booked yet; one booking reaches the
        // limit, so a second press is refused with the full toast.
        waitFor(() -> text(book, R.id.limitText).equals("1"));
        assertEquals("0", text(book, R.id.numText));
        click(book, R.id.bookTransactButton);
        waitFor(() -> "预约成功!".equals(dialogMessage()));
        // A successful booking finishes the information and kind screens behind it.
        assertTrue(form.isFinishing() && kinds.isFinishing());
        waitFor(() -> text(book, R.id.numText).equals("1"));
        click(book, R.id.bookTransactButton);
        assertEquals("预约人数已满，不允许再次预约！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedFormAndMacauKindComeBackOnce() throws Exception {
        // Saved information naming station st-2 makes the form select spinner position 1 and
        // refill the name.
        JSONObject information = new JSONObject().put("Station", "st-2").put("Name", "王五").put("IdNumber", "11010519491231002X")
                .put("ContactPhone", "13800000001").put("UrgentName", "赵六").put("UrgentPhone", "13800000000");
        SmartTsApplication.put("information", information);
        ApplyForInformationActivity form = start(ApplyForInformationActivity.class);
        Spinner station = form.findViewById(R.id.station);
        waitFor(() -> station.getAdapter() != null);
        assertEquals(1, station.getSelectedItemPosition());
        assertEquals("王五", text(form, R.id.userName));

        ApplyForTypeActivity kinds = start(ApplyForTypeActivity.class);
        tap(kinds.findViewById(R.id.check_hk_passport));
        waitFor(() -> lastDialog() != null && lastDialog().isShowing());
        pickInDialog(2);
        click(kinds, R.id.next);
        // A new screen restores the Macau choice, which ticks its box and opens its dialog.
        AlertDialog first = lastDialog();
        // A second screen is built directly so that it can be paused and resumed; setup shows the
        // restored Macau dialog, whose sure is pressed before the resume.
        org.robolectric.android.controller.ActivityController<ApplyForTypeActivity> again =
                org.robolectric.Robolectric.buildActivity(ApplyForTypeActivity.class).setup();
        waitFor(() -> lastDialog() != first && lastDialog().isShowing());
        tap(lastDialog().findViewById(R.id.sure));
        again.pause().resume();
        // After the pause and resume the restored Macau text must still show.
        assertEquals("澳门团队游1年一次", text(again.get(), R.id.hk_select_text));
        click(again.get(), R.id.next);
        // Next saves only MacauVisa, with no HongkongVisa entry, for a Macau-only choice.
        assertTrue(SmartTsApplication.getApplyData().has("MacauVisa"));
        assertTrue(!SmartTsApplication.getApplyData().has("HongkongVisa"));

        // Unchecking Hong Kong and Macau drops the choice: ticking it again starts empty.
        AlertDialog restored = lastDialog();
        // Tapping twice unticks and then reticks the box; the new dialog, confirmed with no row
        // chosen, leaves the placeholder text.
        tap(again.get().findViewById(R.id.check_hk_passport));
        tap(again.get().findViewById(R.id.check_hk_passport));
        waitFor(() -> lastDialog() != restored && lastDialog().isShowing());
        tap(lastDialog().findViewById(R.id.sure));
        assertEquals("请选择", text(again.get(), R.id.hk_select_text));

        // Choices saved in two kinds open two dialogs; each sure button closes its own.
        SmartTsApplication.put("TaiwanVisa", new JSONObject().put("TaiwanVisa", "tw-1").put("taiwanSelectedName", "团队旅游").put("taiwanSelectedPosition", 0));
        java.util.List<android.app.Dialog> open = new java.util.ArrayList<>();
        start(ApplyForTypeActivity.class);
        // Shown dialogs are gathered afresh on every poll, and only those still showing with a
        // sure button count, so the wait ends when exactly the two restored dialogs are up.
        waitFor(() -> {
            open.clear();
            for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && shown.findViewById(R.id.sure) != null) {
                    open.add(shown);
                }
            }
            return open.size() == 2;
        });
        for (android.app.Dialog shown : open) {
            tap(shown.findViewById(R.id.sure));
            // Each sure button must close the dialog it belongs to.
            assertTrue(!shown.isShowing());
        }
    }

    @Test
    public void lettersTemplateDownloads() throws Exception {
        // With storage mounted and a plain file named download where the folder belongs, the
        // download must fail, and no progress dialog may stay showing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "download");
        assertTrue(folder.createNewFile());
        ApplyForInformationActivity form = start(ApplyForInformationActivity.class);
        click(form, R.id.download_letters);
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("下载失败"));
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertTrue(shown.findViewById(R.id.update_progress) == null || !shown.isShowing());
        }

        // With the file removed the download succeeds and letters.docx must be non-empty.
        assertTrue(folder.delete());
        click(form, R.id.download_letters);
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("下载完毕！"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download/letters.docx").length() > 0);
    }

    @Test
    public void bookingByStationAndItsPictures() throws Exception {
        logIn(newAccount("secret1"), "secret1", com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity.class);
        BookTransactActivity book = start(BookTransactActivity.class);
        Spinner stations = book.findViewById(R.id.bookSpinner);
        // The station spinner and its limit of 1 load later; after choosing date value 2 and
        // booking, the same wait runs again so the screen has reloaded before going on.
        waitFor(() -> stations.getAdapter() != null && text(book, R.id.limitText).equals("1"));
        ((NumberPicker) book.findViewById(R.id.dateNumberPicker)).setValue(2);
        click(book, R.id.bookTransactButton);
        waitFor(() -> stations.getAdapter() != null && text(book, R.id.limitText).equals("1"));

        click(book, R.id.transactText);
        // Tapping the transact text starts the picture screen; its intent is taken from the shadow
        // and started by hand so that the stationId extra is kept.
        Intent scene = shadowOf(book).getNextStartedActivity();
        BookSceneActivity pictures = start(BookSceneActivity.class, scene);
        SlideViewPager pager = pictures.findViewById(R.id.slide_viewpager);
        // The expected count comes from the reservationpicture call for the intent's station, so
        // the pager must end with one child per picture, and at least one.
        int expected = call("reservationpicture", "stationId=" + scene.getStringExtra("stationId"), null).getJSONArray("Data").length();
        assertTrue(expected > 0);
        waitFor(() -> pager.getChildCount() == expected);
    }

    @Test
    public void historyListsOpensAndDeletesRecords() throws Exception {
        String phone = newAccount("secret1");
        // Two bookings are made through the helper and one Macau-only application is sent directly
        // with the login token, so the history should list one application and two bookings.
        bookAtStandIn(phone, "secret1", 0, 2);
        bookAtStandIn(phone, "secret1", 1, 2);
        // The password goes to login as its Md5.getMD5 hash; the Id and Token from this answer are
        // reused for the sending and the polling below.
        JSONObject login = call("login", "Account=" + phone + "&Password=" + Md5.getMD5("secret1"), null).getJSONObject("Data");
        String token = login.getString("Token");
        assertTrue(call("send_apply", "Member=" + login.getString("Id") + "&Station=st-1&Name=" + enc("王五")
                + "&IdentityCode=11010519491231002X&Gender=g-1&Nation=n-1&Birthday=1949-12-31&Send=a684b801-843d-b2d5-39e7-3c750834cefa"
                + "&SendAddress=" + enc("示例路1号") + "&SendPost=063000&SendPerSon=" + enc("王五") + "&SendPhone=13800000001"
                + "&KindMacau=true&PassMacau=a9163434-d4dc-f351-33cb-062b76bae19d"
                + "&VisaMacau=a85bb664-2bb7-04d0-fd66-0d94934fe9ad&VisaItemMacau=25498215-f3b5-9ffc-2fc2-bd5fac6258a2", token).getBoolean("success"));

        logIn(phone, "secret1", com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity.class);
        HistoricalRecordActivity history = start(HistoricalRecordActivity.class);
        ListView applies = history.findViewById(R.id.historicalrecordlist);
        ListView bookings = history.findViewById(R.id.historicalrecordbespeak);
        waitFor(() -> applies.getAdapter() != null && bookings.getAdapter() != null);
        assertEquals(1, applies.getAdapter().getCount());
        assertEquals(2, bookings.getAdapter().getCount());
        View row = applies.getChildAt(0);
        String applyId = ((TextView) row.findViewById(R.id.historicalrecord_id)).getText().toString();
        // The row's hidden id is 36 characters long, the length of a hyphenated UUID.
        assertEquals(36, applyId.length());

        tapRow(applies, 0);
        HistoricalRecordContentActivity content = next(history, HistoricalRecordContentActivity.class);
        waitFor(() -> text(content, R.id.historicalrecord_content_name).equals("王五"));
        assertEquals(View.VISIBLE, content.findViewById(R.id.historicalrecord_content_visahk_a).getVisibility());
        // A Macau-only application shows its section too.
        assertEquals("团队旅游", text(content, R.id.historicalrecord_content_visahk));
        assertEquals(View.VISIBLE, content.findViewById(R.id.historicalrecord_content_send_a).getVisibility());

        // The right header button enters selection mode, in which booking rows carry the
        // unselected icon; the wait checks the first row's select entry.
        click(history, R.id.head_right);
        waitFor(() -> Integer.valueOf(R.mipmap.exitandentry_historicalrecord_noselected)
                .equals(((java.util.Map<?, ?>) bookings.getAdapter().getItem(0)).get("select")));
        // One booking and the application are selected, then deleted, leaving one booking in the
        // list.
        tapRow(bookings, 0);
        tapRow(applies, 0);
        click(history, R.id.historicalrecord_delete_history_button);
        assertEquals(1, bookings.getAdapter().getCount());
        tapRow(bookings, 0);
        assertEquals(0, ((java.util.Map<?, ?>) bookings.getAdapter().getItem(0)).get("value"));
        // The server is polled until its history also holds no applications and one reservation;
        // checked exceptions from call are rethrown unchecked because the lambda cannot throw
        // them.
        waitFor(() -> {
            try {
                JSONObject left = call("historicalrecord", "id=" + login.getString("Id"), token).getJSONObject("Data");
                return left.getJSONArray("applyList").length() == 0 && left.getJSONArray("reservationList").length() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
