/*
 * Collects an applicant's personal details on a form, checks them, and stores them as the
 * "information" entry of the shared apply data before opening ApplicationSelectTypeActivity. On
 * creation it requests a dictionary of stations, genders, nations and provinces, fills the
 * spinners from the reply, and then refills the form from any earlier cached entry. The birthplace
 * and residence fields open a dialog of chained province, city and district spinners. Each
 * selection there requests the next level, and a reply is dropped if its list has since been
 * replaced. The counter and the two temp position lists are shared by the dialog, the network
 * callbacks and the cache methods, so a saved place is restored step by step across several
 * replies.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.model.SpinnerData;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请信息
 */
public class ApplicationInformationActivity extends BaseActivity {

    /**
     * The birthday date picker last created, kept so that touches on the birthday field while it
     * is showing do not open a second one.
     */
    private DatePickerDialog dialog = null;
    private EditText userName, familyName, firstName, identityNumber,
            birthplace, residencePlace, telephoneNumber, emergencyPeople,
            emergencyTelephone, birthdayEdit;
    private Spinner stationSpinner;
    private List<SpinnerData> stationDatas;
    private List<SpinnerData> sexDatas;
    private List<SpinnerData> nationDatas;
    private List<SpinnerData> provinceDatas;
    private List<SpinnerData> districtDatas;
    /**
     * The province/city/district dialog currently open; each showPositionDialog call replaces it
     * with a newly inflated one.
     */
    private AlertDialog positionDialog;
    /**
     * sexSpinner and nationSpinner live in the activity layout, while proviceSpinner and
     * districtSpinner are looked up again inside each position dialog.
     */
    private Spinner sexSpinner, nationSpinner, proviceSpinner, districtSpinner;
    /**
     * The three items read from the dialog spinners when OK is pressed; they are copied into a
     * temp position list only if all three are chosen.
     */
    private SpinnerData provinceSpinnerData, citySpinnerData,
            districtSpinnerData;
    private ArrayAdapter<SpinnerData> nationAdapter, proviceAdapter,
            cityAdapter;
    private List<SpinnerData> cityDatas;
    private Spinner citySpinner;
    /**
     * The shared apply data. cacheInformation writes the "information" entry into it and
     * initEditData reads that entry back.
     */
    private JSONObject applicationData;
    private Button applicationInfomation;
    /**
     * Counts district lists loaded since the dialog was last closed or since echoValue last
     * changed a higher spinner; echoValue runs only when it reaches 1.
     */
    private int counter = 0;
    /**
     * Province, city and district of the birthplace, in that order at indices 0 to 2. It is filled
     * from the cache or replaced whole when the dialog's OK succeeds.
     */
    private List<SpinnerData> tempBirthdayPosition;
    /**
     * Same three-entry layout as tempBirthdayPosition, holding the place of household
     * registration.
     */
    private List<SpinnerData> tempRegPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window so the focused field stays visible above the soft keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_exitandentry_application_information);
        HeadBar hb = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        hb.setTitle(getResources().getString(R.string.application_title));
        tempBirthdayPosition = new ArrayList<SpinnerData>();
        tempRegPosition = new ArrayList<SpinnerData>();
        // Taken before initSexAndNation so that initEditData, which runs from the dictionary
        // reply, can check this object for a cached entry.
        applicationData = SmartTsApplication.getApplyData();
        // Starts the dictionary request. Spinner setup and the restoring of cached values happen
        // in its reply, not here.
        initSexAndNation();
        userName = (EditText) findViewById(R.id.userName);
        familyName = (EditText) findViewById(R.id.familyName);
        firstName = (EditText) findViewById(R.id.firstName);
        identityNumber = (EditText) findViewById(R.id.identityNumber);
        birthplace = (EditText) findViewById(R.id.birthplace);
        // The birthplace field is filled through the position dialog; its hint later chooses which
        // temp list receives the result.
        birthplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPositionDialog(birthplace);
            }
        });
        residencePlace = (EditText) findViewById(R.id.residencePlace);
        residencePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPositionDialog(residencePlace);
            }
        });
        telephoneNumber = (EditText) findViewById(R.id.telephoneNumber);
        emergencyPeople = (EditText) findViewById(R.id.emergencyPeople);
        emergencyTelephone = (EditText) findViewById(R.id.emergencyTelephone);
        birthdayEdit = (EditText) findViewById(R.id.birthday);
        // 选择日期
        birthdayEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch handler only acts on EditText views; anything else falls through to
                // return false.
                if (v instanceof EditText) {
                    // 如果已经在显示，就不再显示
                    if (dialog != null && dialog.isShowing()) {
                        return true;
                    }
                    // Clearing and then requesting focus on ACTION_DOWN makes the birthday field
                    // the focused one before the picker opens.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        birthdayEdit.clearFocus();
                        birthdayEdit.requestFocus();
                    }
                    // The picker opens on ACTION_UP, once per completed tap, and writes the chosen
                    // date into birthdayEdit.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        dialog = CustomDialog.showDateDialog(
                                ApplicationInformationActivity.this, birthdayEdit);
                        dialog.show();
                    }
                }
                // Returning false leaves the touch to the EditText's own handling as well.
                return false;
            }
        });
        applicationInfomation = (Button) findViewById(R.id.applicationInfomation);
        applicationInfomation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Caching and moving on happen only when every check passes; otherwise validate
                // has already shown a message and the user stays on this screen.
                if (validate()) {
                    cacheInformation();
                    Intent intent = new Intent(ApplicationInformationActivity.this,
                            ApplicationSelectTypeActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 如果缓存存在编辑数据，则显示上次的数据
     */
    private void initEditData() {
        // Runs only when an earlier visit cached an entry. It is called after the dictionary lists
        // are filled, so getIndex can find names in them.
        if (applicationData.has("information")) {
            try {
                JSONObject jsonObject = SmartTsApplication.getApplyData().getJSONObject("information");
                // 预约站点
                int stationIndex = getIndex(stationDatas, jsonObject.getString("StationName"));
                // getIndex returns 0 for a name it cannot find, so a cached station missing from
                // the new dictionary selects the first station.
                stationSpinner.setSelection(stationIndex, true);
                // 姓名
                userName.setText(jsonObject.getString("Name"));
                // 姓名拼音
                familyName.setText(jsonObject.getString("PinYinFirst"));
                firstName.setText(jsonObject.getString("PinYinLast"));
                // 身份证号码
                identityNumber.setText(jsonObject.getString("IdentityCode"));
                // 性别
                int sexIndex = getIndex(sexDatas, jsonObject.getString("GenderValue"));
                // Matching uses the cached display name (GenderValue), not the key, against the
                // freshly loaded gender list.
                sexSpinner.setSelection(sexIndex, true);
                // 民族
                int nationIndex = getIndex(nationDatas, jsonObject.getString("NationValue"));
                nationSpinner.setSelection(nationIndex, true);
                // 出生日期
                birthdayEdit.setText(jsonObject.getString("Birthday"));
                // 本人电话号码
                telephoneNumber.setText(jsonObject.getString("telephoneNumber"));
                // 出生地
                tempBirthdayPosition.add(new SpinnerData(jsonObject.getString("NationProvince"), jsonObject.getString("NationProvinceValue")));
                tempBirthdayPosition.add(new SpinnerData(jsonObject.getString("NationCity"), jsonObject.getString("NationCityValue")));
                tempBirthdayPosition.add(new SpinnerData(jsonObject.getString("NationCounty"), jsonObject.getString("NationCountyValue")));
                // The temp list is rebuilt from the cached key and name pairs, so opening the
                // dialog later can restore this place through echoValue.
                birthplace.setText(jsonObject.getString("NationPosition"));
                // 户口所在地
                residencePlace.setText(jsonObject.getString("RegPosition"));
                // Same province, city, county order as the birthplace list, matching the indices
                // cacheInformation reads.
                tempRegPosition.add(new SpinnerData(jsonObject.getString("RegProvince"), jsonObject.getString("RegProvinceValue")));
                tempRegPosition.add(new SpinnerData(jsonObject.getString("RegCity"), jsonObject.getString("RegCityValue")));
                tempRegPosition.add(new SpinnerData(jsonObject.getString("RegCounty"), jsonObject.getString("RegCountyValue")));
                // 紧急联系人
                emergencyPeople.setText(jsonObject.getString("UgentInfoPersonal"));
                // 紧急联系人电话
                emergencyTelephone.setText(jsonObject.getString("UgentInfoPhone"));
            } catch (Exception e) {
                // Any missing key throws at getString. Fields filled before that key keep their
                // values, and later fields stay empty.
                Toast.makeText(ApplicationInformationActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 缓存基本信息
     */
    private void cacheInformation() {
        // A new object is built on each call, so the cached entry is replaced whole rather than
        // merged with the old one.
        JSONObject information = new JSONObject();
        try {
            // 预约站点
            SpinnerData stationData = ((SpinnerData) stationSpinner.getSelectedItem());
            // The station key goes into StationId for later use, while StationName is what
            // initEditData matches on when refilling.
            information.put("StationId", stationData.getKey());
            information.put("StationName", stationData.getName());
            // 姓名
            information.put("Name", userName.getText().toString());
            // 姓名拼音
            information.put("PinYinFirst", familyName.getText().toString());
            information.put("PinYinLast", firstName.getText().toString());
            // 身份证号码
            information.put("IdentityCode", identityNumber.getText().toString());
            // 性别
            SpinnerData sexData = ((SpinnerData) sexSpinner.getSelectedItem());
            // Each spinner value is stored twice: the key under the plain name and the display
            // name under the "Value" name.
            information.put("Gender", sexData.getKey());
            information.put("GenderValue", sexData.getName());
            // 民族
            SpinnerData nationData = ((SpinnerData) nationSpinner.getSelectedItem());
            information.put("Nation", nationData.getKey());
            information.put("NationValue", nationData.getName());
            // 出生日期
            information.put("Birthday", birthdayEdit.getText().toString());
            // 本人电话号码
            information.put("telephoneNumber", telephoneNumber.getText().toString());
            // 出生地
            information.put("NationProvince", tempBirthdayPosition.get(0).getKey());
            // For places the plain name holds the key and the "Value" name holds the display name,
            // matching the SpinnerData(key, name) order initEditData rebuilds from.
            information.put("NationProvinceValue", tempBirthdayPosition.get(0).getName());
            information.put("NationCity", tempBirthdayPosition.get(1).getKey());
            information.put("NationCityValue", tempBirthdayPosition.get(1).getName());
            information.put("NationCounty", tempBirthdayPosition.get(2).getKey());
            information.put("NationCountyValue", tempBirthdayPosition.get(2).getName());
            // The display string joins the three names with no separator. For names "A", "B", "C"
            // it is "ABC", the same text the dialog writes into the field.
            information.put("NationPosition", tempBirthdayPosition.get(0).getName() + tempBirthdayPosition.get(1).getName() + tempBirthdayPosition.get(2).getName());
            // 户口所在地
            information.put("RegProvince", tempRegPosition.get(0).getKey());
            information.put("RegProvinceValue", tempRegPosition.get(0).getName());
            information.put("RegCity", tempRegPosition.get(1).getKey());
            information.put("RegCityValue", tempRegPosition.get(1).getName());
            information.put("RegCounty", tempRegPosition.get(2).getKey());
            information.put("RegCountyValue", tempRegPosition.get(2).getName());
            information.put("RegPosition", tempRegPosition.get(0).getName() + tempRegPosition.get(1).getName() + tempRegPosition.get(2).getName());
            // 紧急联系人
            information.put("UgentInfoPersonal", emergencyPeople.getText().toString());
            // 紧急联系人电话
            information.put("UgentInfoPhone", emergencyTelephone.getText().toString());
            // The entry is stored only as the last step, so an exception from any earlier put or
            // list lookup leaves the previously cached entry unchanged.
            applicationData.put("information", information);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * 显示city dialog
     */
    private void showPositionDialog(final EditText editText) {
        // The layout is inflated anew for each opening, so the dialog's spinners start empty and
        // are refilled by requests.
        View cityView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_exitandentry_information_position, null);
        // The field's hint doubles as the dialog title.
        positionDialog = CustomDialog.showCustomDialog(this, editText.getHint().toString(), cityView);
        Button okBtn = (Button) positionDialog.findViewById(R.id.sure);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                provinceSpinnerData = (SpinnerData) proviceSpinner.getSelectedItem();
                citySpinnerData = (SpinnerData) citySpinner.getSelectedItem();
                districtSpinnerData = (SpinnerData) districtSpinner.getSelectedItem();
                // An item whose key is the empty string counts as not chosen, as does a city or
                // district spinner with nothing selected. If only the province is unset, no
                // message is shown and the dialog stays open.
                if (provinceSpinnerData.getKey().equals("") || citySpinnerData == null || citySpinnerData.getKey().equals("") || districtSpinnerData == null || districtSpinnerData.getKey().equals("")) {
                    if (citySpinnerData == null || citySpinnerData != null && citySpinnerData.getKey().equals(""))
                        Toast.makeText(ApplicationInformationActivity.this, "请选择城市！", Toast.LENGTH_LONG).show();
                    if (districtSpinnerData == null || districtSpinnerData != null && districtSpinnerData.getKey().equals(""))
                        Toast.makeText(ApplicationInformationActivity.this, "请选择区(县)城市！", Toast.LENGTH_LONG).show();
                } else {
                    // For province "A", city "B" and district "C" the field reads "ABC".
                    editText.setText(provinceSpinnerData.getName() + citySpinnerData.getName() + districtSpinnerData.getName());
                    // Only the exact hint "出生地" writes the birthplace list; any other hint writes
                    // the registration list.
                    if (editText.getHint().equals("出生地")) {
                        tempBirthdayPosition = new ArrayList<SpinnerData>();
                        tempBirthdayPosition.add(provinceSpinnerData);
                        tempBirthdayPosition.add(citySpinnerData);
                        tempBirthdayPosition.add(districtSpinnerData);
                    } else {
                        tempRegPosition = new ArrayList<SpinnerData>();
                        tempRegPosition.add(provinceSpinnerData);
                        tempRegPosition.add(citySpinnerData);
                        tempRegPosition.add(districtSpinnerData);
                    }
                    // Resetting the counter lets the next opening of the dialog restore the saved
                    // place again on its first district load.
                    counter = 0;
                    positionDialog.dismiss();
                }
            }
        });
        Button noBtn = (Button) positionDialog.findViewById(R.id.cancel);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counter = 0;
                positionDialog.dismiss();
            }
        });
        proviceSpinner = (Spinner) positionDialog.findViewById(R.id.province);
        // The adapter uses provinceDatas as filled by initSexAndNation.
        proviceAdapter = new ArrayAdapter<SpinnerData>(ApplicationInformationActivity.this, android.R.layout.simple_spinner_item, provinceDatas);
        proviceAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        proviceSpinner.setAdapter(proviceAdapter);
        proviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //给Spinner添加事件监听
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The field is passed down through getCity and getDistrict so that, once districts
                // load, echoValue knows which saved place to restore.
                getCity(provinceDatas.get(position).getKey(), editText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The city and district spinners stay empty until their requests reply.
        citySpinner = (Spinner) positionDialog.findViewById(R.id.city);
        districtSpinner = (Spinner) positionDialog.findViewById(R.id.district);
    }

    /**
     * 回显出生地和户口所在地
     */
    private void echoValue(EditText editText) {
        // For example, with a saved province at index 3 and the dialog at index 0, the first call
        // selects province 3 and returns. The cities and districts then reload, the counter
        // reaches 1 again, and the next call checks the city, and so on until only the district
        // remains.
        if (tempBirthdayPosition.size() != 0 && editText.getHint().equals("出生地")) {
            int indexProvince = getIndex(provinceDatas, tempBirthdayPosition.get(0).getName());
            // Selecting another province or city reloads the lists below it. The lookup goes on
            // when they have loaded, since the counter then starts again.
            if (proviceSpinner.getSelectedItemPosition() != indexProvince) {
                proviceSpinner.setSelection(indexProvince, true);
                counter = 0;
                return;
            }

            int indexCounty = getIndex(cityDatas, tempBirthdayPosition.get(1).getName());
            if (citySpinner.getSelectedItemPosition() != indexCounty) {
                citySpinner.setSelection(indexCounty, true);
                counter = 0;
                return;
            }

            // By this point province and city already match, so the district is set directly and
            // the counter is left alone; later district loads raise it past 1 and do nothing.
            int indexCity = getIndex(districtDatas, tempBirthdayPosition.get(2).getName());
            districtSpinner.setSelection(indexCity, true);
        } else if (tempRegPosition.size() != 0 && editText.getHint().equals("户口所在地")) {
            int indexProvince = getIndex(provinceDatas, tempRegPosition.get(0).getName());
            if (proviceSpinner.getSelectedItemPosition() != indexProvince) {
                proviceSpinner.setSelection(indexProvince, true);
                counter = 0;
                return;
            }

            int indexCounty = getIndex(cityDatas, tempRegPosition.get(1).getName());
            if (citySpinner.getSelectedItemPosition() != indexCounty) {
                citySpinner.setSelection(indexCounty, true);
                counter = 0;
                return;
            }

            int indexCity = getIndex(districtDatas, tempRegPosition.get(2).getName());
            districtSpinner.setSelection(indexCity, true);
        }
    }

    /**
     * 根据选择的省份，获取省内城市
     */
    private void getCity(String provinceId, final EditText editText) {
        // The field is replaced before the request, and the city listener reads cityDatas when an
        // item is selected. Lookups therefore always use the most recently built list, and a reply
        // to an older request, whose list was replaced, is dropped.
        final List<SpinnerData> cities = cityDatas = new ArrayList<SpinnerData>();
        cityDatas.clear();
        RequestParams params = new RequestParams();
        // The province key is sent as Id, and the reply lists that province's cities.
        params.put("Id", provinceId);
        Client.getInstance().get(ApplicationInformationActivity.this, getString(R.string.i_get_dictionary_city), params,
                new ProgressJsonHttpResponseHandler(this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        if (cities != cityDatas) {
                            return;
                        }
                        try {
                            // A reply without a true success flag shows its msg text in a dialog
                            // and leaves the city spinner as it was.
                            if (response.has("success") && response.getBoolean("success")) {
                                JSONArray jsonArray = response.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // City entries use the keys "Id" and "Name", stored as key and
                                    // display name.
                                    cityDatas.add(new SpinnerData(jsonObject.getString("Id"), jsonObject.getString("Name")));
                                }
                                // 初始化市
                                cityAdapter = new ArrayAdapter<SpinnerData>(ApplicationInformationActivity.this, android.R.layout.simple_spinner_item, cityDatas);
                                cityAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                                // Setting the adapter lets the spinner select its first city,
                                // which fires the listener below and starts the district request.
                                citySpinner.setAdapter(cityAdapter);
                                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    //给Spinner添加事件监听
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The listener reads the cityDatas field when an item is
                                        // selected, so it indexes the list that currently backs
                                        // the spinner.
                                        getDistrict(cityDatas.get(position).getKey(), editText);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });
                            } else {
                                CustomDialog.showDialog(ApplicationInformationActivity.this, response.getString("msg"), null);
                            }
                        } catch (Exception e) {
                            Log.e("BookTransactActivity", e.getMessage());
                        }
                    }
                });
    }

    /**
     * 根据市获取县
     */
    private void getDistrict(final String cityId, final EditText editText) {
        // Same replace-then-compare guard as getCity: a reply whose list was replaced by a later
        // call returns early without touching the district spinner or the counter.
        final List<SpinnerData> districts = districtDatas = new ArrayList<SpinnerData>();
        districtDatas.clear();
        RequestParams params = new RequestParams();
        params.put("Id", cityId);
        // The city key is sent as Id, and the reply lists that city's districts.
        Client.getInstance().get(ApplicationInformationActivity.this, getString(R.string.i_get_dictionary_county), params,
                new ProgressJsonHttpResponseHandler(this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        if (districts != districtDatas) {
                            return;
                        }
                        try {
                            if (response.has("success") && response.getBoolean("success")) {
                                JSONArray jsonArray = response.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    districtDatas.add(new SpinnerData(jsonObject.getString("Id"), jsonObject.getString("Name")));
                                }
                                // 初始化 县 spinner
                                ArrayAdapter<SpinnerData> districtAdapter = new ArrayAdapter<SpinnerData>(ApplicationInformationActivity.this, android.R.layout.simple_spinner_item, districtDatas);
                                districtAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                                // Only this reply advances the counter, so one counted step is one
                                // full province-city-district reload.
                                districtSpinner.setAdapter(districtAdapter);
                                // The counter counts district loads since the dialog last closed, or
                                // since echoValue selected a province or city. Restoring only on the
                                // first load keeps a user's later choice from being undone.
                                counter++;
                                // 如果文本框有值，显示出初始的赋值
                                if (editText.getText().length() > 0 && counter == 1) {
                                    echoValue(editText);
                                }
                            } else {
                                CustomDialog.showDialog(ApplicationInformationActivity.this, response.getString("msg"), null);
                            }
                        } catch (Exception e) {
                            Log.e("BookTransactActivity", e.getMessage());
                        }
                    }
                });
    }

    /**
     * 初始化性别和民族等信息
     */
    private void initSexAndNation() {
        // Each list is created new before the request, and its reply appends to it, so the
        // spinners show only this load's entries.
        stationDatas = new ArrayList<SpinnerData>();// 站点
        sexDatas = new ArrayList<SpinnerData>();// 性别
        nationDatas = new ArrayList<SpinnerData>();// 民族
        provinceDatas = new ArrayList<SpinnerData>(); // 用来存省
        districtDatas = new ArrayList<SpinnerData>();
        // The dictionary request takes no parameters; its Data object holds the stations, genders,
        // nations and provinces arrays.
        Client.getInstance().get(ApplicationInformationActivity.this, getString(R.string.i_get_dictionary), null, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        JSONObject jsonObject = response.getJSONObject("Data");
                        // 初始化站点spinner
                        JSONArray stationsjsonArray = jsonObject.getJSONArray("stations");
                        for (int i = 0; i < stationsjsonArray.length(); i++) {
                            JSONObject o = stationsjsonArray.getJSONObject(i);
                            stationDatas.add(new SpinnerData(o.getString("Id"), o.getString("Name")));
                        }
                        // The station, sex and nation spinners are looked up only here, so they
                        // are set only after a successful dictionary reply.
                        stationSpinner = (Spinner) findViewById(R.id.station);
                        ArrayAdapter<SpinnerData> stationAdapter = new ArrayAdapter<SpinnerData>(
                                ApplicationInformationActivity.this, android.R.layout.simple_spinner_item, stationDatas);
                        stationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        stationSpinner.setAdapter(stationAdapter);
                        // 初始化性别spinner
                        JSONArray sexArray = jsonObject.getJSONArray("genders");
                        for (int i = 0; i < sexArray.length(); i++) {
                            JSONObject o = sexArray.getJSONObject(i);
                            sexDatas.add(new SpinnerData(o.getString("Id"), o.getString("Name")));
                        }
                        sexSpinner = (Spinner) findViewById(R.id.sex);
                        ArrayAdapter<SpinnerData> dropAdapter = new ArrayAdapter<SpinnerData>(
                                ApplicationInformationActivity.this, android.R.layout.simple_spinner_item, sexDatas);
                        dropAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sexSpinner.setAdapter(dropAdapter);
                        // 初始化民族spinner
                        JSONArray nationsArray = jsonObject.getJSONArray("nations");
                        for (int i = 0; i < nationsArray.length(); i++) {
                            JSONObject o = nationsArray.getJSONObject(i);
                            nationDatas.add(new SpinnerData(o.getString("Id"), o.getString("Name")));
                        }
                        nationSpinner = (Spinner) findViewById(R.id.nation);
                        nationAdapter = new ArrayAdapter<SpinnerData>(ApplicationInformationActivity.this, android.R.layout.simple_spinner_item, nationDatas);
                        nationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        nationSpinner.setAdapter(nationAdapter);
                        // 初始化省
                        JSONArray provinceArray = jsonObject.getJSONArray("provinces");
                        for (int i = 0; i < provinceArray.length(); i++) {
                            JSONObject o = provinceArray.getJSONObject(i);
                            // Province entries use lowercase "id" and "text", unlike the "Id" and
                            // "Name" keys of the other arrays.
                            provinceDatas.add(new SpinnerData(o.getString("id"), o.getString("text")));
                        }
                        // 初始化修改信息
                        initEditData();
                    } else {
                        // A reply without a true success flag shows its msg text, and no lists or
                        // cached values are loaded.
                        CustomDialog.showDialog(ApplicationInformationActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("BookTransactActivity", e.getMessage());
                }
            }
        });
    }

    /**
     * 校验
     */
    private boolean validate() {
        // Checks run in form order and stop at the first failure, so only one message is shown and
        // focus moves to that field.
        boolean isSuccess = true;
        // Field references are looked up again from the layout before checking.
        userName = (EditText) findViewById(R.id.userName);
        familyName = (EditText) findViewById(R.id.familyName);
        firstName = (EditText) findViewById(R.id.firstName);
        identityNumber = (EditText) findViewById(R.id.identityNumber);
        birthplace = (EditText) findViewById(R.id.birthplace);
        residencePlace = (EditText) findViewById(R.id.residencePlace);
        telephoneNumber = (EditText) findViewById(R.id.telephoneNumber);
        emergencyPeople = (EditText) findViewById(R.id.emergencyPeople);
        emergencyTelephone = (EditText) findViewById(R.id.emergencyTelephone);
        birthdayEdit = (EditText) findViewById(R.id.birthday);
        // Emptiness is judged by text length alone, so a field holding only spaces passes.
        if (userName.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写姓名！", Toast.LENGTH_LONG).show();
            userName.clearFocus();// 取消焦点
            userName.requestFocus();// 获取焦点
            isSuccess = false;
        } else if (familyName.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写姓氏拼音！", Toast.LENGTH_LONG).show();
            familyName.clearFocus();
            familyName.requestFocus();
            isSuccess = false;
        } else if (firstName.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写拼音名！", Toast.LENGTH_LONG).show();
            firstName.clearFocus();
            firstName.requestFocus();
            isSuccess = false;
        } else if (identityNumber.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写身份证号码！", Toast.LENGTH_LONG).show();
            identityNumber.clearFocus();
            identityNumber.requestFocus();
            isSuccess = false;
        } else if (identityNumber.getText().length() < 18) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写正确的身份号码！", Toast.LENGTH_LONG).show();
            identityNumber.clearFocus();
            identityNumber.requestFocus();
            isSuccess = false;
        } else if (birthdayEdit.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写出生日期！", Toast.LENGTH_LONG).show();
            birthdayEdit.clearFocus();
            birthdayEdit.requestFocus();
            isSuccess = false;
        } else if (birthplace.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写出生地！", Toast.LENGTH_LONG).show();
            birthplace.clearFocus();
            birthplace.requestFocus();
            isSuccess = false;
        } else if (residencePlace.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写户口所在地！", Toast.LENGTH_LONG).show();
            residencePlace.clearFocus();
            residencePlace.requestFocus();
            isSuccess = false;
        } else if (telephoneNumber.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写本人电话号码！", Toast.LENGTH_LONG).show();
            telephoneNumber.clearFocus();
            telephoneNumber.requestFocus();
            isSuccess = false;
        } else if (emergencyPeople.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写紧急情况联系人！", Toast.LENGTH_LONG).show();
            emergencyPeople.clearFocus();
            emergencyPeople.requestFocus();
            isSuccess = false;
        } else if (emergencyTelephone.getText().length() == 0) {
            Toast.makeText(ApplicationInformationActivity.this, "请填写紧急情况联系电话！", Toast.LENGTH_LONG).show();
            emergencyTelephone.clearFocus();
            emergencyTelephone.requestFocus();
            isSuccess = false;
        }
        return isSuccess;
    }

    // 获取索引
    private int getIndex(List<SpinnerData> datas, String value) {
        // The result defaults to 0, so a value not found maps to the first item. The first match
        // wins, so for names [A, B, B] and "B" the result is 1.
        int index = 0;
        for (int i = 0; i < datas.size(); i++) {
            SpinnerData spinnerData = datas.get(i);
            if (spinnerData.getName().toString().equals(value)) {
                index = i;
                break;
            }
        }
        return index;
    }

    // 根据名称,获取key
    private String getKey(List<SpinnerData> datas, String value) {
        // Matches on display name and returns that item's key, or the empty string when no name
        // matches.
        String key = "";
        for (int i = 0; i < datas.size(); i++) {
            SpinnerData spinnerData = datas.get(i);
            if (spinnerData.getName().toString().equals(value)) {
                key = spinnerData.getKey();
                break;
            }
        }
        return key;
    }

    // 根据key，获取名称
    private String getText(List<SpinnerData> datas, String key) {
        // The reverse of getKey: matches on key and returns the first matching display name, or
        // the empty string when none matches.
        String Text = "";
        for (int i = 0; i < datas.size(); i++) {
            SpinnerData spinnerData = datas.get(i);
            if (spinnerData.getKey().toString().equals(key)) {
                Text = spinnerData.getName();
                break;
            }
        }
        return Text;
    }

}
