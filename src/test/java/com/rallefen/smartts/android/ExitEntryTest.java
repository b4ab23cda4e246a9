/*
 * Drives the exit-and-entry screens under Robolectric: the hub's tiles, the paged news list, the
 * culture and instructions lists with their title search, the process steps, the language and
 * station pages, and the older hub. Each test starts a screen, acts on its views with the
 * base-class helpers, then reads the next started intent or the next screen and checks titles, row
 * counts and loaded URLs. The static helpers tapRow, title, rows and row are also called from
 * LegalTest and ToolsTest, so changing them changes those tests too. The login paths check that
 * ActivityCollector holds the screen to open once login succeeds.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplicationInformationActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ApplyForInformationActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.CultureActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.HistoricalRecordActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.InformationContentActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.InstructionsActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.InstructionsActivityBF;
import com.rallefen.smartts.android.activity.exitAndEntry.InstructionsItemActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.LanguageActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.LanguageContentActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.MainActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.MainOldActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.NewsActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ProcessActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ProcessDetailedActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ToolStationActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ToolStationContentActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ToolsActivity;
import com.rallefen.smartts.android.activity.personalCenter.PersonalCenterActivity;
import com.rallefen.smartts.android.custom.SlideViewPager;
import com.rallefen.smartts.android.custom.paging.XListView;

import org.junit.Test;

public class ExitEntryTest extends AppTestBase {
    /**
     * Type extra that the hub's news tile must pass to NewsActivity; the news test starts the list
     * with the same value, so both read the same articles.
     */
    private static final String NEWS = "32345038-d5df-3c51-4ba5-af7df0f22ab1";

    /** Taps the list's header (refresh) or its footer (load more), as a user does. */
    static void tapRow(XListView list, boolean footer) {
        // Position 0 is the header and the last adapter position is the footer, so on a list of 8
        // adapter rows the footer is position 7.
        tapRow(list, footer ? list.getAdapter().getCount() - 1 : 0);
    }

    /**
     * Fails with a ClassCastException or NullPointerException if the screen has no head_title
     * TextView.
     */
    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.head_title)).getText().toString();
    }

    static int rows(ListView list) {
        // Gives -1 instead of throwing while no adapter is set, so waitFor conditions can poll a
        // list before its first load; the count includes the header and footer rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static Object row(ListView list, int position) {
        // Each adapter item is a Map with its text under "title"; because position 0 is the
        // header, the first data row is position 1.
        return ((java.util.Map<?, ?>) list.getAdapter().getItem(position)).get("title");
    }

    @Test
    public void hubTilesOpenTheirScreensAndBookingGoesThroughLogin() throws Exception {
        String phone = newAccount("secret1");
        // The app's home MainActivity shares its simple name with the imported hub, so it is named
        // with its full package.
        start(com.rallefen.smartts.android.activity.MainActivity.class);
        // The controller is kept so that the same hub can be paused and resumed after login
        // instead of being started afresh.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity hub = controller.get();
        // tiles and screens are parallel arrays: the tile at index i must open the screen at index
        // i.
        int[] tiles = {R.id.tools, R.id.news, R.id.culture, R.id.instructions, R.id.process};
        Class<?>[] screens = {ToolsActivity.class, NewsActivity.class, CultureActivity.class, InstructionsActivity.class, ProcessActivity.class};
        // If the cancelled press started a screen, the loop's first getNextStartedActivity would
        // read that intent instead of the tools tile's and fail.
        pressThenCancel(hub.findViewById(R.id.process));
        for (int i = 0; i < tiles.length; i++) {
            click(hub, tiles[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only its own tile's start.
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (tiles[i] == R.id.news) {
                assertEquals(NEWS, opened.getStringExtra("type"));
            }
        }
        click(hub, R.id.bookOnline);
        LoginActivity login = next(hub, LoginActivity.class);
        // Before login, the collector holds the class to open once login succeeds.
        assertEquals(ApplyForInformationActivity.class, ActivityCollector.getActivity());
        submitLogin(login, phone, "secret1");
        // Closing the booking form brings the hub back to the top.
        next(login, ApplyForInformationActivity.class).finish();

        // Back on the same hub, the user is logged in now.
        controller.pause().resume();
        click(hub, R.id.bookOnline);
        assertEquals(ApplyForInformationActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsPagesForwardAndBackAndOpensAnArticle() throws Exception {
        NewsActivity news = start(NewsActivity.class, new Intent().putExtra("type", NEWS));
        XListView list = news.findViewById(R.id.newsContentListView);
        // 8 rows counting the header and the footer.
        waitFor(() -> rows(list) == 8);
        assertEquals("出入境办证大厅调整办公时间", row(list, 1));
        // The footer tap replaces the rows instead of appending them: the count drops from 8 to 4
        // on the last page.
        tapRow(list, true);
        waitFor(() -> rows(list) == 4);
        assertEquals("出境游安全提醒", row(list, 1));
        // The last page has no footer to load past totalCount.
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).getVisibility());
        // A header tap pages back, so page one's first article returns.
        tapRow(list, false);
        waitFor(() -> "出入境办证大厅调整办公时间".equals(row(list, 1)));
        // On the first page a header tap reloads that page instead of going below it, so the count
        // stays 8 and the first title is unchanged.
        tapRow(list, false);
        waitFor(() -> rows(list) == 8);
        assertEquals("出入境办证大厅调整办公时间", row(list, 1));

        // Position 2 is the second article of page one.
        tapRow(list, 2);
        InformationContentActivity article = next(news, InformationContentActivity.class);
        assertEquals("出入境和居留资讯", title(article));
        String url = shadowOf((WebView) article.findViewById(R.id.infomationHtml)).getLastLoadedUrl();
        assertEquals("http://app.example:8011//upload/html/news-02.html", url);
        // Fetches the page over HTTP to check that the server really serves the article, not only
        // that the WebView was pointed at the address.
        assertTrue(java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(url)).build(),
                java.net.http.HttpResponse.BodyHandlers.ofString()).body().contains("暑期出境旅游提示"));
    }

    @Test
    public void cultureShowsPicturesAndItsListsSearchByTitle() {
        CultureActivity culture = start(CultureActivity.class);
        SlideViewPager pictures = culture.findViewById(R.id.cultureSlideviewpager);
        // The pager fills after the pictures load; two children means both pictures are in.
        waitFor(() -> pictures.getChildCount() == 2);
        ListView entries = culture.findViewById(R.id.cultureListView);
        // Row 2 of the culture list opens a content page, while row 0 opens the
        // InstructionsItemActivity list checked below.
        tapRow(entries, 2);
        InformationContentActivity page = next(culture, InformationContentActivity.class);
        assertEquals("出入境文化", title(page));
        tapRow(entries, 0);
        InstructionsItemActivity hall = next(culture, InstructionsItemActivity.class);
        XListView list = hall.findViewById(R.id.instructionItemListView);
        waitFor(() -> rows(list) == 7);
        type(hall, R.id.selectNewsEdit, "遵化");
        click(hall, R.id.selectNewsButton);
        // One match gives 3 rows: header, the match and the footer.
        waitFor(() -> rows(list) == 3);
        assertEquals("遵化市出入境接待室", row(list, 1));
        type(hall, R.id.selectNewsEdit, "没有这一条");
        click(hall, R.id.selectNewsButton);
        // A search with no match shows noData and hides the list as INVISIBLE, not GONE.
        waitFor(() -> hall.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void instructionsAndTheOldGuidesOpenTheRightArticles() {
        InstructionsActivity instructions = start(InstructionsActivity.class);
        XListView list = instructions.findViewById(R.id.instructionsListView);
        waitFor(() -> rows(list) == 8);
        // Position 1 is the first guide.
        tapRow(list, 1);
        InformationContentActivity article = next(instructions, InformationContentActivity.class);
        assertEquals("办事须知", title(article));
        assertEquals("http://app.example:8011//upload/html/guide-01.html",
                shadowOf((WebView) article.findViewById(R.id.infomationHtml)).getLastLoadedUrl());

        InstructionsActivityBF guides = start(InstructionsActivityBF.class);
        ListView rows = guides.findViewById(R.id.instructionsListView);
        String[] types = {"cedb0c0b-67a3-1d5a-552e-7c445b150336", "3e4313ac-8d08-1547-b54e-87cb53888039", "0be76a89-4024-84c7-8926-bd487119a2d0"};
        // Rows 1 to 3 map to types[0] to types[2]; each tap must pass its own type extra.
        for (int i = 0; i < 3; i++) {
            tapRow(rows, i + 1);
            assertEquals(types[i], next(guides, InstructionsItemActivity.class).getIntent().getStringExtra("type"));
        }
    }

    @Test
    public void processStepsGoToLoginOrTheirScreens() throws Exception {
        String phone = newAccount("secret1");
        org.robolectric.android.controller.ActivityController<ProcessActivity> controller =
                org.robolectric.Robolectric.buildActivity(ProcessActivity.class).setup();
        ProcessActivity process = controller.get();
        // Each step a logged-out user taps overwrites the collector's destination, so the login
        // screen kept is the one opened from the form step, whose destination is
        // ApplyForInformationActivity.
        click(process, R.id.exitandentry_process_registered);
        next(process, LoginActivity.class);
        assertEquals(PersonalCenterActivity.class, ActivityCollector.getActivity());
        click(process, R.id.exitandentry_process_toform);
        LoginActivity login = next(process, LoginActivity.class);
        assertEquals(ApplyForInformationActivity.class, ActivityCollector.getActivity());
        // Instructions and appointment details open without login.
        click(process, R.id.exitandentry_process_toinstructions);
        next(process, InstructionsActivity.class);
        click(process, R.id.exitandentry_process_toappointment);
        ProcessDetailedActivity detail = next(process, ProcessDetailedActivity.class);
        assertEquals("业务办理流程详情", title(detail));

        // Logged in from a step, the user comes back to the same steps, which now open at once.
        submitLogin(login, phone, "secret1");
        next(login, ApplyForInformationActivity.class).finish();
        // The pause and resume put the screen back in front as after returning from the form; the
        // registered step then starts PersonalCenterActivity directly.
        controller.pause().resume();
        click(process, R.id.exitandentry_process_registered);
        assertEquals(PersonalCenterActivity.class.getName(), shadowOf(process).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languagePagesAndStationsShow() throws Exception {
        LanguageActivity language = start(LanguageActivity.class);
        ListView rows = language.findViewById(R.id.languageListView);
        tapRow(rows, 2);
        LanguageContentActivity page = next(language, LanguageContentActivity.class);
        assertEquals("file:///android_asset/language/04.html",
                shadowOf((WebView) page.findViewById(R.id.infomationHtml)).getLastLoadedUrl());
        // The banner image opens another asset page; its address is checked in the "html" extra
        // instead of on the WebView.
        click(language, R.id.languageImage);
        assertEquals("file:///android_asset/language/03.html", next(language, LanguageContentActivity.class).getIntent().getStringExtra("html"));
        // open throws IOException for a missing asset, so all six pages, 01 to 06, must be
        // bundled.
        for (int i = 1; i <= 6; i++) {
            assertNotNull(language.getAssets().open("language/0" + i + ".html"));
        }

        ToolStationActivity stations = start(ToolStationActivity.class);
        tapRow((ListView) stations.findViewById(R.id.toolStationListView), 0);
        ToolStationContentActivity station = next(stations, ToolStationContentActivity.class);
        // The labels carry their prefixes inside the text, so the whole string is compared.
        assertEquals("地址：示例市示例路1号", ((TextView) station.findViewById(R.id.station_AddressText)).getText().toString());
        assertEquals("电话：0000-0000001", ((TextView) station.findViewById(R.id.station_TelText)).getText().toString());
        assertNotNull(station.findViewById(R.id.station_AddressImg).getBackground());
    }

    @Test
    public void oldHubTilesOpenTheirScreens() {
        MainOldActivity old = start(MainOldActivity.class);
        // The history tile is only checked to open HistoricalRecordActivity.
        click(old, R.id.personal_history);
        next(old, HistoricalRecordActivity.class);
        click(old, R.id.news);
        // Its news tile names no type, so the list pages through the articles of every type.
        NewsActivity news = next(old, NewsActivity.class);
        XListView list = news.findViewById(R.id.newsContentListView);
        waitFor(() -> rows(list) == 8);
        Object first = row(list, 1);
        tapRow(list, true);
        // Paging forward still gives a full page of 8 rows with a different first title, so with
        // no type more than one page of articles is listed.
        waitFor(() -> rows(list) == 8 && !first.equals(row(list, 1)));
        tapRow(list, 1);
        next(news, InformationContentActivity.class);
        // The old application tile goes through login with ApplicationInformationActivity as
        // destination.
        click(old, R.id.application);
        next(old, LoginActivity.class);
        assertEquals(ApplicationInformationActivity.class, ActivityCollector.getActivity());
    }
}
