/*
 * Lets the user pick one of four passport application types from a list and carries that choice
 * forward to the Taiwan visa screen. getPassPortData builds the row maps, and the list click
 * handler swaps their "image" entries so that one row shows the selected icon and its id lands in
 * selected. initEditData restores an earlier choice from the shared apply data. On the button
 * press, cacheType writes the id and its label into the "TaiwanKind" object of that data before
 * the next activity starts.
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

public class ApplicationPassPortTWActivity extends BaseActivity {

    /**
     * Each row map has the keys "label", "image" and "id". The adapter reads these keys, and the
     * handlers change "image" in place.
     */
    private List<Map<String,Object>> passportListData;
    private ListView passportListView;
    private SimpleAdapter passportAdapter;
    /**
     * Id of the chosen row. It starts as the first row's id, is replaced by a tap or by restored
     * data, and is what cacheType stores.
     */
    private String selected;
    private String selectPassPort;
    private Button applicationPassPort;
    private JSONObject applicationData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_application_passporttw);
        HeadBar headBar=new HeadBar(this,false,R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.application_title));

        // Shared JSON object that is read here to restore a choice and written later by cacheType.
        applicationData= SmartTsApplication.getApplyData();
        passportListView=(ListView)findViewById(R.id.passportTW);
        passportListData=getPassPortData();
        // The three keys map, in order, to the label, icon and id views of each row layout.
        passportAdapter=new SimpleAdapter(this,passportListData,R.layout.activity_exitandentry_passport_list,new String[]{"label","image","id"}, new
                int[]{R.id.passport_label,R.id.passport_Img,R.id.passport_Id});
        passportListView.setAdapter(passportAdapter);
        passportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Covers the four rows from getPassPortData. For example, tapping position 2 gives
                // rows 0, 1 and 3 the plain icon and row 2 the selected icon, and selected becomes
                // row 2's id.
                for (int i=0;i<4;i++){
                    if(i!=position){
                        Map<String,Object> map=(HashMap)passportListData.get(i);
                        map.put("image", R.mipmap.exitandentry_passport);
                    }else {
                        Map<String,Object> map=(HashMap)passportListData.get(i);
                        map.put("image", R.mipmap.exitandentry_passport_selected);
                        selected=passportListData.get(position).get("id").toString();
                    }
                }
                // Setting the adapter again redraws the list with the changed "image" values.
                passportListView.setAdapter(passportAdapter);
            }
        });
        // Matches the first row's preselected icon, so pressing the button without tapping still
        // stores a choice.
        selected=passportListData.get(0).get("id").toString();
        applicationPassPort=(Button)findViewById(R.id.applicationPassPort);
        applicationPassPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the choice in the shared data before the next screen opens.
                cacheType();
                Intent intent=new Intent(ApplicationPassPortTWActivity.this,ApplicationTaiWanVisaActivity.class);
                startActivity(intent);
            }
        });

        // Runs after the first-row default is set, so a saved choice overrides it.
        initEditData();
    }

    private void initEditData() {
        try {
            // Rows are matched by the stored label "PassTaiwanValue", while selected is restored
            // from the stored id "PassTaiwan". Any exception, such as a missing key, leaves the
            // defaults in place.
            if(applicationData.has("TaiwanKind")){
                if(applicationData.getJSONObject("TaiwanKind").has("PassTaiwan")){
                    for (int i=0;i<passportListData.size();i++)
                    {
                        Map<String,Object> map=passportListData.get(i);
                        if(map.get("label").equals(applicationData.getJSONObject("TaiwanKind").getString("PassTaiwanValue")))
                        {
                            map.put("image", R.mipmap.exitandentry_passport_selected);
                        }
                        else
                        {
                            map.put("image", R.mipmap.exitandentry_passport);
                        }
                    }
                    passportListView.setAdapter(passportAdapter);
                    selected=applicationData.getJSONObject("TaiwanKind").getString("PassTaiwan");
                }
            }
        }catch (Exception e){
            e.toString();
        }
    }


    /**
     * JSONObject.put returns the same object, so the id and its label are written into
     * "TaiwanKind" in one chain.
     */
    private void cacheType(){
        try {
            SmartTsApplication.getApplyData().getJSONObject("TaiwanKind").put("PassTaiwan",selected).put("PassTaiwanValue",getApplyName(selected));
        }catch (Exception e){
            e.toString();
        }
    }

    /**
     * Builds the four rows in a fixed order, each with a fixed id. Only the first row starts with
     * the selected icon.
     */
    private List<Map<String,Object>> getPassPortData(){
        List<Map<String,Object>> list=new ArrayList<Map<String, Object>>();

        Map<String,Object> map=new HashMap<String,Object>();
        map.put("label",getResources().getString(R.string.application_passport_first));
        map.put("image",R.mipmap.exitandentry_passport_selected);
        map.put("id","a9163434-d4dc-f351-33cb-062b76bae19d");
        list.add(map);

        Map<String,Object> map2=new HashMap<String,Object>();
        map2.put("label",getResources().getString(R.string.application_passport_reissue));
        map2.put("image",R.mipmap.exitandentry_passport);
        map2.put("id","468d1ca8-5399-c99f-79be-c18906ca5c0a");
        list.add(map2);

        Map<String,Object> map3=new HashMap<String,Object>();
        map3.put("label",getResources().getString(R.string.application_passport_renew));
        map3.put("image",R.mipmap.exitandentry_passport);
        map3.put("id","9098caa1-8562-9a48-6610-655211506c3f");
        list.add(map3);

        Map<String,Object> map4=new HashMap<String,Object>();
        map4.put("label",getResources().getString(R.string.application_passport_again));
        map4.put("image",R.mipmap.exitandentry_passport);
        map4.put("id","0843fc91-7501-d1e9-4ebc-76883419595a");
        list.add(map4);

        return list;
    }

    /**
     * Searches the rows linearly for the given id and returns that row's label text. If no row
     * matches, it falls back to an empty label.
     */
    private String getApplyName(String id){
        String label="";
        for (int i=0;i<passportListData.size();i++){
            Map<String,Object> map=passportListData.get(i);
            if(id.equals(map.get("id"))){
                label=map.get("label").toString();
                break;
            }
        }
        return label;
    }

}
