/*
 * Follows one user's notices from booking to deletion: bookings lead to notices, the home notice
 * tab goes through login when logged out, the badge counts notices not yet seen, and delete mode
 * removes selected rows after confirmation. Each step relies on the server state the steps before
 * it left, so the order of bookings and screens matters.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.activity.MainActivity;
import com.rallefen.smartts.android.activity.NoticeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NoticeTest extends AppTestBase {

    @Test
    public void bookedUserSeesNoticesAndDeletesTheSelectedOnes() throws Exception {
        String phone = newAccount("secret1");
        bookAtStandIn(phone, "secret1", 0, 1);
        bookAtStandIn(phone, "secret1", 1, 1);

        // Logged out, the notice tab goes through login to the notices.
        MainActivity home = start(MainActivity.class);
        click(home, R.id.noticeLayout);
        LoginActivity login = next(home, LoginActivity.class);
        submitLogin(login, phone, "secret1");
        NoticeActivity first = next(login, NoticeActivity.class);
        ListView seen = first.findViewById(R.id.noticeListView);
        // Two bookings give two notices; each item is a Map with its text under "notice_content".
        waitFor(() -> seen.getAdapter() != null && seen.getAdapter().getCount() == 2);
        assertTrue(String.valueOf(((java.util.Map<?, ?>) seen.getAdapter().getItem(0)).get("notice_content")).contains("预约"));
        first.finish();

        // One more booking: the badge counts the notice not seen yet.
        bookAtStandIn(phone, "secret1", 2, 1);
        // A new home screen fetches the count again: only the third notice is unseen, so the badge
        // shows 1 while the list holds 3.
        MainActivity again = start(MainActivity.class);
        TextView badge = again.findViewById(R.id.notifications);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        click(again, R.id.noticeLayout);
        NoticeActivity notices = next(again, NoticeActivity.class);
        ListView list = notices.findViewById(R.id.noticeListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // The header's right button turns on delete mode, which shows the delete bar.
        click(notices, R.id.head_right);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.notice_delete_Layout).getVisibility());
        click(notices, R.id.noticeDeleteButton);
        pressOk();
        // Confirming with nothing selected only shows a toast asking to select records.
        assertEquals("请选中要删除的记录！", ShadowToast.getTextOfLatestToast());

        // Selecting rows 0 and 1 and deleting them leaves 1 of the 3 notices.
        tapRow(list, 0);
        tapRow(list, 1);
        click(notices, R.id.noticeDeleteButton);
        pressOk();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Back while in delete mode hides the delete bar as GONE.
        notices.onBackPressed();
        assertEquals(View.GONE, notices.findViewById(R.id.notice_delete_Layout).getVisibility());
    }
}
