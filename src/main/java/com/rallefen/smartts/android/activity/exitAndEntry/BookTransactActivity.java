/*
 * Lets a signed-in member book a visit: a station list from the server fills a spinner, choosing a
 * station loads its days and their time periods, and two number pickers pick the day and the
 * period while the booked count and the limit of that period are shown. The booking button sends
 * the member id, the id of the shown period and the chosen day, and after a successful booking the
 * station list is loaded again. The callbacks share state through fields: days, perids and
 * numberList are rebuilt on each load and are read by the button handler, so they must stay in
 * step with what the pickers show. The transact text opens a scene screen for the selected
 * station.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.model.SpinnerData;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;
import com.rallefen.smartts.android.util.BitmapScaler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookTransactActivity extends BaseActivity {

    private LinearLayout bgLayout;
    private NumberPicker bookNumberPicker;
    private NumberPicker dateNumberPiceker;
    private Spinner bookSpinner;
    private TextView transactText;
    private Button bookTransactButton;
    private ArrayAdapter<String> bookAdapter;
    private List<String> list = new ArrayList<String>();
    private SharedPreferences user;
    /**
     * One map per period of the chosen day, in the same order as perids, holding periodId, Period,
     * Num and LimitNum as strings; a period picker value indexes it directly.
     */
    private List<Map<String, Object>> numberList;
    private List<SpinnerData> conditionDatas;
    private SpinnerData spinnerData;
    /**
     * Day labels shown by bookNumberPicker; the picker value indexes them, and the chosen label is
     * sent as the day parameter.
     */
    private String[] days;
    /**
     * Period labels shown by dateNumberPiceker; the booking handler matches them by text against
     * numberList to find the period id.
     */
    private String[] perids;
    private TextView numText;
    private TextView limitText;
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_booktransact);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.book_title));
        // The current account name is read from CurrentUser and used as the name of a second
        // preferences file, which holds that member's data such as the id sent with each booking.
        SharedPreferences current = getSharedPreferences("CurrentUser", 0);
        user = getSharedPreferences(current.getString("account", null), 0);
        bgLayout = (LinearLayout) findViewById(R.id.container);
        bitmap = BitmapScaler.calculateImage(this, R.mipmap.exitandentry_bookbg);
        bgLayout.setBackground(new BitmapDrawable(bitmap));
        // getData only starts the request. bookSpinner is assigned inside its callback, so the
        // transact text click does nothing until the station list has loaded.
        getData();
        bookNumberPicker = (NumberPicker)findViewById(R.id.bookNumberPicker);
        numText = (TextView)findViewById(R.id.numText);
        limitText = (TextView)findViewById(R.id.limitText);

        dateNumberPiceker = (NumberPicker)findViewById(R.id.dateNumberPicker);
        bookTransactButton = (Button)findViewById(R.id.bookTransactButton);
        bookTransactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // numText and limitText are set together by getDate, so this compares the booked
                // Num with the LimitNum of the shown period: 20 of 20 blocks the request, 19 of 20
                // sends it. On a day with no periods both are 0, and 0 >= 0 also blocks.
                if(Integer.parseInt(numText.getText().toString()) >= Integer.parseInt(limitText.getText().toString())){
                    Toast.makeText(BookTransactActivity.this, "预约人数已满，不允许再次预约！", Toast.LENGTH_LONG).show();
                } else {
                RequestParams params = new RequestParams();
                params.put("memberId", user.getString("id",""));
                // Sends the id of the period whose label equals the one shown in the period
                // picker; if labels repeat, the last match wins, and if none match, no periodId is
                // put.
                for (int i = 0; i < numberList.toArray().length;i++){
                    if (numberList.get(i).get("Period").toString().equals(perids[dateNumberPiceker.getValue()])){
                        params.put("periodId",numberList.get(i).get("periodId"));
                    }
                }
                // The day sent is the label at the day picker's index, so value 1 sends days[1].
                params.put("day", days[bookNumberPicker.getValue()]);
                Client.getInstance().get(BookTransactActivity.this, getString(R.string.i_addreservation), params, new ProgressJsonHttpResponseHandler(BookTransactActivity.this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.has("success") && response.getBoolean("success")) {
                                Toast.makeText(BookTransactActivity.this, "预约成功！",Toast.LENGTH_LONG).show();
                                // Loading again starts from the station list and rebuilds the
                                // spinner adapter from fresh server data, so the shown counts can
                                // take in this booking.
                                getData();
                            } else {
                                CustomDialog.showDialog(BookTransactActivity.this, response.getString("msg"), null);
                            }
                        } catch (Exception e) {
                            Log.e("BookTransactActivity", e.getMessage());
                        }
                    }
                });
              }
            }
        });

        transactText = (TextView)findViewById(R.id.transactText);
        transactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookSpinner == null) {
                    return;
                }
                Intent intent = new Intent(BookTransactActivity.this, BookSceneActivity.class);
                // The key of the selected SpinnerData is the station Id taken from the server's
                // list.
                intent.putExtra("stationId", ((SpinnerData) bookSpinner.getSelectedItem()).getKey());
                startActivity(intent);

            }
        });
    }

    /**
     * Fetches the stations and binds them to bookSpinner. conditionDatas is replaced at once,
     * before the reply arrives, and is filled in the callback. Each spinner selection calls
     * getNumber with that station's Id, which is how the day and period pickers get their data.
     */
    private void getData(){
        conditionDatas = new ArrayList<>();
        Client.getInstance().get(BookTransactActivity.this, getString(R.string.i_station), null, new ProgressJsonHttpResponseHandler(BookTransactActivity.this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        JSONArray jsonArray = response.getJSONArray("Data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each entry keeps Id as its key and Name as its label; the adapter
                            // below shows each entry through its toString.
                            spinnerData = new SpinnerData(jsonObject.get("Id").toString(),jsonObject.get("Name").toString());
                            conditionDatas.add(spinnerData);
                        }

                        bookSpinner = (Spinner) findViewById(R.id.bookSpinner);
                        // 建立Adapter并且绑定数据源
                        ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(BookTransactActivity.this,
                                android.R.layout.simple_spinner_item, conditionDatas);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


                        // 绑定 Adapter到控件
                        bookSpinner.setAdapter(adapter);
                        bookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes conditionDatas directly, since the adapter was
                                // built on this same list.
                                SpinnerData data = conditionDatas.get(position);
                                getNumber(data.getKey());
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                    } else {
                        CustomDialog.showDialog(BookTransactActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("BookTransactActivity", e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the days and periods for one station. Data holds one object per day, with a day label
     * and a periodResult array. The day picker is limited to indices 0 to 2, and the first day's
     * periods are shown at once through getDate.
     */
    private void getNumber(String stationId){
        RequestParams params = new RequestParams();
        params.put("stationId", stationId);
        Client.getInstance().get(BookTransactActivity.this, getString(R.string.i_reservation), params, new ProgressJsonHttpResponseHandler(BookTransactActivity.this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        final JSONArray jsonArray = response.getJSONArray("Data");
                        // Room for three days, matching the fixed picker range of 0 to 2 set
                        // below.
                        days = new String[3];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            days[i] = jsonObject.get("day").toString();
                        }
                        bookNumberPicker.setDisplayedValues(days);
                        bookNumberPicker.setMinValue(0);
                        bookNumberPicker.setMaxValue(2);
                        bookNumberPicker.setValue(0);
                        bookNumberPicker.setFocusableInTouchMode(true);

                        // Shows the periods of day 0, so the period picker matches the day picker
                        // that was just reset to 0.
                        getDate(jsonArray,0);

                        // The listener keeps this reply's jsonArray, so later day changes read the
                        // same reply until another station is chosen.
                        bookNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                                getDate(jsonArray,newVal);
                            }
                        });
                    } else {
                        CustomDialog.showDialog(BookTransactActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("BookTransactActivity", e.getMessage());
                }
            }
        });
    }

    /**
     * Rebuilds perids and numberList from the periodResult of day newVal, then sets the period
     * picker and the two count texts. numberList is replaced first, so it stays empty when the day
     * has no periods.
     */
    private void getDate(JSONArray jsonArray, int newVal){
        Map<String, Object> map = null;
        numberList = new ArrayList<Map<String, Object>>();
        try {
            JSONArray subJsonArray = jsonArray.getJSONObject(newVal).getJSONArray("periodResult");
            // A day with no periods shows one placeholder period and zero counts; perids is left
            // as it was in this branch.
            if (subJsonArray.length() == 0){
                dateNumberPiceker.setMinValue(0);
                dateNumberPiceker.setMaxValue(0);
                dateNumberPiceker.setValue(0);
                dateNumberPiceker.setDisplayedValues(new String[]{"00:00-00:00"});
                numText.setText("0");
                limitText.setText("0");
            }else{
                //从数组中遍历输出
                perids = new String[subJsonArray.length()];
                for (int j = 0; j < subJsonArray.length(); j++) {
                        JSONObject jsonObject2 = subJsonArray.getJSONObject(j);
                        perids[j] = jsonObject2.get("Period").toString();
                        map = new HashMap<String, Object>();
                        map.put("periodId", jsonObject2.get("periodId").toString());
                        map.put("Period", jsonObject2.get("Period").toString());
                        map.put("Num", jsonObject2.get("Num").toString());
                        map.put("LimitNum",jsonObject2.get("LimitNum").toString());
                        numberList.add(map);

                    }
                // The old labels go first and the range is set before the new ones, since the
                // labels may not be fewer than the range holds.
                dateNumberPiceker.setDisplayedValues(null);
                dateNumberPiceker.setMaxValue(perids.length - 1);
                dateNumberPiceker.setDisplayedValues(perids);
                dateNumberPiceker.setMinValue(0);
                dateNumberPiceker.setMaxValue(perids.length - 1);
                dateNumberPiceker.setValue(0);
                dateNumberPiceker.setFocusableInTouchMode(true);
                // The picker was reset to 0, so the texts show the first period's counts, for
                // example Num 5 and LimitNum 30.
                numText.setText(numberList.get(0).get("Num").toString());
                limitText.setText(numberList.get(0).get("LimitNum").toString());
                dateNumberPiceker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newValue) {
                        // newValue indexes numberList because the list was filled in the same
                        // order as perids.
                        numText.setText(numberList.get(newValue).get("Num").toString());
                        limitText.setText(numberList.get(newValue).get("LimitNum").toString());
                    }
                });
            }
        }catch (Exception ex){
            ex.toString();
        }
    }
}
