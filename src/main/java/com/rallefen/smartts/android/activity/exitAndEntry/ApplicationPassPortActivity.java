/*
 * Lets the user pick one of four passport application kinds from a list and stores the pick in the
 * shared apply data before routing on. Each list row is a map with label, image and id; a
 * selection is shown by swapping row images and setting the adapter again, and the chosen id is
 * kept in selected. The first row is the default, and initEditData then overrides it with any
 * choice already saved under CommonKind. The button saves Pass and PassValue through cacheType,
 * then picks the next screen from the comma-separated selectType extra.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.HeadBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApplicationPassPortActivity extends BaseActivity {

    /**
     * The object SmartTsApplication returns, which the receive-mode screen also writes into, so
     * keys stored here remain for later screens.
     */
    private JSONObject applicationData;
    private ListView passportListView;
    private List<Map<String, Object>> passportListData;
    private SimpleAdapter passportAdapter;
    private Button applicationPassPort;
    /**
     * Id of the highlighted row; it starts as row 0's id and changes on clicks and in
     * initEditData.
     */
    private String selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_application_passport);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.application_title));
        applicationData = SmartTsApplication.getApplyData();
        // Comma-separated codes from the calling screen, read only when the button is pressed to
        // choose the next screen.
        final String selectType = getIntent().getStringExtra("selectType");
        passportListView = (ListView) findViewById(R.id.passport);
        passportListData = getPassPortData();
        passportAdapter = new SimpleAdapter(
                this,
                passportListData,
                R.layout.activity_exitandentry_passport_list,
                new String[]{"label", "image", "id"},
                new int[]{R.id.passport_label, R.id.passport_Img, R.id.passport_Id});

        passportListView.setAdapter(passportAdapter);
        passportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Walks exactly four rows, matching the four built by getPassPortData: the tapped
                // row gets the selected image and supplies its id, and every other row gets the
                // plain image.
                for (int j = 0; j < 4; j++) {
                    if (j != i) {
                        HashMap<String, Object> hashmap = (HashMap<String, Object>) passportListData.get(j);
                        hashmap.put("image", R.mipmap.exitandentry_passport);
                    } else {
                        HashMap<String, Object> hashmap = (HashMap<String, Object>) passportListData.get(j);
                        hashmap.put("image", R.mipmap.exitandentry_passport_selected);
                        selected = passportListData.get(i).get("id").toString();
                    }
                }
                // Setting the same adapter again makes the list rebuild its rows from the changed
                // maps, which redraws the images.
                passportListView.setAdapter(passportAdapter);
            }
        });
        // This default matches row 0, which getPassPortData already gives the selected image.
        selected = passportListData.get(0).get("id").toString();
        applicationPassPort = (Button) findViewById(R.id.applicationPassPort);
        applicationPassPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before leaving, so later screens and a return to this one see the choice.
                cacheType();
                // Follows the first "1" or "2" in order; for example, "3,2,1" opens
                // ApplicationPassPortTWActivity because "2" comes before "1". With neither code
                // present, ApplicationGetWayActivity opens, and selectType is not passed to it.
                String[] selectPassport = selectType.split(",");
                for (String select : selectPassport) {
                    if (select.equals("1")) {
                        Intent intent = new Intent(ApplicationPassPortActivity.this, ApplicationPassPortHKActivity.class);
                        intent.putExtra("selectType", selectType);
                        startActivity(intent);
                        return;
                    } else if (select.equals("2")) {
                        Intent intent = new Intent(ApplicationPassPortActivity.this, ApplicationPassPortTWActivity.class);
                        intent.putExtra("selectType", selectType);
                        startActivity(intent);
                        return;
                    }
                }
                Intent intent = new Intent(ApplicationPassPortActivity.this, ApplicationGetWayActivity.class);
                startActivity(intent);
            }
        });
        // Runs last so that a saved choice overrides the row-0 default set above.
        initEditData();
    }

    /**
     * Restores a choice saved earlier under CommonKind. The highlighted row is matched by its
     * label against PassValue, while selected comes from Pass. Both keys stay, so leaving without
     * continuing keeps the choice.
     */
    private void initEditData() {
        try {
            if (applicationData.has("CommonKind") && applicationData.getJSONObject("CommonKind").has("Pass")) {
                for (int i = 0; i < passportListData.size(); i++) {
                    Map<String, Object> passport = passportListData.get(i);
                    // The match relies on PassValue having been taken from these same string
                    // resources; if no label matches, every row shows the plain image while
                    // selected still takes Pass.
                    if (passport.get("label").equals(applicationData.getJSONObject("CommonKind").getString("PassValue"))) {
                        passport.put("image", R.mipmap.exitandentry_passport_selected);
                    } else {
                        passport.put("image", R.mipmap.exitandentry_passport);
                    }
                }
                passportListView.setAdapter(passportAdapter);
                selected = applicationData.getJSONObject("CommonKind").getString("Pass");
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * CommonKind must already exist in the apply data; otherwise getJSONObject throws, the catch
     * ends the method and neither key is written.
     */
    private void cacheType() {
        try {
            applicationData.getJSONObject("CommonKind")
                    .put("Pass", selected).put("PassValue", getApplyName(selected));
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Builds the rows in the fixed order of the application_passport_first, _reissue, _renew and
     * _again strings, each with a fixed id. Only the first starts with the selected image, which
     * matches the default set in onCreate.
     */
    private List<Map<String, Object>> getPassPortData() {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> passportFirst = new HashMap<>();
        passportFirst.put("label", getResources().getString(R.string.application_passport_first));
        passportFirst.put("image", R.mipmap.exitandentry_passport_selected);
        passportFirst.put("id", "a9163434-d4dc-f351-33cb-062b76bae19d");
        list.add(passportFirst);
        Map<String, Object> passportReissue = new HashMap<>();
        passportReissue.put("label", getResources().getString(R.string.application_passport_reissue));
        passportReissue.put("image", R.mipmap.exitandentry_passport);
        passportReissue.put("id", "468d1ca8-5399-c99f-79be-c18906ca5c0a");
        list.add(passportReissue);
        Map<String, Object> passportRenew = new HashMap<>();
        passportRenew.put("label", getResources().getString(R.string.application_passport_renew));
        passportRenew.put("image", R.mipmap.exitandentry_passport);
        passportRenew.put("id", "9098caa1-8562-9a48-6610-655211506c3f");
        list.add(passportRenew);
        Map<String, Object> passportAgain = new HashMap<>();
        passportAgain.put("label", getResources().getString(R.string.application_passport_again));
        passportAgain.put("image", R.mipmap.exitandentry_passport);
        passportAgain.put("id", "0843fc91-7501-d1e9-4ebc-76883419595a");
        list.add(passportAgain);
        return list;
    }

    /**
     * Maps a row id to its label by linear search and returns "" when no row has that id, so
     * PassValue holds the label shown on screen.
     */
    private String getApplyName(String key) {
        String applyName = "";
        for (int i = 0; i < passportListData.size(); i++) {
            Map<String, Object> map = passportListData.get(i);
            if (key.equals(map.get("id"))) {
                applyName = map.get("label").toString();
                break;
            }
        }
        return applyName;
    }
}
