/*
 * Offers the same four-row passport chooser as ApplicationPassPortActivity but stores its choice
 * under the Indentation object of the shared apply data, as PassIndentation and
 * PassIndentationValue. Row clicks swap images and set selected, the first row is the default, and
 * initEditData restores a saved choice. The button always goes on to
 * ApplicationEndorsementHKActivity and passes the selectType extra along unchanged.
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

public class ApplicationPassPortHKActivity extends BaseActivity {
    private JSONObject applicationData;
    private ListView passportListView;
    private List<Map<String, Object>> passportListData;
    private SimpleAdapter passportAdapter;
    private Button applicationPassPort;
    private String selected;
    private String selectPassPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_application_passporthk);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.application_title));
        applicationData = SmartTsApplication.getApplyData();
        // Only passed on to the next screen; this screen does not branch on it.
        final String selectType = getIntent().getStringExtra("selectType");
        passportListView = (ListView) findViewById(R.id.passportHK);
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
                // Walks exactly the four rows from getPassPortData: the tapped row gets the
                // selected image and supplies its id, and every other row gets the plain one.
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
                // Setting the adapter again rebuilds the rows so the changed images are drawn.
                passportListView.setAdapter(passportAdapter);
            }
        });
        // Default that matches row 0's initial selected image.
        selected = passportListData.get(0).get("id").toString();
        applicationPassPort = (Button) findViewById(R.id.applicationPassPort);
        applicationPassPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written before the next screen starts, so the choice persists if the user comes
                // back.
                cacheType();
                Intent intent = new Intent(ApplicationPassPortHKActivity.this, ApplicationEndorsementHKActivity.class);
                intent.putExtra("selectType", selectType);
                startActivity(intent);
            }
        });
        // Runs after the default is set so that a saved choice wins.
        initEditData();
    }

    /**
     * Restores a choice saved earlier under Indentation. The row is matched by label against
     * PassIndentationValue, while selected comes from PassIndentation. Both keys stay until
     * cacheType writes them again.
     */
    private void initEditData() {
        try {
            if (applicationData.has("Indentation") && applicationData.getJSONObject("Indentation").has("PassIndentation")) {
                for (int i = 0; i < passportListData.size(); i++) {
                    Map<String, Object> passport = passportListData.get(i);
                    // Label match against the stored value; if nothing matches, all rows show the
                    // plain image while selected still takes PassIndentation.
                    if (passport.get("label").equals(applicationData.getJSONObject("Indentation").getString("PassIndentationValue"))) {
                        passport.put("image", R.mipmap.exitandentry_passport_selected);
                    } else {
                        passport.put("image", R.mipmap.exitandentry_passport);
                    }
                }
                passportListView.setAdapter(passportAdapter);
                selected = applicationData.getJSONObject("Indentation").getString("PassIndentation");
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Indentation must already exist in the apply data; otherwise getJSONObject throws, the catch
     * ends the method and neither key is written.
     */
    private void cacheType() {
        try {
            applicationData.getJSONObject("Indentation")
                    .put("PassIndentation", selected)
                    .put("PassIndentationValue", getApplyName(selected));
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Same rows, order and ids as ApplicationPassPortActivity, so both screens store ids from one
     * set; only the first row starts with the selected image.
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
     * Maps a row id to its label by linear search and returns "" when no row matches, so
     * PassIndentationValue holds the label shown on screen.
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
