/*
 * Collects the reason for a Taiwan visit and the endorsement kind for an entry-exit application,
 * writes the choice into the shared application JSON, and then opens ApplicationGetWayActivity.
 * Ten check boxes act as one single-choice group through their listeners. Four of them also reveal
 * a spinner, and that spinner's position picks the endorsement item. The fields kindId, kindValue,
 * visaId and visaValue carry the current choice from the listeners to cacheData. onCreate wires
 * the views and then calls initEditData, which restores an earlier choice from the "TaiwanKind"
 * object. A separate IsVisa box disables two layouts and, when saved, replaces the visa data with
 * a flag.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.HeadBar;

import org.json.JSONObject;

/*
 * 签注申请－赴台签注界面
 */
public class ApplicationTaiWanVisaActivity extends BaseActivity {

    /**
     * checkBox1 to checkBox10 are the reason choices, kept to at most one checked by their
     * listeners. IsVisa stands outside that group: validate accepts it in place of a reason, and
     * cacheData stores it in place of one.
     */
    private CheckBox checkBox1, checkBox2, checkBox3,
            checkBox4, checkBox5, checkBox6,
            checkBox7, checkBox8, checkBox9, checkBox10, IsVisa;
    private Button nextButton;
    /**
     * Layouts that the IsVisa listener and initEditData pass to disable. They are disabled while
     * IsVisa is checked.
     */
    private LinearLayout taiwanBusiness, taiwanType;
    private Spinner teamTravelSpinner, visitingRelativesSpinner, tradeExchangesSpinner, wasInvitedSpinner;
    /**
     * The application object from SmartTsApplication. initEditData reads its "TaiwanKind" child,
     * and cacheData writes into that same child.
     */
    private JSONObject applicationData;
    private ArrayAdapter<String> teamTravelAdapter, visitingRelativesAdapter, tradeExchangesAdapter, wasInvitedAdapter;
    /**
     * Index 0 of each array is the single-entry option and index 1 is "多次有效". initEditData relies
     * on this when it maps a stored value back to a spinner position.
     */
    private String teamTravel[] = {"3个月一次", "多次有效"}, visitingRelatives[] = {"6个月一次", "多次有效"},
            tradeExchanges[] = {"6个月一次", "多次有效"}, wasInvited[] = {"6个月一次", "多次有效"};
    /**
     * Current selection state, empty until a box is checked. The check-box listeners set kindId
     * and kindValue. The listeners of boxes 1 to 4 and the spinner listeners set visaId and
     * visaValue, while boxes 5 to 10 clear them. cacheData writes the item fields only when visaId
     * is non-empty.
     */
    private String kindId = "", kindValue = "", visaId = "", visaValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        this.setContentView(R.layout.activity_exitandentry_application_taiwanvisa);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.application_title));

        // Fetched before any listener can run, because initEditData and cacheData both read it.
        applicationData = SmartTsApplication.getApplyData();
        // Spinners are set up before check boxes because the check-box listeners read the
        // spinners' current selection. Both are set up before initEditData, which checks boxes and
        // so fires those listeners.
        getSpinner();
        getCheckBox();
        nextButton = (Button) findViewById(R.id.exitandentry_application_taiwanvisa_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If validation fails, a toast is shown and the screen stays open with nothing
                // cached.
                if (validate()) {
                    // The choice is stored before the next screen starts, so that screen works on
                    // the updated application object.
                    cacheData();
                    Intent intentApplicationGetWay = new Intent(ApplicationTaiWanVisaActivity.this, ApplicationGetWayActivity.class);
                    ApplicationTaiWanVisaActivity.this.startActivity(intentApplicationGetWay);
                }
            }
        });
        IsVisa = (CheckBox) findViewById(R.id.IsVisa);
        // Both branches do the same thing: the two layouts are enabled while IsVisa is unchecked
        // and disabled while it is checked. `isChecked ? false : true` equals `!isChecked`.
        IsVisa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    disable(taiwanBusiness, !isChecked);
                    disable(taiwanType, isChecked ? false : true);
                } else {
                    disable(taiwanBusiness, !isChecked);
                    disable(taiwanType, isChecked ? false : true);
                }
            }
        });
        // Looked up after the listener is registered. The listener reads these fields only when it
        // fires, not when it is created.
        taiwanBusiness = (LinearLayout) findViewById(R.id.taiWanBusiness);
        taiwanType = (LinearLayout) findViewById(R.id.taiwanType);

        // Runs last, once every view and listener exists. Checking a box here fires its listener,
        // which sets kindId and kindValue and shows the matching spinner.
        initEditData();
    }

    /*
     *  已有次数选定
     * 加载数据
    */
    private void initEditData() {
        // Restores one of two saved states. If TaiwanKind holds VisTaiWan, the box whose label
        // equals VisaTaiwanValue is checked, and for boxes 1 to 4 the spinner is set from
        // VisaItemTaiwanValue. Otherwise, if TaiwanKind holds IsVisa, that box is checked and the
        // layouts are disabled. With no TaiwanKind key, nothing is restored.
        try {
            if (applicationData.has("TaiwanKind")) {
                if (applicationData.getJSONObject("TaiwanKind").has("VisTaiWan")) {
                    JSONObject visaTaiwan = applicationData.getJSONObject("TaiwanKind").getJSONObject("VisTaiWan");
                    String visTypeName = visaTaiwan.getString("VisaTaiwanValue");
                    //判断签证种类值在哪个选项中选中
                    if (checkBox1.getText().equals(visTypeName)) {
                        checkBox1.setChecked(true);
                        // For example, a stored "多次有效" gives position 1, and any other text such
                        // as "3个月一次" gives position 0. getString throws if the key is absent,
                        // which the catch below absorbs, so the box stays checked and the spinner
                        // keeps its default.
                        if (visaTaiwan.getString("VisaItemTaiwanValue").equals("多次有效")) {
                            // checkBox1 is already checked at this point, so the guard in this
                            // spinner's listener lets a selection event update visaId.
                            teamTravelSpinner.setSelection(1, true);
                        } else {
                            teamTravelSpinner.setSelection(0, true);
                        }
                    }
                    if (checkBox2.getText().equals(visTypeName)) {
                        checkBox2.setChecked(true);
                        if (visaTaiwan.getString("VisaItemTaiwanValue").equals("多次有效")) {
                            visitingRelativesSpinner.setSelection(1, true);
                        } else {
                            visitingRelativesSpinner.setSelection(0, true);
                        }
                    }
                    if (checkBox3.getText().equals(visTypeName)) {
                        checkBox3.setChecked(true);
                        if (visaTaiwan.getString("VisaItemTaiwanValue").equals("多次有效")) {
                            tradeExchangesSpinner.setSelection(1, true);
                        } else {
                            tradeExchangesSpinner.setSelection(0, true);
                        }
                    }
                    if (checkBox4.getText().equals(visTypeName)) {
                        checkBox4.setChecked(true);
                        if (visaTaiwan.getString("VisaItemTaiwanValue").equals("多次有效")) {
                            wasInvitedSpinner.setSelection(1, true);
                        } else {
                            wasInvitedSpinner.setSelection(0, true);
                        }
                    }
                    // Boxes 5 to 10 have no spinner, so only the check state is restored. Their
                    // listeners already cleared visaId and visaValue.
                    if (checkBox5.getText().equals(visTypeName)) {
                        checkBox5.setChecked(true);
                    }
                    if (checkBox6.getText().equals(visTypeName)) {
                        checkBox6.setChecked(true);
                    }
                    if (checkBox7.getText().equals(visTypeName)) {
                        checkBox7.setChecked(true);
                    }
                    if (checkBox8.getText().equals(visTypeName)) {
                        checkBox8.setChecked(true);
                    }
                    if (checkBox9.getText().equals(visTypeName)) {
                        checkBox9.setChecked(true);
                    }
                    if (checkBox10.getText().equals(visTypeName)) {
                        checkBox10.setChecked(true);
                    }
                    // After this reset, cacheData writes the VisaItemTaiwan fields only if a later
                    // spinner or check-box event sets visaId again.
                    visaId = "";
                } else if (applicationData.getJSONObject("TaiwanKind").has("IsVisa")) {
                    // Checking IsVisa fires its listener, which already disables both layouts. The
                    // two calls below apply the same state directly.
                    IsVisa.setChecked(true);
                    disable(taiwanBusiness, false);
                    disable(taiwanType, false);
                    if (applicationData.getJSONObject("TaiwanKind").has("VisTaiWan")) {
                        applicationData.getJSONObject("TaiwanKind").remove("VisTaiWan");
                    }
                }
            }
        } catch (Exception ex) {
            // The exception text is built and dropped. A JSON error stops the restore at that
            // point and keeps whatever boxes were already checked.
            ex.toString();
        }
    }

    /*
     *  存储数据
    */
    private void cacheData() {
        // Writes the screen's choice into TaiwanKind in one of two forms. If TaiwanKind is
        // missing, getJSONObject throws, the catch absorbs it, and nothing is stored. For example,
        // with checkBox5 chosen visaId is empty, so only the three VisaTaiwan keys are written.
        // With checkBox1 chosen and its spinner at 1, the VisaItemTaiwan keys are added with value
        // "多次有效".
        JSONObject visaTaiWan;
        visaTaiWan = new JSONObject();
        try {
            if (IsVisa.isChecked() == false) {
                visaTaiWan.put("VisaTaiwan", kindId);
                visaTaiWan.put("VisaTaiwanValue", kindValue);
                visaTaiWan.put("VisaTaiwanText", "签证种类");
                // Boxes 5 to 10 leave visaId empty, so their entries carry no item fields.
                if (!visaId.equals("")) {
                    visaTaiWan.put("VisaItemTaiwan", visaId);
                    visaTaiWan.put("VisaItemTaiwanValue", visaValue);
                    visaTaiWan.put("VisaItemTaiwanText", "往来台湾签证");
                }
                // put replaces any earlier VisTaiWan entry. An IsVisa key left from before is not
                // removed here, but initEditData checks VisTaiWan first, so a reopened screen
                // follows this entry.
                applicationData.getJSONObject("TaiwanKind").put("VisTaiWan", visaTaiWan);
            } else {
                // In IsVisa mode, removing VisTaiWan makes initEditData take its IsVisa branch on
                // the next visit.
                JSONObject TaiwanKind = applicationData.getJSONObject("TaiwanKind");
                if (TaiwanKind.has("VisTaiWan")) {
                    TaiwanKind.remove("VisTaiWan");
                }
                applicationData.getJSONObject("TaiwanKind").put("IsVisa", true);
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /*
     * 申请事由和签注种类选择验证
     * 返回值：
     * true：验证通过，false：验证不通过
     */
    private Boolean validate() {
        // Passes if any reason box or IsVisa is checked. Spinner choices are not checked because
        // each spinner always has an item selected.
        if (checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked() ||
                checkBox4.isChecked() || checkBox5.isChecked() || checkBox6.isChecked() ||
                checkBox7.isChecked() || checkBox8.isChecked() || checkBox9.isChecked() ||
                checkBox10.isChecked() || IsVisa.isChecked()) {
            return true;
        } else {
            // The user sees this prompt and the next button does nothing else.
            Toast.makeText(this, "请选择申请事由和签注种类！", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /*
     * 初始化spinner
     */
    private void getSpinner() {
        // Builds the four option spinners that belong to boxes 1 to 4. Each spinner gets an
        // adapter over its two-entry array and a listener that maps the position to a fixed item
        // id. All four are hidden until their box is checked.
        teamTravelSpinner = (Spinner) findViewById(R.id.exitandentry_application_taiwanvisa_teamTravelSpinner);
        visitingRelativesSpinner = (Spinner) findViewById(R.id.exitandentry_application_taiwanvisa_visitingRelativesSpinner);
        tradeExchangesSpinner = (Spinner) findViewById(R.id.exitandentry_application_taiwanvisa_tradeExchangesSpinner);
        wasInvitedSpinner = (Spinner) findViewById(R.id.exitandentry_application_taiwanvisa_wasInvitedSpinner);

        // Each adapter wraps one of the two-entry arrays, so every spinner has exactly positions 0
        // and 1.
        teamTravelAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_taiwanvisa, teamTravel);
        visitingRelativesAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_taiwanvisa, visitingRelatives);
        tradeExchangesAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_taiwanvisa, tradeExchanges);
        wasInvitedAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_taiwanvisa, wasInvited);

        teamTravelAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
        visitingRelativesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
        tradeExchangesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
        wasInvitedAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);

        teamTravelSpinner.setAdapter(teamTravelAdapter);
        visitingRelativesSpinner.setAdapter(visitingRelativesAdapter);
        tradeExchangesSpinner.setAdapter(tradeExchangesAdapter);
        wasInvitedSpinner.setAdapter(wasInvitedAdapter);
        // Each spinner maps position 0 and position 1 to its own item id. visaValue is taken from
        // the array at the same index. A spinner counts only while its box is checked, since every
        // spinner reports its first item once the screen is laid out.
        teamTravelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!checkBox1.isChecked()) {
                    return;
                }
                // With only two items, the else branch always means position 1. For example,
                // choosing "多次有效" here sets the second id and visaValue "多次有效".
                if (position == 0) {
                    visaId = "3c53be0a-bb51-1d84-fa40-560c8600f219";
                    visaValue = teamTravel[position];
                } else {
                    visaId = "4809ac79-45cf-c864-cc9a-3d4d9d5ff01c";
                    visaValue = teamTravel[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        visitingRelativesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!checkBox2.isChecked()) {
                    return;
                }
                // The same two-position mapping as the team-travel spinner, guarded by checkBox2.
                if (position == 0) {
                    visaId = "1101d8ad-6d03-e4e5-5cd1-46c7ed0af031";
                    visaValue = visitingRelatives[position];
                } else {
                    visaId = "22b2d690-e1d8-9c44-41c8-1eee705dbe78";
                    visaValue = visitingRelatives[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        tradeExchangesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!checkBox3.isChecked()) {
                    return;
                }
                // The same mapping, guarded by checkBox3. Its ids differ from the others even
                // though the option text repeats.
                if (position == 0) {
                    visaId = "291723c8-1b3e-b27b-a0c5-6a2e5ffe16c8";
                    visaValue = tradeExchanges[position];
                } else {
                    visaId = "94581a81-18ac-a933-acb2-55752c372125";
                    visaValue = tradeExchanges[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        wasInvitedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!checkBox4.isChecked()) {
                    return;
                }
                // The same mapping, guarded by checkBox4.
                if (position == 0) {
                    visaId = "94e19b71-1ff1-ca52-6404-8fce80759e43";
                    visaValue = wasInvited[position];
                } else {
                    visaId = "bc8f4afc-5428-2dd0-ecf4-dbdffb6fe69c";
                    visaValue = wasInvited[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // INVISIBLE rather than GONE, so the hidden spinners keep their place in the layout. Only
        // the listeners of boxes 1 to 4 make a spinner visible.
        teamTravelSpinner.setVisibility(View.INVISIBLE);
        visitingRelativesSpinner.setVisibility(View.INVISIBLE);
        tradeExchangesSpinner.setVisibility(View.INVISIBLE);
        wasInvitedSpinner.setVisibility(View.INVISIBLE);
    }

    /*
     * 初始化checkbox
     */
    private void getCheckBox() {
        // Binds the ten reason boxes and gives each a listener that enforces single choice and
        // records the kind id and label.
        checkBox1 = (CheckBox) findViewById(R.id.taiwanvisa_teamtravel);
        checkBox2 = (CheckBox) findViewById(R.id.taiwanvisa_relatives);
        checkBox3 = (CheckBox) findViewById(R.id.taiwanvisa_tradeexchanges);
        checkBox4 = (CheckBox) findViewById(R.id.taiwanvisa_wasinvitedto);
        checkBox5 = (CheckBox) findViewById(R.id.taiwanvisa_personaltravel);
        checkBox6 = (CheckBox) findViewById(R.id.taiwanvisa_school);
        checkBox7 = (CheckBox) findViewById(R.id.taiwanvisa_settledown);
        checkBox8 = (CheckBox) findViewById(R.id.taiwanvisa_batch);
        checkBox9 = (CheckBox) findViewById(R.id.taiwanvisa_residence);
        checkBox10 = (CheckBox) findViewById(R.id.taiwanvisa_other);

        // Boxes 1 to 4 work alike. On check, they uncheck the other nine, record their kind, and
        // show their own spinner. The show comes after the unchecks because unchecking a
        // previously checked box among 1 to 4 fires that box's else branch, which hides all four
        // spinners.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    checkBox8.setChecked(false);
                    checkBox9.setChecked(false);
                    checkBox10.setChecked(false);
                    // kindId is a fixed id for this reason. kindValue is the label text, which
                    // initEditData later compares against the saved VisaTaiwanValue.
                    kindId = "972f430d-cd9b-137a-f2fc-9c11f82675b0";
                    kindValue = checkBox1.getText().toString();
                    teamTravelSpinner.setVisibility(View.VISIBLE);
                    // The spinner listener ignored events while the box was unchecked, so the item
                    // is read from the spinner's current position here. Position 0 gives the first
                    // id, and any other position gives the second.
                    visaId = teamTravelSpinner.getSelectedItemPosition() == 0 ? "3c53be0a-bb51-1d84-fa40-560c8600f219" : "4809ac79-45cf-c864-cc9a-3d4d9d5ff01c";
                    visaValue = teamTravelSpinner.getSelectedItem().toString();
                    visitingRelativesSpinner.setVisibility(View.INVISIBLE);
                    tradeExchangesSpinner.setVisibility(View.INVISIBLE);
                    wasInvitedSpinner.setVisibility(View.INVISIBLE);
                } else {
                    // Unchecking hides every spinner but leaves kindId and visaId at their last
                    // values. validate still blocks the next step until some box is checked.
                    teamTravelSpinner.setVisibility(View.INVISIBLE);
                    visitingRelativesSpinner.setVisibility(View.INVISIBLE);
                    tradeExchangesSpinner.setVisibility(View.INVISIBLE);
                    wasInvitedSpinner.setVisibility(View.INVISIBLE);
                }
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    checkBox8.setChecked(false);
                    checkBox9.setChecked(false);
                    checkBox10.setChecked(false);
                    kindId = "45c100fd-ade7-e386-ddd8-e7d55efbf80f";
                    kindValue = checkBox2.getText().toString();
                    teamTravelSpinner.setVisibility(View.INVISIBLE);
                    visitingRelativesSpinner.setVisibility(View.VISIBLE);
                    // The same position-to-id choice as checkBox1, using the visiting-relatives
                    // ids.
                    visaId = visitingRelativesSpinner.getSelectedItemPosition() == 0 ? "1101d8ad-6d03-e4e5-5cd1-46c7ed0af031" : "22b2d690-e1d8-9c44-41c8-1eee705dbe78";
                    visaValue = visitingRelativesSpinner.getSelectedItem().toString();
                    tradeExchangesSpinner.setVisibility(View.INVISIBLE);
                    wasInvitedSpinner.setVisibility(View.INVISIBLE);
                } else {
                    teamTravelSpinner.setVisibility(View.INVISIBLE);
                    visitingRelativesSpinner.setVisibility(View.INVISIBLE);
                    tradeExchangesSpinner.setVisibility(View.INVISIBLE);
                    wasInvitedSpinner.setVisibility(View.INVISIBLE);
                }
            }
        });
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    checkBox8.setChecked(false);
                    checkBox9.setChecked(false);
                    checkBox10.setChecked(false);
                    kindId = "c6799263-7592-9902-6b34-726fe99db55e";
                    kindValue = checkBox3.getText().toString();
                    teamTravelSpinner.setVisibility(View.INVISIBLE);
                    visitingRelativesSpinner.setVisibility(View.INVISIBLE);
                    tradeExchangesSpinner.setVisibility(View.VISIBLE);
                    // visaValue is set before visaId here, unlike boxes 1 and 2. Both come from
                    // the same spinner, so the order has no effect.
                    visaValue = tradeExchangesSpinner.getSelectedItem().toString();
                    visaId = tradeExchangesSpinner.getSelectedItemPosition() == 0 ? "291723c8-1b3e-b27b-a0c5-6a2e5ffe16c8" : "94581a81-18ac-a933-acb2-55752c372125";
                    wasInvitedSpinner.setVisibility(View.INVISIBLE);
                } else {
                    teamTravelSpinner.setVisibility(View.INVISIBLE);
                    visitingRelativesSpinner.setVisibility(View.INVISIBLE);
                    tradeExchangesSpinner.setVisibility(View.INVISIBLE);
                    wasInvitedSpinner.setVisibility(View.INVISIBLE);
                }
            }
        });
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    checkBox8.setChecked(false);
                    checkBox9.setChecked(false);
                    checkBox10.setChecked(false);
                    kindId = "680f1ffe-4fc5-2d72-0f5c-ce0802176891";
                    kindValue = checkBox4.getText().toString();
                    teamTravelSpinner.setVisibility(View.INVISIBLE);
                    visitingRelativesSpinner.setVisibility(View.INVISIBLE);
                    tradeExchangesSpinner.setVisibility(View.INVISIBLE);
                    wasInvitedSpinner.setVisibility(View.VISIBLE);
                    visaValue = wasInvitedSpinner.getSelectedItem().toString();
                    // The same position-to-id choice, using the invited-visit ids.
                    visaId = wasInvitedSpinner.getSelectedItemPosition() == 0 ? "94e19b71-1ff1-ca52-6404-8fce80759e43" : "bc8f4afc-5428-2dd0-ecf4-dbdffb6fe69c";
                } else {
                    teamTravelSpinner.setVisibility(View.INVISIBLE);
                    visitingRelativesSpinner.setVisibility(View.INVISIBLE);
                    tradeExchangesSpinner.setVisibility(View.INVISIBLE);
                    wasInvitedSpinner.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Boxes 5 to 10 have no spinner. On check, they enforce single choice, record their kind,
        // and clear visaId and visaValue so that cacheData omits the item fields. Unchecking them
        // does nothing. A spinner left visible by boxes 1 to 4 is hidden by that box's own
        // listener when it is unchecked here.
        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    checkBox8.setChecked(false);
                    checkBox9.setChecked(false);
                    checkBox10.setChecked(false);
                    kindId = "4aa29d0d-648c-a75c-739e-565ca9c4e867";
                    kindValue = checkBox5.getText().toString();
                    // Clearing visaId also clears any item left by a spinner-bearing box that was
                    // checked earlier.
                    visaId = "";
                    visaValue = "";
                }
            }
        });
        checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox7.setChecked(false);
                    checkBox8.setChecked(false);
                    checkBox9.setChecked(false);
                    checkBox10.setChecked(false);
                    kindId = "e3c3b650-bb76-494a-ed5e-0cfa772826c2";
                    kindValue = checkBox6.getText().toString();
                    visaId = "";
                    visaValue = "";
                }
            }
        });
        checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox8.setChecked(false);
                    checkBox9.setChecked(false);
                    checkBox10.setChecked(false);
                    kindId = "7b649ce7-fda1-72c6-bada-4bac05be8075";
                    kindValue = checkBox7.getText().toString();
                    visaId = "";
                    visaValue = "";
                }
            }
        });
        checkBox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    checkBox9.setChecked(false);
                    checkBox10.setChecked(false);
                    kindId = "d4230a21-9a8a-6c82-9cce-d25d438727e2";
                    kindValue = checkBox8.getText().toString();
                    visaId = "";
                    visaValue = "";
                }
            }
        });
        checkBox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    checkBox8.setChecked(false);
                    checkBox10.setChecked(false);
                    kindId = "78488246-8598-6194-d0c6-3a5ae81c7415";
                    kindValue = checkBox9.getText().toString();
                    visaId = "";
                    visaValue = "";
                }
            }
        });
        checkBox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    checkBox6.setChecked(false);
                    checkBox7.setChecked(false);
                    checkBox8.setChecked(false);
                    checkBox9.setChecked(false);
                    kindId = "01b0e498-1034-6d3c-5c3d-6e42cc2a5460";
                    kindValue = checkBox10.getText().toString();
                    visaId = "";
                    visaValue = "";
                }
            }
        });
    }

    /*
     * 递归设置布局及其子控件的可用状态
     */
    private void disable(ViewGroup layout, Boolean flag) {
        // Sets the enabled state on the group itself and on every descendant. The recursion
        // handles nested groups, whose own state is set by the first line of the recursive call.
        // For example, passing false to a layout that holds a row of boxes disables the layout,
        // the row and each box.
        layout.setEnabled(flag);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                disable((ViewGroup) child, flag);
            } else {
                child.setEnabled(flag);
            }
        }
    }
}
