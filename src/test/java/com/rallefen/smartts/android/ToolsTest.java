/*
 * Checks the travel tools: currency exchange against the server's rate table, weather for two
 * cities, and the travel-agency list with its paging, search, star display and a rating that needs
 * login. Screens load asynchronously, so each check waits for an adapter or a text before reading
 * it. In the rating test login runs through ActivityCollector, which brings the agency screen back
 * once login succeeds.
 */
package com.rallefen.smartts.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ExchangeActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.ToolsActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.TravelagencyActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.TravelagencyContentActivity;
import com.rallefen.smartts.android.activity.exitAndEntry.WeatherActivity;
import com.rallefen.smartts.android.custom.paging.XListView;

import org.junit.Test;

public class ToolsTest extends AppTestBase {

    /**
     * Same shape as LegalTest.text.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void exchangeConvertsWithTheRateTableAndRefusesAnEmptyAmount() {
        ExchangeActivity exchange = start(ExchangeActivity.class);
        Spinner from = exchange.findViewById(R.id.exchange_from);
        // The spinners are filled after the rates load; the defaults are CNY to USD.
        waitFor(() -> from.getAdapter() != null);
        assertEquals("CNY 人民币", from.getSelectedItem());
        assertEquals("USD 美元", ((Spinner) exchange.findViewById(R.id.exchange_to)).getSelectedItem());
        // An empty amount shows a dialog instead of converting.
        click(exchange, R.id.exitandentry_exchange_button);
        assertEquals("请输入需要兑换的金额！", dialogMessage());
        type(exchange, R.id.exitandentry_exchange_money, "100");
        click(exchange, R.id.exitandentry_exchange_button);
        waitFor(() -> text(exchange, R.id.exitandentry_exchange_money_text).length() > 0);
        // 100 at the table's rate of 0.1405 gives 14.0500, shown with four decimal places.
        assertEquals("14.0500", text(exchange, R.id.exitandentry_exchange_money_text));
        assertEquals("美元", text(exchange, R.id.exitandentry_exchange_money_name));
    }

    @Test
    public void weatherShowsTwoCities() {
        ToolsActivity tools = start(ToolsActivity.class);
        // Row 1 of the tools list is the weather screen.
        tapRow((ListView) tools.findViewById(R.id.toolsListView), 1);
        WeatherActivity weather = next(tools, WeatherActivity.class);
        assertEquals("天气查询", text(weather, R.id.head_title));
        Spinner city = weather.findViewById(R.id.weather_city);
        // The first city is selected by default.
        click(weather, R.id.weather_button);
        waitFor(() -> text(weather, R.id.weather_text).equals("唐山 晴"));
        assertEquals("3℃", text(weather, R.id.weather_temperature));
        city.setSelection(1);
        click(weather, R.id.weather_button);
        waitFor(() -> text(weather, R.id.weather_text).equals("北京 多云"));
        assertEquals("5℃", text(weather, R.id.weather_temperature));
    }

    @Test
    public void agenciesPageSearchAndTakeARatingThroughLogin() throws Exception {
        String phone = newAccount("secret1");
        start(com.rallefen.smartts.android.activity.MainActivity.class);
        TravelagencyActivity agencies = start(TravelagencyActivity.class);
        XListView list = agencies.findViewById(R.id.travelagency_listview);
        waitFor(() -> ExitEntryTest.rows(list) == 7);
        // The first agency has 4.5: four whole stars, then the half star at the right.
        View first = list.getChildAt(1);
        android.widget.ImageView half = first.findViewById(R.id.exitandentry_travelagency_level5);
        assertEquals(R.mipmap.exitandentry_travelagency_halflevel, shadowOf(half.getDrawable()).getCreatedFromResId());
        assertTrue(half.getLeft() > first.findViewById(R.id.exitandentry_travelagency_level4).getLeft());
        // The second page replaces the first: 4 rows, two agencies.
        ExitEntryTest.tapRow(list, true);
        waitFor(() -> ExitEntryTest.rows(list) == 4);
        type(agencies, R.id.exitandentry_travelagency_searchtext, "遵化");
        click(agencies, R.id.exitandentry_travelagency_search);
        // The search keeps one agency: 3 rows with header and footer.
        waitFor(() -> ExitEntryTest.rows(list) == 3);
        tapRow(list, 1);
        Intent opened = shadowOf(agencies).getNextStartedActivity();
        assertEquals("遵化文化旅行社", opened.getStringExtra("Name"));

        // The content screen is started with the same intent the list produced.
        TravelagencyContentActivity agency = start(TravelagencyContentActivity.class, opened);
        assertEquals("99", text(agency, R.id.travelagency_content_browsecount));
        // A logged-out tap on a star goes to login with the agency screen recorded as destination.
        click(agency, R.id.travelagency_contentlevel4);
        LoginActivity login = next(agency, LoginActivity.class);
        assertEquals(TravelagencyContentActivity.class, ActivityCollector.getActivity());
        submitLogin(login, phone, "secret1");
        TravelagencyContentActivity rated = next(login, TravelagencyContentActivity.class);
        click(rated, R.id.travelagency_contentlevel4);
        waitFor(() -> "评分成功".equals(dialogMessage()));
        // The agency had 5.0 from one vote; two stars make 3.5.
        assertEquals("3.5分", text(rated, R.id.travelagency_content_score));

        // Reopened, the star images change after loading: level4 takes the contentlevel image
        // while level3 keeps contentlevel0.
        TravelagencyContentActivity again = start(TravelagencyContentActivity.class, opened);
        android.widget.ImageView second = again.findViewById(R.id.travelagency_contentlevel4);
        waitFor(() -> shadowOf(second.getDrawable()).getCreatedFromResId() == R.mipmap.exitandentry_travelagency_contentlevel);
        assertEquals(R.mipmap.exitandentry_travelagency_contentlevel0,
                shadowOf(((android.widget.ImageView) again.findViewById(R.id.travelagency_contentlevel3)).getDrawable()).getCreatedFromResId());
        assertTrue(text(again, R.id.travelagency_content_name).contains("遵化"));
    }
}
