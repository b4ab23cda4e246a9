/*
 * Lets the user choose an endorsement kind and then Hong Kong and Macau endorsements from
 * hard-coded lists, or tick a checkbox that disables the whole choice area, and writes the result
 * into the Indentation object of the JSON returned by SmartTsApplication.getApplyData(). A
 * three-row list backed by dataListData holds the choices; tapping a row fills a dialog from
 * getMembers, and getCustomerListener copies the picked entry's name and ids back into that row.
 * onCreate asks the server for the gender and kinship dictionaries in initSex, and only when they
 * arrive does initEditData restore earlier choices into the rows, checkbox and relative fields.
 * The next button runs validate, then cacheType, then opens ApplicationPassPortTWActivity or
 * ApplicationGetWayActivity depending on selectType. The relative fields in familyHide are
 * required only when row 0 holds the kind named 探亲, and the picking code shows them for that kind
 * and hides them otherwise.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.model.SpinnerData;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationEndorsementHKActivity extends BaseActivity {

    private List<String> list = new ArrayList<String>();
    /**
     * Container whose whole subtree disable() turns off while the IsVisa checkbox is checked and
     * turns back on when it is cleared.
     */
    private LinearLayout operateLayout;
    private EditText relativeCode,relativeIden,relativeName;
    private Spinner sexSpinner, relativeRelationSpinner;
    /**
     * Spinner items loaded by initSex from the dictionary response; getIndex searches them by name
     * when restoring, and cacheType reads the selected item's key and name.
     */
    private List<SpinnerData> sexDatas, relativeRelationDatas;
    private CheckBox isVisaCheckBox;
    private View viewData;
    private ListView dataListView, customerListView;
    /**
     * dataListData holds the three rows (kind, Hong Kong, Macau) shown by dataAdapter, and a row
     * counts as chosen only once it has an endorsementId key. members is the list currently shown
     * in the picker dialog, and getCustomerListener indexes into it with the tapped dialog
     * position.
     */
    private List<Map<String, Object>> dataListData, members;
    /**
     * Entry last picked in the dialog, set by getCustomerListener and read right after to fill the
     * row.
     */
    private Map<String, Object> mapMembers;
    private LinearLayout familyHide;
    /**
     * Picker dialog currently on screen; getCustomerListener dismisses it after copying the pick.
     */
    private AlertDialog dialog;
    private SimpleAdapter dataAdapter;
    /**
     * Application JSON from SmartTsApplication.getApplyData(); initEditData reads its Indentation
     * object and cacheType edits that same object in place, since org.json's getJSONObject returns
     * the nested instance itself.
     */
    private JSONObject applicationData;
    /**
     * Macau id of the kind in row 0, set when a kind is picked or restored from
     * VisaTypes.VisaMacau, and written back as VisaMacau by cacheType; it stays empty until one of
     * those happens.
     */
    private String macauType = "";
    private Button endorsementHKButton, applicationInfomation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window so the focused relative field stays visible above the soft
        // keyboard instead of resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_exitandentry_application_endorsementhk);
        HeadBar headBar = new HeadBar(ApplicationEndorsementHKActivity.this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.application_title));
        applicationData = SmartTsApplication.getApplyData();
        operateLayout = (LinearLayout) findViewById(R.id.operateLayout);
        // Comma-separated list read once here and captured by the next-button listener, which
        // looks for the token 2.
        String selectType = getIntent().getStringExtra("selectType");
        endorsementHKButton = (Button) findViewById(R.id.endorsementHK);
        /*
         * 家人信息开始
		 */
        sexSpinner = (Spinner) findViewById(R.id.sexSpinner);
        relativeRelationSpinner = (Spinner) findViewById(R.id.relativeRelationSpinner);
        // Starts the dictionary request; its handler fills both spinners and then calls
        // initEditData, so saved choices are restored only after the spinner items exist.
        initSex();
        relativeName = (EditText) findViewById(R.id.relativeName);
        relativeIden = (EditText) findViewById(R.id.relativeIden);
        relativeCode = (EditText) findViewById(R.id.relativeCode);
        familyHide = (LinearLayout) findViewById(R.id.familyHide);
        /*
		 * 家人信息结束
		 */

        isVisaCheckBox = (CheckBox) findViewById(R.id.IsVisa);
        // Checking the box passes false to disable(), turning off every view in operateLayout;
        // clearing it passes true and turns them back on. validate and cacheType also branch on
        // this box.
        isVisaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    disable(operateLayout, !isChecked);
                } else {
                    disable(operateLayout, !isChecked);
                }
            }
        });

        dataListView = (ListView) findViewById(R.id.endorsement);

        // Rows start with the placeholder value and no endorsementId, so validate and the
        // row-click checks treat them as unchosen.
        dataListData = getDataData();

        // SimpleAdapter binds these keys to the row views by position. The row maps are changed in
        // place, and setAdapter is called again after each change so the list redraws.
        dataAdapter = new SimpleAdapter(ApplicationEndorsementHKActivity.this, dataListData, R.layout.activity_exitandentry_endorsement_list, new String[]{"label", "image",
                "arrows", "value", "endorsementId", "macauId"}, new int[]{R.id.personal_label,
                R.id.personal_img, R.id.list_arrows, R.id.personal_value, R.id.endorsement_Id, R.id.endorsement_macauId});

        dataListView.setAdapter(dataAdapter);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A fresh dialog view is inflated on every tap, so each dialog gets its own
                // customerListView and item listener.
                LayoutInflater vInflater = LayoutInflater.from(getApplicationContext());
                viewData = vInflater.inflate(R.layout.dialog_custom_members, null);
                customerListView = (ListView) viewData.findViewById(R.id.customer_listView);
                // Row 0 picks the endorsement kind; rows 1 and 2 list the Hong Kong and Macau endorsements for that kind
                if (position == 0) {
                    members = getMembers(position);
                    // Opening the kind list shows the placeholder again in rows 1 and 2, since
                    // their choices belong to a kind. Their endorsementId entries go with it.
                    Map<String, Object> member2 = dataListData.get(1);
                    member2.put("value", getResources().getString(R.string.application_endorsement_selectxl));
                    member2.remove("endorsementId");
                    Map<String, Object> member3 = dataListData.get(2);
                    member3.put("value", getResources().getString(R.string.application_endorsement_selectxl));
                    member3.remove("endorsementId");
                    // Reassigning the same adapter rebinds every row, which is how the cleared
                    // values appear on screen.
                    dataListView.setAdapter(dataAdapter);
                }
                // Rows 1 and 2 need a kind first: row 1 lists the items keyed by the kind's
                // endorsementId, row 2 those keyed by its macauId. For example, after picking 商务
                // in row 0, row 1 shows the three items filed under that kind's id and row 2 the
                // three filed under its macauid.
                if (position == 1) {
                    Map<String, Object> mapData = dataListData.get(0);
                    if (!mapData.containsKey("endorsementId")) {
                        Toast.makeText(ApplicationEndorsementHKActivity.this, "请选择签注种类！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String key = mapData.get("endorsementId").toString();
                    members = getMembers(key);
                }
                if (position == 2) {
                    Map<String, Object> mapData = dataListData.get(0);
                    if (!mapData.containsKey("endorsementId")) {
                        Toast.makeText(ApplicationEndorsementHKActivity.this, "请选择签注种类！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String key = mapData.get("macauId").toString();
                    members = getMembers(key);
                }
                // Dialog rows show id, name and macauid; an empty members list, as for a key
                // getMembers does not know, yields an empty dialog.
                SimpleAdapter memberAdapter = new SimpleAdapter(ApplicationEndorsementHKActivity.this, members, R.layout.dialog_custom_members_list, new String[]{"id", "name", "macauid"}, new int[]{R.id.member_id, R.id.member_name, R.id.member_macau_id});
                customerListView.setAdapter(memberAdapter);
                // The dialog returned here is kept in the field so getCustomerListener can dismiss
                // it after a pick.
                dialog = CustomDialog.showCustomDialog(ApplicationEndorsementHKActivity.this, viewData);
                // position is the row tapped in the main list and position1 the entry tapped in
                // the dialog; getCustomerListener writes that entry into dataListData at position.
                customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        getCustomerListener(position1, position);
                        // This runs after getCustomerListener and sets the visibility again, so
                        // the relative fields end up following the name held by row 0 rather than
                        // the id just picked. A pick in row 1 or 2 therefore keeps them visible
                        // whenever row 0 is 探亲.
                        Map<String, Object> datamap = dataListData.get(0);
                        if (datamap.containsKey("endorsementId") && datamap.get("value").equals("探亲")) {
                            familyHide.setVisibility(View.VISIBLE);
                        } else {
                            familyHide.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

		/*
		 * 三个签注种类结束
		 */
        endorsementHKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate shows its own toast when a rule fails, so the click just stops here.
                if (!validate())
                    return;
                // cacheType runs only after validate, which guarantees that row 0 has the
                // endorsementId and value that cacheType reads when the box is clear.
                cacheType();
                // Any token equal to 2 opens ApplicationPassPortTWActivity with selectType passed
                // on; otherwise ApplicationGetWayActivity opens. For example, 1,2 goes to the
                // former and 1,3 to the latter.
                String[] selectPassport = selectType.split(",");
                for (String s : selectPassport) {
                    if (s.equals("2")) {
                        Intent intent = new Intent(ApplicationEndorsementHKActivity.this, ApplicationPassPortTWActivity.class);
                        intent.putExtra("selectType", selectType);
                        startActivity(intent);
                        return;
                    }
                }
                Intent intent = new Intent(ApplicationEndorsementHKActivity.this, ApplicationGetWayActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the gender and kinship dictionaries from the i_get_dictionary endpoint into the two
     * spinners, then restores saved data. Both lists are recreated before the request, so each
     * call starts from empty lists.
     */
    private void initSex() {
        sexDatas = new ArrayList<>();
        relativeRelationDatas = new ArrayList<>();
        Client.getInstance().get(ApplicationEndorsementHKActivity.this, getString(R.string.i_get_dictionary), null, new ProgressJsonHttpResponseHandler(ApplicationEndorsementHKActivity.this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a response whose success field is true is parsed. Data must hold
                    // genders and kinship arrays of objects with Id and Name, and each object
                    // becomes a SpinnerData with that key and name.
                    if (response.has("success") && response.getBoolean("success")) {
                        JSONObject data = response.getJSONObject("Data");
                        JSONArray genders = data.getJSONArray("genders");
                        for (int i = 0; i < genders.length(); i++) {
                            JSONObject o = genders.getJSONObject(i);
                            sexDatas.add(new SpinnerData(o.getString("Id"), o.getString("Name")));
                        }
                        ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<>(ApplicationEndorsementHKActivity.this, android.R.layout.simple_spinner_item, sexDatas);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sexSpinner.setAdapter(adapter);
                        JSONArray relatives = data.getJSONArray("kinship");
                        for (int i = 0; i < relatives.length(); i++) {
                            JSONObject o = relatives.getJSONObject(i);
                            relativeRelationDatas.add(new SpinnerData(o.getString("Id"), o.getString("Name")));
                        }
                        ArrayAdapter<SpinnerData> relativeAdapter = new ArrayAdapter<>(ApplicationEndorsementHKActivity.this, android.R.layout.simple_spinner_item, relativeRelationDatas);
                        relativeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        relativeRelationSpinner.setAdapter(relativeAdapter);
                        // Restoring waits until both adapters are set, because initEditData
                        // selects spinner positions by matching saved names against these lists.
                        initEditData();
                    } else {
                        // When success is false or missing, the server's msg is shown and nothing
                        // is restored. A parsing error is only logged, which also skips
                        // initEditData when it happens before that call.
                        CustomDialog.showDialog(ApplicationEndorsementHKActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("BookTransactActivity", e.getMessage());
                }
            }
        });
    }

    /**
     * Fills the form from the saved Indentation object, the reverse of cacheType: IsVisa true
     * checks the box and disables the area; otherwise each saved block (VisaTypes,
     * RelativeRelation, HKVisa, MacauVisa) that is present is copied back into its row or fields.
     */
    private void initEditData() {
        try {
            JSONObject indentation = applicationData.getJSONObject("Indentation");
            // Checking the box also fires the checkbox listener, which makes the same disable
            // call.
            if (indentation.has("IsVisa") && indentation.getBoolean("IsVisa")) {
                isVisaCheckBox.setChecked(true);
                disable(operateLayout, false);
            } else {
                // Each block is restored on its own; a missing VisaTypes leaves row 0 on its
                // placeholder while the other blocks are still read.
                if (indentation.has("VisaTypes")) {
                    JSONObject visaTypes = indentation.getJSONObject("VisaTypes");
                    Map<String, Object> visaTypeItem = dataListData.get(0);
                    // Row 0 gets back the three values cacheType wrote, so the row-click checks
                    // and validate see it as chosen again.
                    visaTypeItem.put("value", visaTypes.get("VisaHongKongValue"));
                    visaTypeItem.put("endorsementId", visaTypes.get("VisaHongKong"));
                    visaTypeItem.put("macauId", visaTypes.get("VisaMacau"));
                    dataListView.setAdapter(dataAdapter);
                    // Restoring macauType keeps VisaMacau intact when cacheType rewrites VisaTypes
                    // without a new kind being picked.
                    macauType = visaTypes.get("VisaMacau").toString();
                }
                if (indentation.has("RelativeRelation")) {
                    JSONObject relativeRelation = indentation.getJSONObject("RelativeRelation");
                    relativeName.setText(relativeRelation.getString("RelativeName"));
                    // getIndex returns 0 when no spinner item carries the saved name, so an
                    // unmatched gender or relation falls back to the first item.
                    sexSpinner.setSelection(getIndex(sexDatas, relativeRelation.getString("RelativeGenderValue")));
                    relativeIden.setText(relativeRelation.getString("RelativeIden"));
                    relativeCode.setText(relativeRelation.getString("RelativeCode"));
                    relativeRelationSpinner.setSelection(getIndex(relativeRelationDatas, relativeRelation.getString("RelativeRelationValue")));
                    // cacheType writes the relative block only for the kind 探亲, so its presence is
                    // taken as the reason to show these fields.
                    familyHide.setVisibility(View.VISIBLE);
                }
                // Restored rows 1 and 2 get an endorsementId but no macauId key; only row 0's
                // macauId is read later, when row 2 is tapped.
                if (indentation.has("HKVisa")) {
                    JSONObject hkVisa = indentation.getJSONObject("HKVisa");
                    Map<String, Object> hkVisaItem = dataListData.get(1);
                    hkVisaItem.put("value", hkVisa.get("VisaItemValue"));
                    hkVisaItem.put("endorsementId", hkVisa.get("VisaItemHongKong"));
                    dataListView.setAdapter(dataAdapter);
                }
                if (indentation.has("MacauVisa")) {
                    JSONObject macauVisa = indentation.getJSONObject("MacauVisa");
                    Map<String, Object> macauVisaItem = dataListData.get(2);
                    macauVisaItem.put("value", macauVisa.get("VisaItemValue"));
                    macauVisaItem.put("endorsementId", macauVisa.get("VisaItemMacau"));
                    dataListView.setAdapter(dataAdapter);
                }
            }

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Writes the current choices into the Indentation object of applicationData. Each block is
     * replaced or removed so the stored JSON matches the screen, in the shape initEditData reads
     * back.
     */
    private void cacheType() {
        try {
            JSONObject indentation = applicationData.getJSONObject("Indentation");
            if (!isVisaCheckBox.isChecked()) {
                indentation.remove("IsVisa");
                JSONObject visaTypesObj = new JSONObject();
                Map<String, Object> visaTypes = dataListData.get(0);
                // VisaMacau comes from macauType rather than from row 0's map, so it holds the
                // value set by the last kind pick or restore.
                visaTypesObj.put("VisaMacau", macauType);
                visaTypesObj.put("VisaHongKong", visaTypes.get("endorsementId").toString());
                visaTypesObj.put("VisaHongKongValue", visaTypes.get("value").toString());
                visaTypesObj.put("Text","签证种类");
                indentation.put("VisaTypes", visaTypesObj);

                // The relative block is built only for 探亲; for any other kind an earlier block is
                // removed, so a later restore will not show the fields again.
                if (visaTypes.get("value").toString().equals("探亲")) {
                    JSONObject relativesObj = new JSONObject();
                    relativesObj.put("RelativeName", relativeName.getText());
                    // Both spinners must already have adapters from initSex. getSelectedItem is
                    // cast to SpinnerData, whose key and name are stored side by side.
                    SpinnerData relativeGender = (SpinnerData) sexSpinner.getSelectedItem();
                    relativesObj.put("RelativeGender", relativeGender.getKey());
                    relativesObj.put("RelativeGenderValue", relativeGender.getName());
                    relativesObj.put("RelativeIden", relativeIden.getText());
                    relativesObj.put("RelativeCode", relativeCode.getText());
                    SpinnerData relativeRelation = (SpinnerData) relativeRelationSpinner.getSelectedItem();
                    relativesObj.put("RelativeRelation", relativeRelation.getKey());
                    relativesObj.put("RelativeRelationValue", relativeRelation.getName());
                    indentation.put("RelativeRelation", relativesObj);
                } else {
                    indentation.remove("RelativeRelation");
                }
                // The Hong Kong and Macau blocks are written only for rows that have an
                // endorsementId. An unchosen row drops any earlier block, which belonged to its kind.
                Map<String, Object> visaItems = dataListData.get(1);
                if (visaItems.containsKey("endorsementId")) {
                    JSONObject kindHongKongObj = new JSONObject();
                    kindHongKongObj.put("VisaItemHongKong", visaItems.get("endorsementId").toString());
                    kindHongKongObj.put("VisaItemValue", visaItems.get("value").toString());
                    kindHongKongObj.put("Text","往来香港签注");
                    indentation.put("HKVisa", kindHongKongObj);
                } else {
                    indentation.remove("HKVisa");
                }
                Map<String, Object> visaTypes1 = dataListData.get(2);
                if (visaTypes1.containsKey("endorsementId")) {
                    JSONObject macauObj = new JSONObject();
                    macauObj.put("VisaItemMacau", visaTypes1.get("endorsementId").toString());
                    macauObj.put("VisaItemValue", visaTypes1.get("value").toString());
                    macauObj.put("Text","往来澳门签注");
                    indentation.put("MacauVisa", macauObj);
                } else {
                    indentation.remove("MacauVisa");
                }
            } else {
                // The checked branch sets IsVisa and drops the choices of an earlier unchecked save.
                indentation.put("IsVisa", true);
                indentation.remove("VisaTypes");
                indentation.remove("RelativeRelation");
                indentation.remove("HKVisa");
                indentation.remove("MacauVisa");
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Returns true with no checks while the box is checked. Otherwise it needs a kind in row 0, at
     * least one of rows 1 and 2, and, for 探亲, non-empty relativeName, relativeIden and
     * relativeCode, showing a toast for the first rule broken.
     */
    private boolean validate() {
        if (!isVisaCheckBox.isChecked()) {
            Map<String, Object> visaTypeItem = dataListData.get(0);
            Map<String, Object> hkVisaItem = dataListData.get(1);
            Map<String, Object> macauVisaItem = dataListData.get(2);
            if (!visaTypeItem.containsKey("endorsementId")) {
                Toast.makeText(ApplicationEndorsementHKActivity.this, "请选择签注种类！", Toast.LENGTH_LONG).show();
                return false;
            }
            // Either row is enough, so choosing only a Hong Kong or only a Macau endorsement
            // passes.
            if (!hkVisaItem.containsKey("endorsementId") && !macauVisaItem.containsKey("endorsementId")) {
                Toast.makeText(ApplicationEndorsementHKActivity.this, "请选择往来签注！", Toast.LENGTH_LONG).show();
                return false;
            }
            // The 探亲 test compares row 0's displayed name, so it also holds for a value restored
            // from VisaHongKongValue.
            if (visaTypeItem.get("value").equals("探亲")) {
                if (relativeName.getText().length() == 0) {
                    Toast.makeText(ApplicationEndorsementHKActivity.this, "请填写港澳亲属姓名！", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (relativeIden.getText().length() == 0) {
                    Toast.makeText(ApplicationEndorsementHKActivity.this, "请填写港澳身份证号码！", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (relativeCode.getText().length() == 0) {
                    Toast.makeText(ApplicationEndorsementHKActivity.this, "请填写旅行证件号码！", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * i indexes members, the list shown in the dialog, and position is the main-list row being
     * filled.
     */
    private void getCustomerListener(int i, int position) {
        mapMembers = members.get(i);
        // These seven ids are the 探亲 kind's id from getMembers(int) and the six endorsements
        // getMembers(String) lists under that kind's id and macauid, so any pick tied to 探亲 shows
        // familyHide. The click listener then sets the visibility again from row 0's name.
        if ((mapMembers.get("id").toString().equals("01614181-6bcf-fef6-35ca-9ef0405a6e66")) || (mapMembers.get("id").toString().equals("7763ca59-af83-ba63-58d2-0ff1d7fd4785"))
                || (mapMembers.get("id").toString().equals("9affadac-18fa-4734-d736-973885454b40")) || (mapMembers.get("id").toString().equals("fa290ebf-d4e4-1c73-2c6a-19603378f48a"))
                || (mapMembers.get("id").toString().equals("0fc35603-cb9f-5668-0f23-2acf498a6113")) || (mapMembers.get("id").toString().equals("6588eece-52e0-1df3-6737-6bdf70375f4f"))
                || (mapMembers.get("id").toString().equals("acd08206-b21f-2717-46e3-924b71bae22a"))) {
            familyHide = (LinearLayout) findViewById(R.id.familyHide);
            familyHide.setVisibility(View.VISIBLE);
        } else {
            familyHide = (LinearLayout) findViewById(R.id.familyHide);
            familyHide.setVisibility(View.GONE);
        }
        Map<String, Object> map1 = dataListData.get(position);
        // A kind pick also records macauid, which row 2 later uses as its lookup key, and copies
        // it into macauType for cacheType.
        if (position == 0) {
            map1.put("value", mapMembers.get("name"));
            map1.put("endorsementId", mapMembers.get("id"));
            map1.put("macauId", mapMembers.get("macauid"));
            macauType = mapMembers.get("macauid").toString();
            dataListView.setAdapter(dataAdapter);
            dialog.dismiss();
        } else {
            // Rows 1 and 2 store an empty macauId because only row 0's value is ever used as a
            // key.
            map1.put("value", mapMembers.get("name"));
            map1.put("endorsementId", mapMembers.get("id"));
            map1.put("macauId", "");
            dataListView.setAdapter(dataAdapter);
            dialog.dismiss();
        }
    }

    /**
     * Returns the six endorsement kinds for argument 0 and an empty list for any other value. Each
     * entry has an id, which keys the Hong Kong list in getMembers(String), and a macauid, which
     * keys the Macau list.
     */
    private List<Map<String, Object>> getMembers(int str) {
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        if (str == 0) {
            Map<String, Object> member7 = new HashMap<String, Object>();
            member7.put("id", "aadbbb9c-ba76-dcbe-475e-9b1e34f3a385");
            member7.put("macauid", "a85bb664-2bb7-04d0-fd66-0d94934fe9ad");
            member7.put("name", "团队旅游");
            members.add(member7);
            Map<String, Object> member8 = new HashMap<String, Object>();
            member8.put("id", "c591b107-77ca-e57f-bdf3-95fb481ccd4b");
            member8.put("macauid", "1a983950-87b1-c3d1-b58f-99be7c05d271");
            member8.put("name", "个人旅游");
            members.add(member8);
            Map<String, Object> member9 = new HashMap<String, Object>();
            member9.put("id", "90a9b6b6-b46d-cd87-b212-eeb440c36775");
            member9.put("macauid", "ce8c36fb-7aad-1376-c273-4b3130fbc289");
            member9.put("name", "商务");
            members.add(member9);
            Map<String, Object> member10 = new HashMap<String, Object>();
            member10.put("id", "01614181-6bcf-fef6-35ca-9ef0405a6e66");
            member10.put("macauid", "f3aec904-0130-d9ed-b897-d6d506bc87e3");
            member10.put("name", "探亲");
            members.add(member10);
            Map<String, Object> member11 = new HashMap<String, Object>();
            member11.put("id", "fc652c19-549b-0f2a-1752-bbd5405e9011");
            member11.put("macauid", "23e27a63-b269-80c8-7d72-7cd7d7525a02");
            member11.put("name", "其他");
            members.add(member11);
            Map<String, Object> member12 = new HashMap<String, Object>();
            member12.put("id", "84027755-a8d6-7735-2ba7-8c8e4505733f");
            member12.put("macauid", "1e20e455-a93c-a507-0191-7fb45e34d579");
            member12.put("name", "逗留");
            members.add(member12);
        }
        return members;
    }

    /**
     * Maps a kind id or kind macauid from getMembers(int) to its endorsement items; the six id
     * keys yield Hong Kong items and the six macauid keys Macau items. The keys tested are
     * distinct, so at most one block adds entries, and a key not listed returns an empty list.
     * Every item has an empty macauid.
     */
    private List<Map<String, Object>> getMembers(String str) {
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        if (str.toString().equals("aadbbb9c-ba76-dcbe-475e-9b1e34f3a385")) {
            Map<String, Object> member = new HashMap<String, Object>();
            member.put("id", "afb6b79d-4a3b-39de-a5d0-2f4b01d8e7d3");
            member.put("macauid", "");
            member.put("name", "3个月一次");
            members.add(member);
            Map<String, Object> member1 = new HashMap<String, Object>();
            member1.put("id", "4f2b0641-8bb6-cdec-29d7-fd083b5f08dd");
            member1.put("macauid", "");
            member1.put("name", "3个月二次");
            members.add(member1);
            Map<String, Object> member2 = new HashMap<String, Object>();
            member2.put("id", "4d4c0118-1d93-2de5-5e89-217ef2257989");
            member2.put("macauid", "");
            member2.put("name", "1年一次");
            members.add(member2);
            Map<String, Object> member3 = new HashMap<String, Object>();
            member3.put("id", "37e923fc-6da9-a4f2-2a27-f42284a18cc6");
            member3.put("macauid", "");
            member3.put("name", "1年二次");
            members.add(member3);
        }
        if (str.toString().equals("c591b107-77ca-e57f-bdf3-95fb481ccd4b")) {
            Map<String, Object> member4 = new HashMap<String, Object>();
            member4.put("id", "cc0f475a-7ccf-9500-6ec4-593637ac52e0");
            member4.put("macauid", "");
            member4.put("name", "3个月一次");
            members.add(member4);
            Map<String, Object> member5 = new HashMap<String, Object>();
            member5.put("id", "31ff4c5f-d892-562b-4a7d-476a0678ab35");
            member5.put("macauid", "");
            member5.put("name", "3个月二次");
            members.add(member5);
            Map<String, Object> member6 = new HashMap<String, Object>();
            member6.put("id", "0f01d102-a56a-490c-d8a9-a924c11256b1");
            member6.put("macauid", "");
            member6.put("name", "1年一次");
            members.add(member6);
            Map<String, Object> member7 = new HashMap<String, Object>();
            member7.put("id", "219aa405-27d2-b55b-207c-0f2ddc45ce40");
            member7.put("macauid", "");
            member7.put("name", "1年二次");
            members.add(member7);
            Map<String, Object> member8 = new HashMap<String, Object>();
            member8.put("id", "fa19d50e-eb3f-d01c-9b2d-7b0464d7403a");
            member8.put("macauid", "");
            member8.put("name", "1年多次");
            members.add(member8);
        }
        if (str.toString().equals("90a9b6b6-b46d-cd87-b212-eeb440c36775")) {
            Map<String, Object> member9 = new HashMap<String, Object>();
            member9.put("id", "ca847f9b-b4be-072d-9510-6ed8204079fe");
            member9.put("macauid", "");
            member9.put("name", "3个月一次");
            members.add(member9);
            Map<String, Object> member10 = new HashMap<String, Object>();
            member10.put("id", "2e71fc1d-95aa-1068-a5dc-b778199faecb");
            member10.put("macauid", "");
            member10.put("name", "3个月多次");
            members.add(member10);
            Map<String, Object> member11 = new HashMap<String, Object>();
            member11.put("id", "eab4416e-71d6-7ff3-d228-a6d00d9f8236");
            member11.put("macauid", "");
            member11.put("name", "1年多次");
            members.add(member11);
        }
        if (str.toString().equals("01614181-6bcf-fef6-35ca-9ef0405a6e66")) {
            Map<String, Object> member12 = new HashMap<String, Object>();
            member12.put("id", "6588eece-52e0-1df3-6737-6bdf70375f4f");
            member12.put("macauid", "");
            member12.put("name", "3个月一次");
            members.add(member12);
            Map<String, Object> member13 = new HashMap<String, Object>();
            member13.put("id", "acd08206-b21f-2717-46e3-924b71bae22a");
            member13.put("macauid", "");
            member13.put("name", "3个月多次");
            members.add(member13);
            Map<String, Object> member14 = new HashMap<String, Object>();
            member14.put("id", "0fc35603-cb9f-5668-0f23-2acf498a6113");
            member14.put("macauid", "");
            member14.put("name", "1年多次");
            members.add(member14);
        }
        if (str.toString().equals("fc652c19-549b-0f2a-1752-bbd5405e9011")) {
            Map<String, Object> member15 = new HashMap<String, Object>();
            member15.put("id", "9f034cec-c126-bdeb-121d-eab5a32f38c4");
            member15.put("macauid", "");
            member15.put("name", "3个月一次");
            members.add(member15);
            Map<String, Object> member16 = new HashMap<String, Object>();
            member16.put("id", "291da813-bbe6-157f-2a44-c722e83b6890");
            member16.put("macauid", "");
            member16.put("name", "3个月二次");
            members.add(member16);
            Map<String, Object> member17 = new HashMap<String, Object>();
            member17.put("id", "8dc49efb-5f47-ccac-5a8c-6877860bb777");
            member17.put("macauid", "");
            member17.put("name", "3个月多次");
            members.add(member17);
        }
        if (str.toString().equals("84027755-a8d6-7735-2ba7-8c8e4505733f")) {
            Map<String, Object> member18 = new HashMap<String, Object>();
            member18.put("id", "d20e7c26-f61d-170a-2c6f-be776d5b137f");
            member18.put("macauid", "");
            member18.put("name", "多次有效");
            members.add(member18);
        }
        // From here on the keys are the macauid values of the kinds, looked up when row 2 is
        // tapped.
        if (str.toString().equals("a85bb664-2bb7-04d0-fd66-0d94934fe9ad")) {
            Map<String, Object> member19 = new HashMap<String, Object>();
            member19.put("id", "25498215-f3b5-9ffc-2fc2-bd5fac6258a2");
            member19.put("macauid", "");
            member19.put("name", "3个月一次");
            members.add(member19);
            Map<String, Object> member20 = new HashMap<String, Object>();
            member20.put("id", "d7773784-2dff-8cd8-a177-11e0611ada17");
            member20.put("macauid", "");
            member20.put("name", "1年一次");
            members.add(member20);
        }
        if (str.toString().equals("1a983950-87b1-c3d1-b58f-99be7c05d271")) {
            Map<String, Object> member21 = new HashMap<String, Object>();
            member21.put("id", "bb19bb11-3ac7-def8-f528-caf476b78ae6");
            member21.put("macauid", "");
            member21.put("name", "3个月一次");
            members.add(member21);
            Map<String, Object> member22 = new HashMap<String, Object>();
            member22.put("id", "b37c73ec-88c8-dc41-d5fc-5d4da663aa35");
            member22.put("macauid", "");
            member22.put("name", "1年一次");
            members.add(member22);
        }
        if (str.toString().equals("ce8c36fb-7aad-1376-c273-4b3130fbc289")) {
            Map<String, Object> member23 = new HashMap<String, Object>();
            member23.put("id", "60c5a82a-1f19-6102-436a-0e3c98537001");
            member23.put("macauid", "");
            member23.put("name", "3个月一次");
            members.add(member23);
            Map<String, Object> member24 = new HashMap<String, Object>();
            member24.put("id", "d6c3ff07-0085-dd4f-f883-1d99188b95de");
            member24.put("macauid", "");
            member24.put("name", "3个月多次");
            members.add(member24);
            Map<String, Object> member25 = new HashMap<String, Object>();
            member25.put("id", "669127f7-d259-09aa-dcea-31a2dc62d230");
            member25.put("macauid", "");
            member25.put("name", "1年多次");
            members.add(member25);
        }
        if (str.toString().equals("f3aec904-0130-d9ed-b897-d6d506bc87e3")) {
            Map<String, Object> member26 = new HashMap<String, Object>();
            member26.put("id", "7763ca59-af83-ba63-58d2-0ff1d7fd4785");
            member26.put("macauid", "");
            member26.put("name", "3个月一次");
            members.add(member26);
            Map<String, Object> member27 = new HashMap<String, Object>();
            member27.put("id", "9affadac-18fa-4734-d736-973885454b40");
            member27.put("macauid", "");
            member27.put("name", "3个月多次");
            members.add(member27);
            Map<String, Object> member28 = new HashMap<String, Object>();
            member28.put("id", "fa290ebf-d4e4-1c73-2c6a-19603378f48a");
            member28.put("macauid", "");
            member28.put("name", "1年多次");
            members.add(member28);
        }
        if (str.toString().equals("23e27a63-b269-80c8-7d72-7cd7d7525a02")) {
            Map<String, Object> member29 = new HashMap<String, Object>();
            member29.put("id", "7419d180-6b5d-1007-ea8b-149076670fe9");
            member29.put("macauid", "");
            member29.put("name", "3个月一次");
            members.add(member29);
            Map<String, Object> member30 = new HashMap<String, Object>();
            member30.put("id", "f31ef5b1-815e-8dfb-0ddf-16e1a4ecb220");
            member30.put("macauid", "");
            member30.put("name", "3个月二次");
            members.add(member30);
            Map<String, Object> member31 = new HashMap<String, Object>();
            member31.put("id", "bd8c3197-cd07-5714-1b00-b1f47cb3b7de");
            member31.put("macauid", "");
            member31.put("name", "3个月多次");
            members.add(member31);
        }
        if (str.toString().equals("1e20e455-a93c-a507-0191-7fb45e34d579")) {
            Map<String, Object> member32 = new HashMap<String, Object>();
            member32.put("id", "305683af-7c7e-165e-72a4-209f9ddb0581");
            member32.put("macauid", "");
            member32.put("name", "多次有效");
            members.add(member32);
        }
        return members;
    }

    /**
     * Builds the three rows in fixed order: index 0 kind, 1 Hong Kong, 2 Macau. The click handler,
     * initEditData, cacheType, validate and getCustomerListener reach the rows by these indexes,
     * so the order must not change.
     */
    private List<Map<String, Object>> getDataData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("label", getResources().getString(R.string.application_endorsement_kind));
        map1.put("value", getResources().getString(R.string.application_endorsement_selectxl));
        map1.put("arrows", R.mipmap.exitandentry_endorsement_xl);
        data.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("label", getResources().getString(R.string.application_endorsement_hkendor));
        map2.put("value", getResources().getString(R.string.application_endorsement_selectxl));
        map2.put("arrows", R.mipmap.exitandentry_endorsement_xl);
        data.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("label", getResources().getString(R.string.application_endorsement_macaoendor));
        map3.put("value", getResources().getString(R.string.application_endorsement_selectxl));
        map3.put("arrows", R.mipmap.exitandentry_endorsement_xl);
        data.add(map3);
        return data;
    }

    /**
     * Sets enabled to the given value on layout and on every descendant, so false disables the
     * whole subtree and true re-enables it. Nested ViewGroups go through the recursive call, which
     * also sets their own enabled flag.
     */
    private void disable(ViewGroup layout, Boolean disable) {
        layout.setEnabled(disable);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                disable((ViewGroup) child, disable);
            } else
                child.setEnabled(disable);
        }
    }


    /**
     * Returns the index of the first item whose name equals name, or 0 when none does. For
     * example, with names A and B a search for B returns 1, and a search for C returns 0, the same
     * as a match on A.
     */
    private int getIndex(List<SpinnerData> items, String name) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            SpinnerData data = items.get(i);
            if (data.getName().toString().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
