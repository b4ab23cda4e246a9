/*
 * Lets the user tick up to three certificate categories (ordinary passport, Hong Kong/Macau,
 * Taiwan) for an exit-and-entry booking, pick visa types for each, and then go on to
 * BookApplyActivity. Ticking a category box, or tapping its row once enabled, opens a dialog whose
 * ListView is filled from a GET to a dictionary resource. The dialog's adapter writes the choice
 * into the activity's selection fields, and the dialog's sure button copies that choice into the
 * row label. The Next button runs validate and then cacheData, which writes the choices into the
 * application JSON. On each resume, resumeData reads that JSON back to re-tick boxes and restore
 * labels and selections.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.model.Item;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***选择预约出境类型**/
public class ApplyForTypeActivity extends BaseActivity{

    private LinearLayout commonPassport;//普通护照布局
    private TextView commonSelectText;
    private LinearLayout hkPassport;    //港澳证件布局
    private TextView hkSelectedText;
    private LinearLayout taiwanPassport;//台湾证件布局
    private TextView taiwanSelectText;
    /**
     * Chosen item of each single-choice category. Null means nothing is chosen, which validate
     * rejects; cacheData reads these fields without a null check.
     */
    private Item commonSelectedItem;
    private Item taiwanSelectedItem;
    /**
     * Hong Kong/Macau choices in the order they were ticked. cacheData handles only sizes 1 and 2,
     * and the adapter pre-checks rows from the positions stored on the first three entries.
     */
    private List<Item> hkSelectedItems; //选中的港澳项
    private Item hkSelectedItem;
    private List<Integer> hkSelectedPositions;//选中的港澳类型
    private ListView taiwanTypeList;
    private ListView hkTypeList;
    private ListView commonTypeList;
    private View taiwanView;
    private View hkView;
    private View commonView;
    /**
     * Holds the last dialog shown. Each sure button dismisses the dialog stored in its own tag,
     * not the one in this field.
     */
    private AlertDialog dialog;
    private Button next;
    private CheckBox checkCommonPassport;//普通护照
    private CheckBox checkHkPassport;  //港澳通行证
    private CheckBox checkTaiwanPassport;//台湾通行证
    /**
     * Boxes handed out by the passport adapter; a ticked box unticks every other entry in this
     * list to keep the choice single.
     */
    private List<CheckBox> commonTypes;
    private List<Item> commonItems;
    private List<CheckBox> taiwanTypes;
    private List<Item> taiwanItems;
    /**
     * Replaced for each Hong Kong/Macau dialog. The replacement rule looks up entries here by an
     * item's stored position.
     */
    private List<CheckBox> hkTypes;
    private List<Item> hkItems;
    /**
     * JSON shared through SmartTsApplication; cacheData writes the OrdinaryPassPort, HongkongVisa,
     * MacauVisa and TaiwanVisa keys here.
     */
    private JSONObject applicationData;
    /**
     * Adapter row index of the single choice. It is stored next to the item so that a reopened
     * dialog or a restored screen can pre-check the same row.
     */
    private int commonSelectedPosition = 0;//普通护照
    private int taiwanSelectedPosition = 0; //台湾证件
    private int hkSelectedPosition = 0;     //香港证件
    private int hkSelectedPositionTwo = 0;  //香港证件
    private CheckBox currCheckBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_applyfortype);
        //标题栏
        HeadBar headBar  = new HeadBar(this, false,R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.applyforinformation));
        // The box and selection lists are created here, before any dialog, adapter or listener can
        // add to them.
        commonTypes = new ArrayList<>();
        taiwanTypes = new ArrayList<>();
        hkTypes = new ArrayList<>();
        hkSelectedItems = new ArrayList<>();
        hkSelectedPositions = new ArrayList<>();

        applicationData = SmartTsApplication.getApplyData();
        next = (Button)findViewById(R.id.next);
        // Next only leaves this screen when validate passes; nothing is written for a failed
        // attempt.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so cacheData only runs when every checked category has a
                // choice and its label has left the "请选择" placeholder.
                if(validate()){
                    cacheData();
                    Intent intent = new Intent(ApplyForTypeActivity.this, BookApplyActivity.class);
                    startActivity(intent);
                }
            }
        });
        commonPassport = (LinearLayout)findViewById(R.id.common_passport);
        commonSelectText = (TextView)findViewById(R.id.common_select_text);
        // Each category row starts disabled. A disabled view does not deliver clicks, so a row
        // opens its dialog only after its box is ticked.
        disable(commonPassport,false);
        commonPassport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonDialog();
            }
        });
        hkPassport = (LinearLayout)findViewById(R.id.hk_passport);
        hkSelectedText = (TextView)findViewById(R.id.hk_select_text);
        disable(hkPassport,false);
        hkPassport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHkDialog();
            }
        });
        taiwanPassport = (LinearLayout)findViewById(R.id.taiwan_passport);
        taiwanSelectText = (TextView)findViewById(R.id.taiwan_select_text);
        disable(taiwanPassport,false);
        taiwanPassport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaiwanDialog();
            }
        });
        checkCommonPassport =(CheckBox)findViewById(R.id.check_common_passport);
        checkCommonPassport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking opens the type dialog at once. Unticking disables the row and drops the
                // choice, so validate and cacheData treat the category as empty.
                if(isChecked){
                    showCommonDialog();
                    disable(commonPassport,true);
                }else{
                    disable(commonPassport,false);
                    // The placeholder must be exactly this literal, because validate compares the
                    // label against "请选择".
                    commonSelectText.setText("请选择");
                    commonSelectText.setTextColor(Color.parseColor("#8b8b8b"));
                    commonSelectedItem=null;
                    commonSelectedPosition = 0;
                }
            }
        });
        checkHkPassport =(CheckBox)findViewById(R.id.check_hk_passport);
        checkHkPassport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    showHkDialog();
                    disable(hkPassport,true);
                }else{
                    disable(hkPassport,false);
                    hkSelectedText.setText("请选择");
                    hkSelectedText.setTextColor(Color.parseColor("#8b8b8b"));
                    // Clearing the list also drops the positions stored on its items, so a
                    // reopened dialog pre-checks no row.
                    hkSelectedItems.clear();
                    hkSelectedPosition = 0;
                }
            }
        });
        checkTaiwanPassport =(CheckBox)findViewById(R.id.check_taiwan_passport);
        checkTaiwanPassport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    showTaiwanDialog();
                    disable(taiwanPassport,true);
                }else{
                    disable(taiwanPassport,false);
                    taiwanSelectText.setText("请选择");
                    taiwanSelectText.setTextColor(Color.parseColor("#8b8b8b"));
                    taiwanSelectedItem = null;
                    taiwanSelectedPosition = 0;
                }
            }
        });
    }

    /* 缓存数据 * */
    private void cacheData() {
        // Rebuilds the three category entries from the current selections. A ticked category has
        // its old key removed and a fresh object put; an unticked one only loses its key. It
        // relies on validate having passed, since the selected items are read without null checks.
        try {
                //普通护照
                if(checkCommonPassport.isChecked()){
                    if(applicationData.has("OrdinaryPassPort")){
                        applicationData.remove("OrdinaryPassPort");
                    }
                    // Stores the name and row position next to the id so that resumeData can
                    // restore the label and pre-check the row. The id sits under the same key name
                    // as the outer entry.
                    JSONObject OrdinaryPassPort = new JSONObject();
                    OrdinaryPassPort.put("commonSelectedName",commonSelectedItem.getName());
                    OrdinaryPassPort.put("OrdinaryPassPort", commonSelectedItem.getId());
                    OrdinaryPassPort.put("commonSelectedPosition", commonSelectedPosition);
                    applicationData.put("OrdinaryPassPort",OrdinaryPassPort);
                }else{
                    if(applicationData.has("OrdinaryPassPort")){
                        applicationData.remove("OrdinaryPassPort");
                    }
                }
                //港澳证件
                if(checkHkPassport.isChecked()){
                    // Both the Hong Kong and the Macau keys are cleared first, so a selection that
                    // shrank from two items to one leaves no stale entry.
                    if( applicationData.has("HongkongVisa")){
                        applicationData.remove("HongkongVisa");
                    }
                    if( applicationData.has("MacauVisa")){
                        applicationData.remove("MacauVisa");
                    }
                    // With one item, the name 澳门团队游1年一次 sends it to MacauVisa and any other name
                    // sends it to HongkongVisa.
                    if(hkSelectedItems.size()==1){
                        if(hkSelectedItems.get(0).getName().equals("澳门团队游1年一次")){
                            JSONObject MacauVisa = new JSONObject();
                            MacauVisa.put("typeId",hkSelectedItems.get(0).getId());
                            MacauVisa.put("typeName",hkSelectedItems.get(0).getName());
                            MacauVisa.put("typePosition",hkSelectedItems.get(0).getPosition());
                            applicationData.put("MacauVisa", MacauVisa);
                        }else{
                            JSONObject HongkongVisa = new JSONObject();
                            HongkongVisa.put("typeId",hkSelectedItems.get(0).getId());
                            HongkongVisa.put("typeName",hkSelectedItems.get(0).getName());
                            HongkongVisa.put("typePosition",hkSelectedItems.get(0).getPosition());
                            applicationData.put("HongkongVisa", HongkongVisa);
                        }
                    }
                  // With two items: if index 0 is named 澳门团队游1年一次 it goes to MacauVisa and index 1
                  // to HongkongVisa; otherwise index 1 goes to MacauVisa and index 0 to
                  // HongkongVisa. For example, [香港团队游1年一次, 澳门团队游1年一次] puts index 1 under
                  // MacauVisa. With three or more items neither key is written.
                  if(hkSelectedItems.size()==2){
                     if(hkSelectedItems.get(0).getName().equals("澳门团队游1年一次")){
                         JSONObject MacauVisa = new JSONObject();
                         MacauVisa.put("typeId",hkSelectedItems.get(0).getId());
                         MacauVisa.put("typeName",hkSelectedItems.get(0).getName());
                         MacauVisa.put("typePosition",hkSelectedItems.get(0).getPosition());
                         applicationData.put("MacauVisa", MacauVisa);
                         JSONObject HongkongVisa = new JSONObject();
                         HongkongVisa.put("typeId",hkSelectedItems.get(1).getId());
                         HongkongVisa.put("typeName",hkSelectedItems.get(1).getName());
                         HongkongVisa.put("typePosition",hkSelectedItems.get(1).getPosition());
                         applicationData.put("HongkongVisa", HongkongVisa);
                      }else{
                         JSONObject MacauVisa = new JSONObject();
                         MacauVisa.put("typeId",hkSelectedItems.get(1).getId());
                         MacauVisa.put("typeName",hkSelectedItems.get(1).getName());
                         MacauVisa.put("typePosition",hkSelectedItems.get(1).getPosition());
                         applicationData.put("MacauVisa", MacauVisa);
                         JSONObject HongkongVisa = new JSONObject();
                         HongkongVisa.put("typeId",hkSelectedItems.get(0).getId());
                         HongkongVisa.put("typeName",hkSelectedItems.get(0).getName());
                         HongkongVisa.put("typePosition",hkSelectedItems.get(0).getPosition());
                         applicationData.put("HongkongVisa", HongkongVisa);
                     }
                 }
                }else{
                    if( applicationData.has("HongkongVisa")){
                        applicationData.remove("HongkongVisa");
                    }
                    if( applicationData.has("MacauVisa")){
                        applicationData.remove("MacauVisa");
                    }
                }

                //台湾证件
                if(checkTaiwanPassport.isChecked()){
                    if(applicationData.has("TaiwanVisa")){
                        applicationData.remove("TaiwanVisa");
                    }
                    // Same layout as the passport entry: the id under the TaiwanVisa key, plus the
                    // name and row position that resumeData reads.
                    JSONObject TaiwanVisa = new JSONObject();
                    TaiwanVisa.put("TaiwanVisa",  taiwanSelectedItem.getId());
                    TaiwanVisa.put("taiwanSelectedName",taiwanSelectedItem.getName());
                    TaiwanVisa.put("taiwanSelectedPosition", taiwanSelectedPosition);
                    applicationData.put("TaiwanVisa",TaiwanVisa);
                }else{
                    if(applicationData.has("TaiwanVisa")){
                        applicationData.remove("TaiwanVisa");
                    }
                }
        } catch (Exception e) {
            // The exception is only turned into a string. Keys written before the failure stay,
            // and the Next handler still starts BookApplyActivity afterwards.
            e.toString();
        }
    }

    //判断选择项
    private Boolean validate(){
        // Stops at the first failing rule, with a toast, checked in this order: nothing ticked,
        // then passport, Hong Kong/Macau and Taiwan. Reaching the end returns true.
        Boolean IsValidate = true;
        if(!(checkCommonPassport.isChecked() || checkHkPassport.isChecked()   || checkTaiwanPassport.isChecked())){
            Toast.makeText(this,"请选择预约类型！",Toast.LENGTH_LONG).show();
            return false;
        }
        // The check compares the label text and the selected item, which a box unticked in the
        // dialog clears even when the dialog is closed without its sure button.
        if (checkCommonPassport.isChecked() && (( commonSelectText.getText()).equals("请选择") || commonSelectedItem == null)) {
            Toast.makeText(this,"请选择【护照】所对应的签证类型！",Toast.LENGTH_LONG).show();
            return false;
        }
        if (checkHkPassport.isChecked() && ((hkSelectedText.getText()).equals("请选择") || hkSelectedItems.size() == 0)) {
            Toast.makeText(this,"请选择【港澳证件】所对应的签证类型！",Toast.LENGTH_LONG).show();
            return false;
        }
        if (checkTaiwanPassport.isChecked() && ((taiwanSelectText.getText()).equals("请选择") || taiwanSelectedItem == null)) {
            Toast.makeText(this,"请选择【赴台证件】所对应的签证类型！",Toast.LENGTH_LONG).show();
            return false;
        }

        return IsValidate;
    }

    //普通护照弹出列表
    private void showCommonDialog() {
        // A fresh view is inflated on every call, so each dialog has its own list and sure button.
        // The sure listener is wired before the request so it is ready when the dialog appears.
        commonView =  LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_custom_common_type, null);
        commonTypeList=(ListView)commonView.findViewById(R.id.type_listView);
        Button sure=(Button)commonView.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the adapter left in commonSelectedItem into the label: black
                // text marks a choice, grey text marks the placeholder.
                if( commonSelectedItem != null ){
                    commonSelectText.setText(commonSelectedItem.getName());
                    commonSelectText.setTextColor(Color.parseColor("#000000"));
                }else{
                    commonSelectText.setText("请选择");
                    commonSelectText.setTextColor(Color.parseColor("#8b8b8b"));
                }
                ((AlertDialog) v.getTag()).dismiss();
            }
        });
        // The dialog itself is shown by getCommonTypeList, and only after its request succeeds.
        getCommonTypeList();
    }
    //获取普通护照列表
    private void getCommonTypeList() {
        // The inflated view goes into a final local because the callback runs later, and a further
        // showCommonDialog call can replace commonView in the meantime.
        final View view = commonView;
        // A new list is built for each request, so an adapter from an earlier dialog keeps its own
        // items.
        commonItems = new ArrayList<Item>();
        // All three categories request the same dictionary resource; each one reads a different
        // array under Data.
        Client.getInstance().get(this, getString(R.string.i_getdictionary_result), null, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A response without a true success flag shows neither a dialog nor a message.
                    if (response.has("success") &&
                            response.getBoolean("success")) {
                        JSONArray passport = response.getJSONObject("Data").getJSONArray("passport");
                        for (int i = 0; i < passport.length(); i++) {
                            JSONObject object = passport.getJSONObject(i);
                            // Only Id and Name are read. Passport items get no stored position,
                            // because the adapter keeps commonSelectedPosition separately.
                            Item item = new Item(object.getString("Id"), object.getString("Name"));
                            commonItems.add(item);
                        }
                        CommonTypeItemAdapter adapter = new CommonTypeItemAdapter(ApplyForTypeActivity.this, R.layout.list_common_type_item, commonItems);
                        commonTypeList.setAdapter(adapter);
                        // The dialog appears only after the response arrives. Its sure button
                        // keeps the dialog it belongs to, so with two dialogs open each closes its own.
                        dialog = CustomDialog.showCustomDialog(ApplyForTypeActivity.this, "签证类型", view);
                        view.findViewById(R.id.sure).setTag(dialog);
                    }
                } catch (Exception e) {
                    // Parse failures, such as a missing Data object or array, are shown raw in a
                    // toast, and no dialog opens.
                    Toast.makeText(ApplyForTypeActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //香港证件弹出列表
    private void showHkDialog() {
        hkView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_custom_common_type, null);
        hkTypeList = (ListView) hkView.findViewById(R.id.type_listView);
        Button sure = (Button) hkView.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the chosen names in selection order with newlines and no trailing one; for
                // example, two items give "A\nB". An empty list restores the grey placeholder.
                if (hkSelectedItems.size()>0) {
                    String typeName="";
                    for(int i=0;i<hkSelectedItems.size();i++){
                        Item item =hkSelectedItems.get(i);
                        typeName =typeName+item.getName();
                        if(i<hkSelectedItems.size()-1){
                            typeName +="\n";
                        }
                    }
                    hkSelectedText.setText(typeName);
                    hkSelectedText.setTextColor(Color.parseColor("#000000"));
                } else {
                    hkSelectedText.setText("请选择");
                    hkSelectedText.setTextColor(Color.parseColor("#8b8b8b"));
                }
                ((AlertDialog) v.getTag()).dismiss();
            }
        });
        // Starting with an empty box list for this dialog lets the adapter's indexes refer only to
        // rows of the new list.
        hkTypes =new ArrayList<>();
         getHkTypeList();
    }

    //获取港澳证件列表
    private void getHkTypeList() {
        // Same request flow as the passport list, but the result fills the multi-choice adapter.
        final View view = hkView;
        hkItems = new ArrayList<Item>();
        Client.getInstance().get(this, getString(R.string.i_getdictionary_result), null, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") &&
                            response.getBoolean("success")) {
                        // The adapter matches these names literally, so the dictionary's names
                        // decide which exclusion and replacement rules apply.
                        JSONArray passport = response.getJSONObject("Data").getJSONArray("hongkongandmacau");
                        for (int i = 0; i < passport.length(); i++) {
                            JSONObject object = passport.getJSONObject(i);
                            Item item = new Item(object.getString("Id"), object.getString("Name"));
                            hkItems.add(item);
                        }

                        HkTypeItemAdapter adapter = new HkTypeItemAdapter(ApplyForTypeActivity.this, R.layout.list_common_type_item, hkItems);
                        hkTypeList.setAdapter(adapter);
                        dialog = CustomDialog.showCustomDialog(ApplyForTypeActivity.this, "签证类型", view);
                        view.findViewById(R.id.sure).setTag(dialog);
                    }
                } catch (Exception e) {
                    Toast.makeText(ApplyForTypeActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //台湾证件弹出列表
    private void showTaiwanDialog() {
        // Same flow as the passport dialog, backed by the Taiwan selection fields.
        taiwanView =  LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_custom_common_type, null);
        taiwanTypeList=(ListView)taiwanView.findViewById(R.id.type_listView);
        Button sure=(Button)taiwanView.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( taiwanSelectedItem != null ){
                    taiwanSelectText.setText(taiwanSelectedItem.getName());
                    taiwanSelectText.setTextColor(Color.parseColor("#000000"));
                }else{
                    taiwanSelectText.setText("请选择");
                    taiwanSelectText.setTextColor(Color.parseColor("#8b8b8b"));
                }
                ((AlertDialog) v.getTag()).dismiss();
            }
        });
        getTaiwanTypeList();
    }

    //获取台湾证件列表
    private void getTaiwanTypeList() {
        final View view = taiwanView;
        taiwanItems = new ArrayList<Item>();
        Client.getInstance().get(this, getString(R.string.i_getdictionary_result), null, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") &&
                            response.getBoolean("success")) {
                        // Reads the taiwan array; a response without it ends in the catch toast,
                        // and no dialog opens.
                        JSONArray passport = response.getJSONObject("Data").getJSONArray("taiwan");
                        for (int i = 0; i < passport.length(); i++) {
                            JSONObject object = passport.getJSONObject(i);
                            Item item = new Item(object.getString("Id"), object.getString("Name"));
                            taiwanItems.add(item);
                        }
                        TaiwanTypeItemAdapter adapter = new TaiwanTypeItemAdapter(ApplyForTypeActivity.this, R.layout.list_common_type_item, taiwanItems);
                        taiwanTypeList.setAdapter(adapter);
                        dialog = CustomDialog.showCustomDialog(ApplyForTypeActivity.this, "签证类型", view);
                        view.findViewById(R.id.sure).setTag(dialog);
                    }
                } catch (Exception e) {
                    Toast.makeText(ApplyForTypeActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //普通护照列表适配器
    private class CommonTypeItemAdapter extends ArrayAdapter<Item> {
        /**
         * Single-choice adapter. A ticked row's box unticks the other boxes collected in
         * commonTypes and records its item and position in the activity fields. resourceId keeps
         * the row layout so getView can inflate it.
         */
        private int resourceId;
        public CommonTypeItemAdapter(Context context, int textViewResourceId, List<Item> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item item = getItem(position);
            View view;
            final ViewHolder viewHolder;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.itemName = (TextView) view.findViewById(R.id.itemName);
                viewHolder.isChecked = (CheckBox) view.findViewById(R.id.isChecked);
                // Pre-checking happens only when a row is first inflated. The listener is attached
                // after this call, so setting the box here does not run it.
                if( commonSelectedItem!=null){
                    if(position== commonSelectedPosition){
                        viewHolder.isChecked.setChecked(true);
                    }
                }
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.itemName.setText(item.getName());
            // Every bind appends the box, so a recycled row's box can appear in commonTypes more
            // than once. The loop below unticks every entry that is not the tapped box.
            commonTypes.add(viewHolder.isChecked);
            // A new listener replaces the old one on each bind, so a recycled box reports the item
            // of its current position.
            viewHolder.isChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        CheckBox checkBox = (CheckBox)buttonView;
                        // Unticking the other boxes runs their listeners with false, which set
                        // commonSelectedItem to null. The assignments after the loop run last, so
                        // the tapped item is what remains.
                        for (int i = 0; i < commonTypes.size(); i++) {
                            CheckBox checkBoxObj = commonTypes.get(i);
                            if (!checkBoxObj.equals(checkBox)) {
                                checkBoxObj.setChecked(false);
                            }
                        }
                        commonSelectedItem = item;
                        // getPosition finds the item's index in the adapter's list; that index is
                        // the row that is pre-checked later and saved by cacheData.
                        commonSelectedPosition = getPosition(item);
                    } else {
                        // Unticking clears the item but leaves commonSelectedPosition as it was;
                        // the pre-check above runs only while an item is set.
                        commonSelectedItem = null;
                    }
                }
            });
            return view;
        }

        /**
         * Caches the row's views in the row's tag, so a recycled row skips findViewById.
         */
        public class ViewHolder {
            TextView itemName;
            CheckBox isChecked;
        }
    }

    //港澳证件列表适配器
    private class HkTypeItemAdapter extends ArrayAdapter<Item> {
        /**
         * Multi-choice adapter with name-based rules. 其它签注 excludes all other types, the two 香港团队游
         * types replace each other, and 澳门团队游1年一次 is added alongside them. Each chosen item
         * records its adapter position through setPosition, so the box can be found and
         * pre-checked later.
         */
        private int resourceId;
        public HkTypeItemAdapter(Context context, int textViewResourceId, List<Item> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item item = getItem(position);
            View view;
           final  ViewHolder viewHolder;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.itemName = (TextView) view.findViewById(R.id.itemName);
                viewHolder.isChecked = (CheckBox) view.findViewById(R.id.isChecked);
                // Pre-checks a new row whose position matches one of the first three chosen items.
                // For example, chosen positions 0 and 2 tick rows 0 and 2 as they are inflated.
                if(hkSelectedItems.size()>0){
                    if (position == hkSelectedItems.get(0).getPosition()) {
                        viewHolder.isChecked.setChecked(true);
                    }
                }

                if(hkSelectedItems.size()>1){
                    if (position == hkSelectedItems.get(1).getPosition()) {
                        viewHolder.isChecked.setChecked(true);
                    }
                }

                if(hkSelectedItems.size()>2){
                    if (position == hkSelectedItems.get(2).getPosition()) {
                        viewHolder.isChecked.setChecked(true);
                    }
                }

                view.setTag(viewHolder);
                // Only newly inflated boxes are added, so an index in hkTypes follows row creation
                // order; the replacement loop below treats that index as the list position.
                hkTypes.add(viewHolder.isChecked);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.itemName.setText(item.getName());

            // While the first chosen item is 其它签注, each bind disables every box in hkTypes except
            // the one at index 3, so a reopened dialog keeps the other types locked.
            if(hkSelectedItems.size()>0){
                if (hkSelectedItems.get(0).getName().equals("其它签注")) {
                    for (int i = 0; i < hkTypes.size(); i++) {
                        CheckBox typeCheckBox = hkTypes.get(i);
                        if (i != 3) {
                            typeCheckBox.setEnabled(false);
                        }
                    }
                }
            }

            viewHolder.isChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if( isChecked){
                        CheckBox checkBox = (CheckBox)buttonView;
                        // Ticking 其它签注 unticks and disables every other box. Their listeners
                        // remove their items by name before this item is appended.
                        if (item.getName().equals("其它签注")) {
                            for(int i=0;i<hkTypes.size();i++){
                                CheckBox checkBoxObj = hkTypes.get(i);
                                if (!checkBoxObj.equals(checkBox)) {
                                    checkBoxObj.setChecked(false);
                                    checkBoxObj.setEnabled(false);
                                }
                            }
                            item.setPosition(getPosition(item));
                            hkSelectedItems.add(item);
                        }

                        // Trace: 香港团队游1年一次 is chosen at position 0 and the user ticks 香港团队游1年两次.
                        // The first two characters match, so hkTypes.get(0) is unticked, and its
                        // listener removes that item by name, leaving nothing for the remove call.
                        // The loop ends and the new item is added, so one Hong Kong entry remains.
                        if (item.getName().equals("香港团队游1年一次") || item.getName().equals("香港团队游1年两次")) {
                            if(hkSelectedItems.size()>0){
                                for(int i=0;i<hkSelectedItems.size();i++){
                                    Item item1 = hkSelectedItems.get(i);
                                    if(item1.getName().substring(0,2).equals(item.getName().substring(0,2))){
                                        for(int j=0;j<hkTypes.size();j++){
                                            if(j==item1.getPosition()){
                                                CheckBox checkBox1 = hkTypes.get(j);
                                                checkBox1.setChecked(false);
                                                hkSelectedItems.remove(item1);
                                                break;
                                            }
                                        }
                                    }
                                }
                                item.setPosition(getPosition(item));
                                hkSelectedItems.add(item);
                            }else{
                                item.setPosition(getPosition(item));
                                hkSelectedItems.add(item);
                            }
                        }

                        // The Macau type has no exclusion rule. Together with one Hong Kong tour
                        // type it forms the two-item case that cacheData splits into two keys. A
                        // ticked name matching none of these rules adds nothing.
                        if (item.getName().equals("澳门团队游1年一次")  ) {
                                item.setPosition(getPosition(item));
                                hkSelectedItems.add(item);
                        }
                    }else{
                        // Unticking 其它签注 re-enables every disabled box; then, as for any type, the
                        // item leaves the list by name.
                        if (item.getName().equals("其它签注")) {//去除其它签注，其它签注项取消勾选状态
                            for(int i=0;i<hkTypes.size();i++){
                                CheckBox checkBoxObj = hkTypes.get(i);
                                if (checkBoxObj.isEnabled() == false) {
                                    checkBoxObj.setEnabled(true);
                                }
                            }
                        }
                        synchronizationUnCheck(item);//去除选中项
                    }
                }
            });
            return view;
        }

        public class ViewHolder {
            TextView itemName;
            CheckBox isChecked;
        }
    }


    /**
     * Removes the first chosen item with the same name. The break stops the walk right after the
     * removal, so the shifted indexes are not visited. Because items are matched by name, an item
     * rebuilt by resumeData is found even though it is a different object from the adapter's.
     */
    private void synchronizationUnCheck(Item uncheckItem) {
        for(int i=0;i<hkSelectedItems.size();i++){
           Item item2 =hkSelectedItems.get(i);
            if(uncheckItem.getName().equals(item2.getName())){
                hkSelectedItems.remove(item2);
                break;
            }
        }
    }

    //台湾证件列表适配器
    private class TaiwanTypeItemAdapter extends ArrayAdapter<Item> {
        /**
         * Same single-choice scheme as the passport adapter, using taiwanTypes, taiwanSelectedItem
         * and taiwanSelectedPosition.
         */
        private int resourceId;
        public TaiwanTypeItemAdapter(Context context, int textViewResourceId, List<Item> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item item = getItem(position);
            View view;
            final ViewHolder viewHolder;
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.itemName = (TextView) view.findViewById(R.id.itemName);
                viewHolder.isChecked = (CheckBox) view.findViewById(R.id.isChecked);
                if(taiwanSelectedItem!=null){
                    if(position== taiwanSelectedPosition){
                        viewHolder.isChecked.setChecked(true);
                    }
                }
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.itemName.setText(item.getName());
            // As in the passport adapter, every bind appends the box, and the loop below unticks
            // all entries except the tapped box.
            taiwanTypes.add(viewHolder.isChecked);
            viewHolder.isChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        CheckBox checkBox = (CheckBox)buttonView;
                        for (int i = 0; i < taiwanTypes.size(); i++) {
                            CheckBox checkBoxObj = taiwanTypes.get(i);
                            if (!checkBoxObj.equals(checkBox)) {
                                checkBoxObj.setChecked(false);
                            }
                        }
                        // Set after the loop, so the null written by the unticked boxes' listeners
                        // is overwritten by the tapped item.
                        taiwanSelectedItem = item;
                        taiwanSelectedPosition = getPosition(item);
                    } else {
                        taiwanSelectedItem = null;
                    }
                }
            });
            return view;
        }

        public class ViewHolder {
            TextView itemName;
            CheckBox isChecked;
        }
    }



    //布局使能
    private void disable(ViewGroup layout,Boolean isDisable) {
        // Passing true enables the group and all of its descendants; false disables them. Nested
        // groups are handled by recursion, so a label deep inside the row follows the same state.
        layout.setEnabled(isDisable);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                disable((ViewGroup) child,isDisable);
            } else {
                child.setEnabled(isDisable);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Runs after onCreate and again on each return to this screen, such as back from
       // BookApplyActivity, so the screen is rebuilt from the stored JSON.
       resumeData();
    }

    private void resumeData(){
        try{
            // A key missing from the JSON leaves that category as it is on screen; nothing is
            // unticked here.
            JSONObject application = SmartTsApplication.getApplyData();
            if(application.has("OrdinaryPassPort")){
                // If the box was unticked, ticking it runs its listener, which enables the row and
                // starts that category's dialog request. The selection fields below are assigned
                // right after, and the adapter reads them when it binds rows.
                checkCommonPassport.setChecked(true);
                disable(commonPassport,true);
                JSONObject OrdinaryPassPort =  application.getJSONObject("OrdinaryPassPort");
                // The stored id and name rebuild the item, and its position comes from its own
                // key, so the adapter ticks the same row.
                commonSelectedItem =new Item(OrdinaryPassPort.getString("OrdinaryPassPort"),OrdinaryPassPort.getString("commonSelectedName"));
                commonSelectedPosition =OrdinaryPassPort.getInt("commonSelectedPosition");
                commonSelectText.setText(OrdinaryPassPort.getString("commonSelectedName"));
                commonSelectText.setTextColor(Color.parseColor("#000000"));
            }

            if(application.has("HongkongVisa")){
                checkHkPassport.setChecked(true);
                disable(hkPassport,true);
                JSONObject HongkongVisa =  application.getJSONObject("HongkongVisa");
                // The list is replaced rather than cleared, so the Hong Kong entry is the only
                // item at this point.
                hkSelectedItems = new ArrayList<>();
                Item item =new Item(HongkongVisa.getString("typeId"),HongkongVisa.getString("typeName"));
                item.setPosition(HongkongVisa.getInt("typePosition"));
                hkSelectedItems.add(item);
                hkSelectedText.setText(HongkongVisa.getString("typeName"));
                hkSelectedText.setTextColor(Color.parseColor("#000000"));
            }
            if(application.has("MacauVisa")){
                checkHkPassport.setChecked(true);
                disable(hkPassport,true);
                JSONObject MacauVisa =  application.getJSONObject("MacauVisa");
                // A Hong Kong item restored just above is kept. Without one the list is replaced,
                // so a Macau item from an earlier restore is not added twice.
                if(!application.has("HongkongVisa")){
                    hkSelectedItems=  new ArrayList<>();
                }
                Item item =new Item(MacauVisa.getString("typeId"),MacauVisa.getString("typeName"));
                item.setPosition(MacauVisa.getInt("typePosition"));
                hkSelectedItems.add(item);
                // Joins onto the Hong Kong name restored above with a newline, matching the sure
                // button's format. Without one the label shows the Macau name alone.
                if(application.has("HongkongVisa")){
                    hkSelectedText.setText(hkSelectedText.getText().toString()+"\n"+MacauVisa.getString("typeName"));
                }else{
                    hkSelectedText.setText(MacauVisa.getString("typeName"));
                }
                hkSelectedText.setTextColor(Color.parseColor("#000000"));
            }

            if(application.has("TaiwanVisa")){
                checkTaiwanPassport.setChecked(true);
                disable(taiwanPassport,true);
                JSONObject TaiwanVisa =  application.getJSONObject("TaiwanVisa");
                taiwanSelectedItem =new Item(TaiwanVisa.getString("TaiwanVisa"),TaiwanVisa.getString("taiwanSelectedName"));
                taiwanSelectedPosition =TaiwanVisa.getInt("taiwanSelectedPosition");
                taiwanSelectText.setText(TaiwanVisa.getString("taiwanSelectedName"));
                taiwanSelectText.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            // Any missing or mistyped key ends the restore here and shows the raw exception;
            // categories restored before it keep their state.
            Toast.makeText(this,e.toString(),1).show();
        }
    }
}
