/*
 * Shows a read-only preview of an exit-and-entry application held in the app-wide
 * SmartTsApplication apply data, and submits it to the server. onCreate reads that JSON once.
 * initInformation then fills the fixed personal fields and, for each optional block present
 * (CommonKind, Indentation, TaiwanKind, ReceiveType), appends label rows to dynamicHead and
 * matching value rows to dynamicValue. As it goes, it copies the submitted codes into the shared
 * RequestParams. The send button posts those params; on success the shared apply data is cleared
 * and a dialog leads to MainActivity, while edit icons open the matching form activities.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 申请信息预览
 */
public class ApplicationPreviewActivity extends BaseActivity {
    /**
     * Each of these views is looked up in initInformation and shows display text from the
     * information entry; for several of them a different code key is what gets submitted.
     */
    private TextView Station;                                  //服务网点
    private TextView Name;                                     //姓名
    private TextView PinYinFirst;                                   //姓名汉语拼音名字
    private TextView PinYinLast;                                    //姓名汉语拼音姓氏
    private TextView IdentityCode;                                  //身份证号码
    private TextView Gender;                              //性别
    private TextView Nation;                              //民族
    private TextView Birthday;                                 //出生日期
    private TextView NationPosition;                              //籍贯
    private TextView RegPosition;                                 //户籍所在地
    private TextView ContactPhone;                                 //联系电话
    private TextView UgentInfoPersonal;                                 //紧急联系人姓名
    private TextView UgentInfoPhone;                                 //紧急联系人电话
    /**
     * Label column of the dynamic blocks; addHeadTitle and addHeadColumn append to it, one label
     * for each value line appended to dynamicValue in the same order.
     */
    private LinearLayout  dynamicHead;
    /**
     * Value column of the dynamic blocks; each block adds a split row with an edit icon, then one
     * value container.
     */
    private LinearLayout dynamicValue;
    private Button sendBtn;
    private ImageView informationEdit;
    /**
     * The whole application as built by the form screens; it is read in onCreate only, so this
     * screen reflects the data as it stood when the activity was created.
     */
    private JSONObject applicationData;
    /**
     * Per-account preferences; only "id" is read from them, as the Member param.
     */
    private SharedPreferences user;
    /**
     * Most recent container made by addGroupValue; addOtherGroupValue appends to it, so within a
     * block addGroupValue must run first, and before any block runs this field is null.
     */
    private LinearLayout valueLinearLayout;
    /**
     * Filled only by initInformation and posted as it stands by sendSaveData; if initInformation
     * stops on an exception, whatever was put before that point is still sent.
     */
    private RequestParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_application_preview);

        HeadBar headBar = new HeadBar(ApplicationPreviewActivity.this,false,R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.application_preview));

        // The preferences file holding this user's data is named after the account string stored
        // under "account" in the CurrentUser file, so each logged-in account reads its own file.
        user = getSharedPreferences(getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("account", null), MODE_PRIVATE);

        //从全局作用域中获取到填写的申请单所有的信息
        applicationData = SmartTsApplication.getApplyData();

        //定义需要提交的请求对象
        params = new RequestParams();

        //动态信息布局
        dynamicHead = (LinearLayout) findViewById(R.id.dynamicHead);
        // Both containers must be found before initInformation runs, because every add helper
        // appends to them.
        dynamicValue = (LinearLayout) findViewById(R.id.dynamicValue);

        //发送申请信息到后台
        sendBtn = (Button)findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever params initInformation collected; nothing is re-read from
                // applicationData at this point.
                sendSaveData();
            }
        });

        //信息修改
        informationEdit  = (ImageView)findViewById(R.id.infomationEdit);
        informationEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the basic information form with no extras.
                Intent intent = new Intent(ApplicationPreviewActivity.this, ApplicationInformationActivity.class);
                startActivity(intent);
            }
        });

        //加载初始化信息
        initInformation();
    }

    //向后台发送数据
    private void sendSaveData(){
        try{
            // Posts params to the URL held in the i_send_apply string resource;
            // ProgressJsonHttpResponseHandler hands the parsed JSON body to success.
            Client.getInstance().post(this, getString(R.string.i_send_apply), params, new ProgressJsonHttpResponseHandler(this) {
                @Override
                public void success(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A reply counts as accepted only when it has a "success" key whose value
                        // is true; a missing key or false goes to the msg branch.
                        if(response.has("success") && response.getBoolean("success")){
                            // Clears the shared apply data before the dialog, so later reads of it
                            // no longer see this submitted application.
                            SmartTsApplication.clearApplyData();
                            Intent intent = new Intent(ApplicationPreviewActivity.this,  MainActivity.class);
                            // This dialog carries an intent to MainActivity, while the other
                            // branch passes null and only shows the message.
                            CustomDialog.showDialog(ApplicationPreviewActivity.this,"提交成功！",intent);
                        }else{
                            // Shows the server's msg text; if the reply has no msg, getString
                            // throws and the catch below takes over, so no dialog appears.
                            CustomDialog.showDialog(ApplicationPreviewActivity.this,response.getString("msg"),null);
                        }
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            });
        }catch(Exception ex){
            ex.toString();
        }
    }

    //将申请单初始化信息加载到页面中
    private void initInformation(){
        try{
            // Every get below throws JSONException when its key is missing, and the outer catch
            // then shows it in a toast, leaving all later fields, blocks and params unset. For
            // example, without "Birthday" the name, pinyin, identity code, gender and nation are
            // shown and put, but nothing from birthday onward.
            JSONObject information = applicationData.getJSONObject("information");

            //服务网点
            Station  = (TextView)findViewById(R.id.Station);
            Station.setText(information.get("StationName").toString());
            // Member comes from the per-account preferences and defaults to an empty string when
            // no id was stored.
            params.put("Member",user.getString("id",""));
            params.put("Station", information.get("StationId").toString());

            //姓名
            Name = (TextView)findViewById(R.id.Name);
            Name.setText(information.get("Name").toString());
            params.put("Name", information.get("Name").toString());

            //汉语拼音名字
            PinYinFirst = (TextView)findViewById(R.id.PinYinFirst);
            PinYinFirst.setText(information.get("PinYinFirst").toString());
            params.put("PinYinFirst", information.get("PinYinFirst").toString());

            //汉语拼音姓氏
            PinYinLast = (TextView)findViewById(R.id.PinYinLast);
            PinYinLast.setText(information.get("PinYinLast").toString());
            params.put("PinYinLast", information.get("PinYinLast").toString());

            //身份证
            IdentityCode = (TextView)findViewById(R.id.IdentityCode);
            IdentityCode.setText(information.get("IdentityCode").toString());
            params.put("IdentityCode", information.get("IdentityCode").toString());

            //性别
            Gender = (TextView)findViewById(R.id.Gender);
            // Gender and Nation show their readable Value text but submit the Gender and Nation
            // codes.
            Gender.setText(information.get("GenderValue").toString());
            params.put("Gender", information.get("Gender").toString());

            //民族
            Nation = (TextView)findViewById(R.id.Nation);
            Nation.setText(information.get("NationValue").toString());
            params.put("Nation", information.get("Nation").toString());

            //出生日期
            Birthday = (TextView)findViewById(R.id.Birthday);
            Birthday.setText(information.get("Birthday").toString());
            params.put("Birthday", information.get("Birthday").toString());

            //籍贯
            NationPosition = (TextView)findViewById(R.id.NationPosition);
            // The place of origin is shown as one combined NationPosition text but submitted as
            // three parts: NationProvince, NationCity and NationCounty. RegPosition below follows
            // the same pattern.
            NationPosition.setText(information.get("NationPosition").toString());
            params.put("NationProvince", information.get("NationProvince").toString());
            params.put("NationCity", information.get("NationCity").toString());
            params.put("NationCounty", information.get("NationCounty").toString());

            //户籍所在地
            RegPosition = (TextView)findViewById(R.id.RegPosition);
            RegPosition.setText(information.get("RegPosition").toString());
            params.put("RegProvince", information.get("RegProvince").toString());
            params.put("RegCity", information.get("RegCity").toString());
            params.put("RegCounty", information.get("RegCounty").toString());

            //联系电话
            ContactPhone = (TextView)findViewById(R.id.ContactPhone);
            // The phone is read from telephoneNumber and submitted under ContactPhone.
            ContactPhone.setText(information.get("telephoneNumber").toString());
            params.put("ContactPhone", information.get("telephoneNumber").toString());

            //紧急联系人姓名
            UgentInfoPersonal = (TextView)findViewById(R.id.UgentInfoPersonal);
            UgentInfoPersonal.setText(information.get("UgentInfoPersonal").toString());

            //紧急联系人电话
            UgentInfoPhone = (TextView)findViewById(R.id.UgentInfoPhone);
            // Name and phone are shown separately but submitted as one UgentInfo value joined by a
            // single space; for example, name X and phone 123 give "X 123".
            UgentInfoPhone.setText(information.get("UgentInfoPhone").toString());

            //紧急联系人
            params.put("UgentInfo", information.get("UgentInfoPersonal").toString() + " " + information.get("UgentInfoPhone").toString());

            //判断是否需要常用护照业务
            if(applicationData.has("CommonKind")){
                // Common passport block: one title, one label, one split row whose icon opens
                // ApplicationPassPortActivity, and one value line.
                JSONObject CommonKind = applicationData.getJSONObject("CommonKind");
                // The block's Text serves both as the title above the labels and as the first
                // label, which lines up with the addGroupValue line below.
                addHeadTitle(CommonKind.get("Text").toString());

                addHeadColumn(CommonKind.get("Text").toString());

                addGroupSplit().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent selectType  = new Intent(ApplicationPreviewActivity.this,  ApplicationPassPortActivity.class);
                        try{
                            // The application's SelectType is passed on as the selectType extra;
                            // if the key is missing, the exception is caught and the activity
                            // starts without the extra, and the Hong Kong and Taiwan icons below
                            // do the same.
                            selectType.putExtra("selectType",applicationData.getString("SelectType").toString());
                        }
                        catch(Exception ex){
                            ex.toString();
                        }

                        startActivity(selectType);
                    }
                });
                // Must follow addGroupSplit so the value container sits below this block's split
                // row.
                addGroupValue(CommonKind.get("PassValue").toString());

                // Kind is read as a boolean, so a CommonKind without a boolean Kind throws here
                // and stops loading.
                params.put("Kind",CommonKind.getBoolean("Kind"));
                params.put("Pass", CommonKind.get("Pass").toString());
            }

            //判断是否需要港澳通行证业务
            if(applicationData.has("Indentation")){
                // Hong Kong and Macau block: labels are added first for every present part, then
                // values in the same order, so label n and value n belong together. Example with
                // VisaTypes and HKVisa only: labels Text, VisaTypes Text, HKVisa Text; values
                // PassIndentationValue, VisaHongKongValue, HKVisa VisaItemValue.
                JSONObject indentation = applicationData.getJSONObject("Indentation");
                addHeadTitle(indentation.get("Text").toString());

                addHeadColumn(indentation.get("Text").toString());

                if(indentation.has("VisaTypes")){
                    addHeadColumn(indentation.getJSONObject("VisaTypes").get("Text").toString());
                }
                if(indentation.has("HKVisa")){
                    addHeadColumn(indentation.getJSONObject("HKVisa").get("Text").toString());
                }
                if(indentation.has("MacauVisa")){
                    addHeadColumn(indentation.getJSONObject("MacauVisa").get("Text").toString());
                }

                // Relative labels are fixed strings, each added only when its key exists, matching
                // the value checks further down.
                if(indentation.has("RelativeRelation")) {
                    JSONObject RelativeRelationObj = indentation.getJSONObject("RelativeRelation");

                    if(RelativeRelationObj.has("RelativeName")){
                        addHeadColumn("亲属姓名");
                    }
                    if(RelativeRelationObj.has("RelativeGenderValue")){
                        addHeadColumn("性别");
                    }
                    if(RelativeRelationObj.has("RelativeIden")){
                        addHeadColumn("身份证号码");
                    }
                    if(RelativeRelationObj.has("RelativeCode")){
                        addHeadColumn("旅行证件号");
                    }
                    if(RelativeRelationObj.has("RelativeRelationValue")){
                        addHeadColumn("与亲属关系");
                    }
                }

                // The icon opens ApplicationPassPortHKActivity with the same selectType extra as
                // the other blocks.
                addGroupSplit().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent indentation  = new Intent(ApplicationPreviewActivity.this,  ApplicationPassPortHKActivity.class);
                        try{
                            indentation.putExtra("selectType",applicationData.getString("SelectType").toString());
                        }
                        catch(Exception ex){
                            ex.toString();
                        }

                        startActivity(indentation);
                    }
                });
                addGroupValue(indentation.get("PassIndentationValue").toString());

                // Without VisaTypes, both regions are submitted as pass-only requests: Kind true,
                // the same PassIndentation pass for Hong Kong and Macau, and IsVisa false.
                if(indentation.has("VisaTypes")){
                    addOtherGroupValue(indentation.getJSONObject("VisaTypes").get("VisaHongKongValue").toString());
                }
                else{
                    params.put("KindHongKong", true);
                    params.put("PassHongKong", indentation.get("PassIndentation").toString());
                    params.put("IsVisaHongKong", false);

                    params.put("KindMacau", true);
                    params.put("PassMacau", indentation.get("PassIndentation").toString());
                    params.put("IsVisaMacau", false);
                }

                // HKVisa also reads VisaTypes, so it expects VisaTypes to be present; without it
                // getJSONObject throws and the outer catch ends loading. Here Kind comes from the
                // block's own Indentation boolean instead of being fixed to true.
                if(indentation.has("HKVisa")){
                    addOtherGroupValue(indentation.getJSONObject("HKVisa").get("VisaItemValue").toString());

                    params.put("KindHongKong", indentation.getBoolean("Indentation"));
                    params.put("PassHongKong", indentation.get("PassIndentation").toString());
                    params.put("IsVisaHongKong", true);
                    params.put("VisaHongKong", indentation.getJSONObject("VisaTypes").get("VisaHongKong"));
                    params.put("VisaItemHongKong", indentation.getJSONObject("HKVisa").get("VisaItemHongKong"));
                }

                // Mirrors the Hong Kong part, taking VisaMacau from VisaTypes and VisaItemMacau
                // from MacauVisa.
                if(indentation.has("MacauVisa")){
                    addOtherGroupValue(indentation.getJSONObject("MacauVisa").get("VisaItemValue").toString());

                    params.put("KindMacau", indentation.getBoolean("Indentation"));
                    params.put("PassMacau", indentation.get("PassIndentation").toString());
                    params.put("IsVisaMacau", true);
                    params.put("VisaMacau", indentation.getJSONObject("VisaTypes").get("VisaMacau"));
                    params.put("VisaItemMacau", indentation.getJSONObject("MacauVisa").get("VisaItemMacau"));
                }

                // Each relative field shows one value and submits another. For gender and
                // relation, the shown keys (RelativeGenderValue, RelativeRelationValue) differ
                // from the submitted ones (RelativeGender, RelativeRelation), and both must exist.
                if(indentation.has("RelativeRelation")) {
                    JSONObject RelativeRelationObj = indentation.getJSONObject("RelativeRelation");
                    if(RelativeRelationObj.has("RelativeName")){
                        addOtherGroupValue(RelativeRelationObj.getString("RelativeName"));
                        params.put("RelativeName", RelativeRelationObj.getString("RelativeName"));
                    }
                    if(RelativeRelationObj.has("RelativeGenderValue")){
                        addOtherGroupValue(RelativeRelationObj.getString("RelativeGenderValue"));
                        params.put("RelativeGender", RelativeRelationObj.getString("RelativeGender"));
                    }
                    if(RelativeRelationObj.has("RelativeIden")){
                        addOtherGroupValue(RelativeRelationObj.getString("RelativeIden"));
                        params.put("RelativeIden", RelativeRelationObj.getString("RelativeIden"));
                    }
                    if(RelativeRelationObj.has("RelativeCode")){
                        addOtherGroupValue(RelativeRelationObj.getString("RelativeCode"));
                        params.put("RelativeCode", RelativeRelationObj.getString("RelativeCode"));
                    }
                    if(RelativeRelationObj.has("RelativeRelationValue")){
                        addOtherGroupValue(RelativeRelationObj.getString("RelativeRelationValue"));
                        params.put("RelativeRelation", RelativeRelationObj.getString("RelativeRelation"));
                    }
                }
            }

            //判断是否需要台湾通行证相关业务
            if(applicationData.has("TaiwanKind")){
                // Taiwan block; KindTaiwan and PassTaiwan are sent as strings whatever their JSON
                // type.
                JSONObject TaiwanKind = applicationData.getJSONObject("TaiwanKind");
                addHeadTitle(TaiwanKind.get("Text").toString());

                params.put("KindTaiwan", TaiwanKind.get("KindTaiwan").toString());
                params.put("PassTaiwan", TaiwanKind.get("PassTaiwan").toString());

                addHeadColumn(TaiwanKind.get("Text").toString());

                // With VisTaiWan, the visa label and IsVisaTaiwan true are set, and VisaItemTaiwan
                // is put only when VisaItemTaiwanText exists. Without VisTaiWan, IsVisaTaiwan is
                // false and no visa fields are sent.
                if(TaiwanKind.has("VisTaiWan")) {
                    JSONObject visTaiWan = TaiwanKind.getJSONObject("VisTaiWan");
                    addHeadColumn(visTaiWan.get("VisaTaiwanText").toString());
                    params.put("IsVisaTaiwan", true);
                    params.put("VisaTaiwan", visTaiWan.get("VisaTaiwan").toString());

                    if(visTaiWan.has("VisaItemTaiwanText")){
                        addHeadColumn(visTaiWan.get("VisaItemTaiwanText").toString());
                        params.put("VisaItemTaiwan", visTaiWan.get("VisaItemTaiwan").toString());
                    }
                }
                else{
                    params.put("IsVisaTaiwan", false);
                }

                addGroupSplit().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent taiWan  = new Intent(ApplicationPreviewActivity.this,  ApplicationPassPortTWActivity.class);
                        try{
                            taiWan.putExtra("selectType",applicationData.getString("SelectType").toString());
                        }
                        catch(Exception ex){
                            ex.toString();
                        }

                        startActivity(taiWan);
                    }
                });
                // Value lines follow the label order: pass first, then visa, then visa item.
                addGroupValue(TaiwanKind.get("PassTaiwanValue").toString());

                if(TaiwanKind.has("VisTaiWan")) {
                    JSONObject visTaiWan = TaiwanKind.getJSONObject("VisTaiWan");
                    addOtherGroupValue(visTaiWan.get("VisaTaiwanValue").toString());

                    if(visTaiWan.has("VisaItemTaiwan")){
                        addOtherGroupValue(visTaiWan.get("VisaItemTaiwanValue").toString());
                    }
                }
            }

            //判断证件接收方式
            if(applicationData.has("ReceiveType")){
                // Receiving method block: the delivery field labels are fixed strings, each
                // present only when its SendMessage key exists, and values follow in the same
                // order.
                JSONObject receiveType = applicationData.getJSONObject("ReceiveType");
                addHeadTitle(receiveType.getString("Text"));

                addHeadColumn(receiveType.get("Text").toString());

                if(receiveType.has("SendMessage")){
                    JSONObject sendMessage = receiveType.getJSONObject("SendMessage");

                    if(sendMessage.has("SendAddress")){
                        addHeadColumn("邮寄地址");
                    }

                    if(sendMessage.has("SendPost")){
                        addHeadColumn("邮编");
                    }

                    if(sendMessage.has("SendPerSon")){
                        addHeadColumn("收件人");
                    }

                    if(sendMessage.has("SendPhone")){
                        addHeadColumn("联系电话");
                    }
                }

                // No listener is attached to this split row's icon, so tapping it does nothing.
                addGroupSplit();
                addGroupValue(receiveType.get("SendText").toString());

                // Send is the delivery code, shown to the user as SendText.
                params.put("Send", receiveType.get("Send").toString());

                if(receiveType.has("SendMessage")){
                    JSONObject sendMessage = receiveType.getJSONObject("SendMessage");

                    if(sendMessage.has("SendAddress")){
                        addOtherGroupValue(sendMessage.get("SendAddress").toString());
                        params.put("SendAddress", sendMessage.get("SendAddress").toString());
                    }

                    if(sendMessage.has("SendPost")){
                        addOtherGroupValue(sendMessage.get("SendPost").toString());
                        params.put("SendPost", sendMessage.get("SendPost").toString());
                    }

                    if(sendMessage.has("SendPerSon")){
                        addOtherGroupValue(sendMessage.get("SendPerSon").toString());
                        params.put("SendPerSon", sendMessage.get("SendPerSon").toString());
                    }

                    if(sendMessage.has("SendPhone")){
                        addOtherGroupValue(sendMessage.get("SendPhone").toString());
                        params.put("SendPhone", sendMessage.get("SendPhone").toString());
                    }
                }
            }
        }
        catch(Exception ex){
            // Shows the exception text as a long toast; the screen stays open with whatever was
            // filled before the failure.
            Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();
        }
    }

    //添加申请单的头部
    private void addHeadTitle(String Title){
        //头部标签
        LinearLayout linearLayout = new LinearLayout(this);
        // Width and height are in pixels, 232 by 60, with a 20-pixel gap above each title.
        LinearLayout.LayoutParams linearLayoutParams =new LinearLayout.LayoutParams(232,60);
        linearLayoutParams.setMargins(0,20,0,0);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.setBackgroundResource(R.mipmap.exitandentry_application_preview_rectangular);

        TextView textView = new TextView(this);
        LinearLayout.LayoutParams linearLayoutParamsTextView =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        textView.setText(Title);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setLayoutParams(linearLayoutParamsTextView);
        linearLayout.addView(textView);

        // Titles go into the label column, above that block's labels.
        dynamicHead.addView(linearLayout);
    }

    //向头部添加列
    private void addHeadColumn(String Column){
        // Labels are right-aligned across the full column width, with 20 pixels of margin above
        // and to the right.
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.RIGHT);

        LinearLayout.LayoutParams linearLayoutParamsTextView =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParamsTextView.setMargins(0,20,20,0);
        textView.setText(Column);
        textView.setLayoutParams(linearLayoutParamsTextView);
        dynamicHead.addView(textView);
    }

    //添加组的分隔线
    private ImageView addGroupSplit(){
        // Builds one horizontal row in the value column: a line image 2 pixels high and an edit
        // icon 50 pixels high, both with weight 1, so they share the row's spare width equally.
        LinearLayout splitLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams splitLinearLayoutParamsTextView =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        splitLinearLayoutParamsTextView.setMargins(30,20,0,0);
        splitLinearLayout.setLayoutParams(splitLinearLayoutParamsTextView);
        splitLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView line = new ImageView(this);
        LinearLayout.LayoutParams splitLineParamsTextView =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,2);
        splitLineParamsTextView.weight = 1;
        splitLineParamsTextView.setMargins(0,30,10,0);

        line.setImageDrawable(getResources().getDrawable(R.mipmap.exitandentry_application_preview_line));
        line.setLayoutParams(splitLineParamsTextView);
        splitLinearLayout.addView(line);

        ImageView editImageView = new ImageView(this);
        LinearLayout.LayoutParams currentSplitParamsTextView =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,50);
        currentSplitParamsTextView.weight = 1;
        currentSplitParamsTextView.setMargins(0,0,20,0);
        editImageView.setImageDrawable(getResources().getDrawable(R.mipmap.exitandentry_application_preview_edit));
        editImageView.setLayoutParams(currentSplitParamsTextView);

        splitLinearLayout.addView(editImageView);

        dynamicValue.addView(splitLinearLayout);

        // Returns the edit icon so the caller can attach the block's edit action; the row itself
        // is already in dynamicValue.
        return editImageView;
    }

    //组中的值
    private void addGroupValue(String Value){
        // Replaces the current container, so later addOtherGroupValue calls land in this block;
        // earlier blocks' containers keep what they already hold.
        valueLinearLayout  = new LinearLayout(this);
        valueLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams valueLinearLayoutParamsTextView =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        valueLinearLayoutParamsTextView.setMargins(20,30,0,0);
        valueLinearLayout.setLayoutParams(valueLinearLayoutParamsTextView);

        TextView text = new TextView(this);
        LinearLayout.LayoutParams linearLayoutParamsTextView =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        text.setText(Value);
        text.setTextColor(Color.parseColor("#999999"));
        text.setLayoutParams(linearLayoutParamsTextView);

        valueLinearLayout.addView(text);
        dynamicValue.addView(valueLinearLayout);
    }

    //组中的其他值
    private void addOtherGroupValue(String Value){
        // Adds one more value line under the block's first one, 20 pixels below the previous line.
        TextView text = new TextView(this);

        LinearLayout.LayoutParams linearLayoutParamsTextView =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParamsTextView.setMargins(0,20,0,0);
        text.setText(Value);
        text.setTextColor(Color.parseColor("#999999"));
        text.setLayoutParams(linearLayoutParamsTextView);
        // Appends to the container from the last addGroupValue call; if called before any
        // addGroupValue, valueLinearLayout is null and this throws.
        valueLinearLayout.addView(text);
    }
}
