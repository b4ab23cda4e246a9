/*
 * Checks the legal-services screens: the hub reached from the home screen, the paged and
 * searchable law lists, the police-record and case-status lookups, and a bundled notification
 * page. The lists reuse ExitEntryTest's static helpers, so row counts include the header and
 * footer rows and titles come from each item's "title" key. Each lookup is checked with an empty
 * input, a known number and an unknown number, each of the first and last showing its own toast.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallefen.smartts.android.activity.legal.CaseStatusActivity;
import com.rallefen.smartts.android.activity.legal.LawActivity;
import com.rallefen.smartts.android.activity.legal.LawContentActivity;
import com.rallefen.smartts.android.activity.legal.LawItemActivity;
import com.rallefen.smartts.android.activity.legal.MainActivity;
import com.rallefen.smartts.android.activity.legal.NotificationActivity;
import com.rallefen.smartts.android.activity.legal.PoliceRecordActivity;
import com.rallefen.smartts.android.activity.legal.PoliceRecordListActivity;
import com.rallefen.smartts.android.custom.paging.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LegalTest extends AppTestBase {

    /**
     * Same shape as ToolsTest.text; fails if the id is not a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void hubTilesOpenTheirScreens() {
        com.rallefen.smartts.android.activity.MainActivity home = start(com.rallefen.smartts.android.activity.MainActivity.class);
        // A cancelled press on the exit-and-entry tile must not start a screen, or the next check
        // would read that intent.
        pressThenCancel(home.findViewById(R.id.main_exitandentry));
        click(home, R.id.main_law);
        MainActivity legal = next(home, MainActivity.class);
        pressThenCancel(legal.findViewById(R.id.casestatus));
        click(legal, R.id.policerecord);
        next(legal, PoliceRecordActivity.class);
        click(legal, R.id.casestatus);
        next(legal, CaseStatusActivity.class);
        click(legal, R.id.administrativepenalty);
        // Only the extras of the penalty and review intents are checked, not which screen they
        // start.
        Intent penalty = shadowOf(legal).getNextStartedActivity();
        assertEquals("1", penalty.getStringExtra("kind"));
        assertEquals("XZCF", penalty.getStringExtra("category"));
        click(legal, R.id.administrativereview);
        assertEquals("XZFY", shadowOf(legal).getNextStartedActivity().getStringExtra("category"));
        click(legal, R.id.lawsandregulationsd);
        LawActivity laws = next(legal, LawActivity.class);
        // LawActivity finishes itself at once and forwards to LawItemActivity, whose title names
        // the list it opens.
        assertTrue(laws.isFinishing());
        LawItemActivity items = next(laws, LawItemActivity.class);
        assertEquals("工商法律法规", text(items, R.id.head_title));
    }

    @Test
    public void lawListPagesSearchesAndOpensContent() {
        // The category and kind extras choose which law list is loaded and its title.
        LawItemActivity items = start(LawItemActivity.class, new Intent().putExtra("category", "FLFG").putExtra("kind", "0"));
        XListView list = items.findViewById(R.id.lawItemListView);
        // 7 rows: header, five laws and footer.
        waitFor(() -> ExitEntryTest.rows(list) == 7);
        ExitEntryTest.tapRow(list, true);
        // The second page replaces the first: 3 rows, one law.
        waitFor(() -> ExitEntryTest.rows(list) == 3);
        assertEquals("出境入境边防检查条例", ExitEntryTest.row(list, 1));
        type(items, R.id.selectLawEdit, "护照");
        click(items, R.id.selectNewsButton);
        // The search narrows the list by title, so the first row becomes the matching law.
        waitFor(() -> "中华人民共和国护照法".equals(ExitEntryTest.row(list, 1)));
        tapRow(list, 1);
        LawContentActivity content = next(items, LawContentActivity.class);
        // The content screen fills its title after loading; its body is set through
        // loadDataWithBaseURL, so the check reads that data instead of a URL.
        waitFor(() -> text(content, R.id.lawTitle).equals("中华人民共和国护照法"));
        assertTrue(shadowOf((WebView) content.findViewById(R.id.lawContent)).getLastLoadDataWithBaseURL().data.contains("第一条"));

        LawItemActivity review = start(LawItemActivity.class, new Intent().putExtra("category", "XZFY").putExtra("kind", "2"));
        assertEquals("行政复议", text(review, R.id.head_title));
        type(review, R.id.selectLawEdit, "没有这一条");
        click(review, R.id.selectNewsButton);
        // noLawData appears when a search finds nothing.
        waitFor(() -> review.findViewById(R.id.noLawData).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void policeRecordQuery() {
        PoliceRecordActivity query = start(PoliceRecordActivity.class);
        click(query, R.id.policerecordButton);
        // An empty number only shows a toast.
        assertEquals("请输入接警编号！", ShadowToast.getTextOfLatestToast());
        type(query, R.id.policerecordEdit, "JJ2026001");
        click(query, R.id.policerecordButton);
        // The number is handed to PoliceRecordListActivity, which looks it up and shows the number
        // and its result.
        PoliceRecordListActivity record = next(query, PoliceRecordListActivity.class);
        waitFor(() -> text(record, R.id.policeNoText).equals("JJ2026001"));
        assertEquals("已调解", text(record, R.id.Result));
        // An unknown number, passed straight in the "policeEdit" extra, ends in a toast asking to
        // check the number and query again.
        PoliceRecordListActivity unknown = start(PoliceRecordListActivity.class, new Intent().putExtra("policeEdit", "JJ0"));
        waitFor(() -> "请核对接警编号，重新查询！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(unknown);
    }

    @Test
    public void caseStatusQuery() {
        CaseStatusActivity cases = start(CaseStatusActivity.class);
        click(cases, R.id.casestatusButton);
        assertEquals("请输入案件编号！", ShadowToast.getTextOfLatestToast());
        type(cases, R.id.casestatusEdit, "AJ2026001");
        click(cases, R.id.casestatusButton);
        // Case status is shown on the same screen; no new screen is started.
        waitFor(() -> text(cases, R.id.caseStatusText).equals("审理中"));
        type(cases, R.id.casestatusEdit, "AJ0");
        click(cases, R.id.casestatusButton);
        waitFor(() -> "请核对案件编号，重新查询！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationPageShowsItsAsset() throws Exception {
        NotificationActivity page = start(NotificationActivity.class);
        assertEquals("file:///android_asset/notification.html",
                shadowOf((WebView) page.findViewById(R.id.webnotification)).getLastLoadedUrl());
        // open throws IOException if the page is not bundled.
        assertNotNull(page.getAssets().open("notification.html"));
    }
}
