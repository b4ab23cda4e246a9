/*
 * Lets the user pick a reservation day and time slot for a station, then submit an application
 * built from data held by SmartTsApplication. onCreate reads the station from that data and calls
 * getDates. getDates fills the day picker from the response and, through getPeriods, fills the
 * slot picker and the count and limit texts. Changing the day reruns getPeriods on the same
 * response, and changing the slot updates the two texts from dateList. The button compares count
 * with limit, then bookApply maps the chosen slot label back to its id, posts, and on success
 * reloads the dates.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约申请
 */
public class BookApplyActivity extends BaseActivity {
    /**
     * Preferences file named after the current account; only its id entry is read, as the member
     * id sent with an application.
     */
    private SharedPreferences user;
    /**
     * Day labels from the last date response; the day picker's value indexes into this array.
     */
    private String[] days;
    /**
     * Slot labels for the chosen day, in dateList order, so bookApply can match
     * periods[periodsPicker value] against dateList to find the slot id.
     */
    private String[] periods;
    private String StationId;
    /**
     * One map per slot of the chosen day with periodId, Period, Num and LimitNum as strings;
     * rebuilt by each getPeriods call.
     */
    private List<Map<String, Object>> dateList;
    private NumberPicker datePicker;
    private NumberPicker periodsPicker;
    private TextView numText;
    private TextView limitText;
    private Button bookTransactButton;
    private TextView transactText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_bookapply);

        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.applyforinformation));

        // Two steps: the CurrentUser file holds the account name, and the file named by that
        // account holds the id read in bookApply.
        SharedPreferences userId = getSharedPreferences("CurrentUser", MODE_PRIVATE);
        user = getSharedPreferences(userId.getString("account", null), MODE_PRIVATE);
        // Read before getDates, which sends it; it is an empty string if the stored application
        // data can't be read.
        StationId = getStationId();

        //时间
        datePicker = (NumberPicker) findViewById(R.id.bookNumberPicker);
        // Blocking descendant focus keeps the picker's inner edit text from taking focus, so a day
        // is chosen by scrolling rather than typing.
        datePicker.setDescendantFocusability(datePicker.FOCUS_BLOCK_DESCENDANTS);
        getDates(StationId);

        //时段
        periodsPicker = (NumberPicker) findViewById(R.id.dateNumberPicker);
        periodsPicker.setDescendantFocusability(periodsPicker.FOCUS_BLOCK_DESCENDANTS);

        numText = (TextView) findViewById(R.id.numText);
        limitText = (TextView) findViewById(R.id.limitText);

        bookTransactButton = (Button) findViewById(R.id.bookTransactButton);
        bookTransactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Blocks booking when the slot is full: a count of 5 with a limit of 5 stops here.
                // A limit of "0" never blocks, so a day with no slots, which getPeriods shows as 0
                // and 0, passes through. Both texts must hold integers, or parseInt throws.
                if (Integer.parseInt(numText.getText().toString()) >=
                        Integer.parseInt(limitText.getText().toString()) && !limitText.getText().toString().equals("0") ) {
                    Toast.makeText(BookApplyActivity.this, "预约人数已满，不允许再次预约！", Toast.LENGTH_LONG).show();
                    return;
                }
                bookApply();
            }
        });
    }

    private void bookApply() {
        RequestParams params = new RequestParams();
        // An empty member id is sent if the per-user file has no id.
        params.put("Member", user.getString("id", ""));

        // Maps the selected slot label back to its id. If several slots share a label the last one
        // wins, and if none matches, ReservationPeriod is left out.
        for (int i = 0; i < dateList.toArray().length; i++) {
            if (dateList.get(i).get("Period").toString().equals(periods[periodsPicker.getValue()])) {
                params.put("ReservationPeriod", dateList.get(i).get("periodId"));
            }
        }

        // The date is sent as the day label itself, e.g. days[1] when the second entry is shown.
        params.put("ReservationDate", days[datePicker.getValue()]);
        try {
            // A missing key in the information object throws, so control jumps to the catch below,
            // the error is shown as a toast and nothing is posted.
            JSONObject application = SmartTsApplication.getApplyData();
            JSONObject information = application.getJSONObject("information");
            params.put("Name", information.getString("Name"));
            params.put("IdNumber", information.getString("IdNumber"));
            params.put("ContactPhone", information.getString("ContactPhone"));
            params.put("UrgentName", information.getString("UrgentName"));
            params.put("UrgentPhone", information.getString("UrgentPhone"));
            params.put("Station", StationId);

            // Each travel document section is optional and sent only if present; the Hong Kong and
            // Macau sections send their typeId, the other two a field named like the section.
            if (application.has("OrdinaryPassPort")) {
                params.put("OrdinaryPassPort", application.getJSONObject("OrdinaryPassPort")
                        .getString("OrdinaryPassPort"));
            }

            if (application.has("HongkongVisa")) {
                params.put("HongkongVisa", application.getJSONObject("HongkongVisa")
                        .getString("typeId"));
            }

            if (application.has("MacauVisa")) {
                params.put("MacauVisa", application.getJSONObject("MacauVisa")
                        .getString("typeId"));
            }

            if (application.has("TaiwanVisa")) {
                params.put("TaiwanVisa", application.getJSONObject("TaiwanVisa")
                        .getString("TaiwanVisa"));
            }

            Client.getInstance().post(this, getString(R.string.i_book_apply), params, new ProgressJsonHttpResponseHandler(this) {
                @Override
                public void success(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A missing success key counts as failure; the failure branch then needs a
                        // msg key, or it throws into the catch, which only logs.
                        if (response.has("success") && response.getBoolean("success")) {
                            CustomDialog.showDialog(BookApplyActivity.this, "预约成功!", null);

                            // Both positions come from the size before any removal; removing index
                            // count-2 first leaves the old count-3 entry at its index, so the two
                            // lookups hit the two entries just below the last one.
                            int activitesCount = ActivityCollector.getInstance().getActivities().size();

                            ActivityCollector.getInstance().removeActivity(ActivityCollector.getInstance().getActivities().get(activitesCount-2));
                            ActivityCollector.getInstance().removeActivity(ActivityCollector.getInstance().getActivities().get(activitesCount-3));

                            // Refetches dates and slots so the shown counts come from the server
                            // again after this booking.
                            getDates(StationId);//请求日期和时段

                        } else {
                            CustomDialog.showDialog(BookApplyActivity.this, response.getString("msg"), null);
                        }
                    } catch (Exception e) {
                        Log.e("BookTransactActivity", e.getMessage());
                    }
                }
            });

        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private String getStationId(){
        // Stays an empty string when the information object or its Station key is missing; the
        // error is shown as a toast.
        String stationId = "";

        try {
            JSONObject information = SmartTsApplication.getApplyData().getJSONObject("information");
            stationId = information.getString("Station");
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }

        return stationId;
    }

    /**
     * 获取可预约日期
     *
     * @param stationId
     */
    private void getDates(String stationId) {
        RequestParams params = new RequestParams();
        params.put("stationId", stationId);
        // Each response replaces days and both picker listeners, so a repeat call, as bookApply
        // makes after success, refreshes the whole screen.
        Client.getInstance().get(this, getString(R.string.i_reservation), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {

                        final JSONArray datas = response.getJSONArray("Data");
                        // Sized for three days to match the fixed 0 to 2 picker range set below;
                        // each label comes from an entry's day field.
                        days = new String[3];

                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject dataObj = datas.getJSONObject(i);
                            days[i] = dataObj.get("day").toString();
                        }

                        datePicker.setDisplayedValues(days);
                        datePicker.setMinValue(0);
                        datePicker.setMaxValue(2);
                        datePicker.setValue(0);
                        datePicker.setFocusableInTouchMode(true);

                        // Loads the slots for the first day, matching setValue(0) above.
                        getPeriods(datas, 0);

                        // datas is captured, so later day changes read their slots from this
                        // response without another request.
                        datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                                //返回的新的选择
                                getPeriods(datas, newVal);
                            }
                        });

                    } else {
                        CustomDialog.showDialog(BookApplyActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, and the pickers keep whatever they showed
                    // before.
                    Log.e("BookApplyActivity", e.getMessage());
                }
            }
        });
    }

    private void getPeriods(JSONArray datas, int value) {
        // Rebuilt on every call, so it describes only the day passed in.
        dateList = new ArrayList<>();
        try {
            JSONArray period = datas.getJSONObject(value).getJSONArray("periodResult");
            // A day with no slots shows one placeholder label and sets both texts to "0", then
            // returns before any slot listener is set.
            if (period.length() == 0) {
                periodsPicker.setMinValue(0);
                periodsPicker.setMaxValue(0);
                periodsPicker.setValue(0);
                periodsPicker.setDisplayedValues(new String[]{"00:00-00:00"});
                numText.setText("0");
                limitText.setText("0");
                return;
            }

            // One label per slot, in the same order as dateList, so a picker index maps directly
            // to both.
            periods = new String[(period.length())];
            for (int i = 0; i < period.length(); i++) {
                JSONObject periodObj = period.getJSONObject(i);

                periods[i] = periodObj.get("Period").toString();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("periodId", periodObj.get("periodId").toString());
                map.put("Period", periodObj.get("Period").toString());
                map.put("Num", periodObj.get("Num").toString());
                map.put("LimitNum", periodObj.get("LimitNum").toString());
                dateList.add(map);
            }

            // The old labels go first and the range is set before the new ones, since the labels
            // may not be fewer than the range holds.
            periodsPicker.setDisplayedValues(null);
            periodsPicker.setMaxValue(periods.length - 1);
            periodsPicker.setDisplayedValues(periods);
            // With the new labels in place, the range is set to 0 through length-1 and the first
            // slot is selected.
            periodsPicker.setMinValue(0);
            periodsPicker.setMaxValue(periods.length - 1);
            periodsPicker.setValue(0);
            periodsPicker.setFocusableInTouchMode(true);

            // The texts start at the first slot, matching setValue(0).
            numText.setText(dateList.get(0).get("Num").toString());
            limitText.setText(dateList.get(0).get("LimitNum").toString());
            periodsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    //返回的新的选择
                    numText.setText(dateList.get(newVal).get("Num").toString());
                    limitText.setText(dateList.get(newVal).get("LimitNum").toString());
                }
            });
        } catch (Exception ex) {
            // Errors such as a missing periodResult or slot field are swallowed; nothing is shown
            // to the user.
            ex.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Looks at the collector entry just below the last one; if its class name contains
        // MainActivity, the shared application data is cleared.
        int activitesCount = ActivityCollector.getInstance().getActivities().size();

        if (ActivityCollector.getInstance().getActivities().get(activitesCount-2).getComponentName().getClassName().indexOf("MainActivity") != -1) {
            clearData();
        }
    }

    private void clearData() {
        try {
            // Clears only when an information object exists; any exception is swallowed.
            if (SmartTsApplication.getApplyData().has("information")) {
                SmartTsApplication.clearApplyData();
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }
}
