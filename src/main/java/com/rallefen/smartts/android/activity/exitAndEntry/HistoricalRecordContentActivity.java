/*
 * Shows the full detail of one historical exit-and-entry application, fetched by the id passed in
 * the launching Intent. onCreate reads the "Id" extra and hands it to getData, which first binds
 * every view field and then sends a single GET request. That request's success callback fills the
 * personal data, the delivery block and the per-kind application rows. The view fields are the
 * state shared between getData and the callback, so binding must finish before the request is
 * sent. Sections keep whatever visibility the layout gives them until the callback switches them
 * to VISIBLE, and nothing here hides them again.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoricalRecordContentActivity extends BaseActivity {

    /**
     * Bound in onCreate; clicking it starts HistoricalRecordActivity with a new Intent.
     */
    private Button endButton;

    // 初始信息部分
    //姓名
    private TextView nametv;
    //姓名拼音首
    private TextView pinyinfirsttv;
    //姓名拼音末
    private TextView pinyinlasttv;
    //证件号
    private TextView identifitiontv;
    //性别
    private TextView gendertv;
    //民族
    private TextView nationtv;
    //出生日期
    private TextView birthdaytv;
    //出生地
    private TextView birthcountytv;
    //户籍地
    private TextView regcountv;
    //联系电话
    private TextView contactphonetv;
    //紧急信息内容
    private TextView urgentinfotv;

    // 通行证申请信息
    //护照-申请
    private LinearLayout passportTitleLayout;
    //护照-申请
    private LinearLayout passportTypeLayout;
    //护照-申请
    private LinearLayout passportDividerLayout;
    //申请护照类别
    private TextView passtv;

    // HK
    //护照类别
    private LinearLayout hkPassLayout;
    //签证类型
    private LinearLayout hkVisaLayout;
    /**
     * Wraps the relative* views; it becomes visible only when an applyDetail entry's Visas id
     * equals the literal checked for that entry's kind.
     */
    private LinearLayout hkRelativeLayout;
    //护照类别
    private TextView passHkTv;
    //签证类型
    private TextView visaHkTv;
    //城市
    private TextView visaitemHkTv;

    //关系人信息
    private TextView relativeName;
    /**
     * These four fields and relativeName are overwritten by each qualifying entry, so the last
     * such entry in applyDetail is the one shown; relativeNum is filled from the RelativeCode key.
     */
    private TextView relativeGender;
    private TextView relativeIden;
    private TextView relativeNum;
    private TextView relativeref;

    // TAIWAN
    //护照类别
    private LinearLayout taiwanPassLayout;
    //签证
    private LinearLayout taiwanVisaLayout;
    //护照类别
    private TextView passTaiWan;
    //签证类型
    private TextView visaTaiWan;
    //城市
    private TextView visaItemTaiWan;

    // 邮寄信息
    //送达方式
    private TextView send;
    //送达地址
    private TextView sendAddress;
    //邮编
    private TextView sendPost;
    //联系人
    private TextView sendPerson;
    //电话
    private TextView sendPhone;
    //邮寄送达信息
    private LinearLayout mailAddressLayout;
    /**
     * Shown together with mailAddressLayout only when the delivery method name equals 邮寄送达; for
     * any other name both keep their layout visibility and the send* address fields stay unfilled.
     */
    private LinearLayout mailContactLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_historicalrecord_content);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.historicalrecordcontent));

        Intent intent = getIntent();
        // The extra is read as "Id", but getData sends it under the lowercase query key "id".
        String Id = intent.getStringExtra("Id");
        // Runs before endButton is bound, which is harmless because the response callback never
        // touches endButton.
        getData(Id);
        //返回按钮
        endButton = (Button) findViewById(R.id.historicalrecord_content_end);
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoricalRecordContentActivity.this, HistoricalRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds every view field, then requests the record from the endpoint named by
     * R.string.i_history_content. The callback runs after this method has returned, so every field
     * it writes must already be assigned above.
     */
    public void getData(String Id) {
        //姓名
        nametv = (TextView) findViewById(R.id.historicalrecord_content_name);
        //姓名拼音首
        pinyinfirsttv = (TextView) findViewById(R.id.historicalrecord_content_pinyinfirst);
        //姓名拼音末
        pinyinlasttv = (TextView) findViewById(R.id.historicalrecord_content_pinyinlast);
        //证件号
        identifitiontv = (TextView) findViewById(R.id.historicalrecord_content_identifition);
        //性别
        gendertv = (TextView) findViewById(R.id.historicalrecord_content_gender);
        //民族
        nationtv = (TextView) findViewById(R.id.historicalrecord_content_nation);
        //出生日期
        birthdaytv = (TextView) findViewById(R.id.historicalrecord_content_birthday);
        //出生地
        birthcountytv = (TextView) findViewById(R.id.historicalrecord_content_birthcounty);
        //户籍地
        regcountv = (TextView) findViewById(R.id.historicalrecord_content_regcounty);
        //联系电话
        contactphonetv = (TextView) findViewById(R.id.historicalrecord_content_contactphone);
        //紧急信息内容
        urgentinfotv = (TextView) findViewById(R.id.historicalrecord_content_urgentinfo);

        //申请护照类别
        passtv = (TextView) findViewById(R.id.historicalrecord_content_pass);
        //hk护照类别
        passHkTv = (TextView) findViewById(R.id.historicalrecord_content_passhk);
        //hk签证类型
        visaHkTv = (TextView) findViewById(R.id.historicalrecord_content_visahk);
        //hk城市
        visaitemHkTv = (TextView) findViewById(R.id.historicalrecord_content_visaitemhk);
        // 关系人获取
        relativeName  = (TextView) findViewById(R.id.historicalrecord_content_hkrelative_name);
        relativeGender = (TextView) findViewById(R.id.historicalrecord_content_hkrelative_gender);
        relativeIden = (TextView) findViewById(R.id.historicalrecord_content_hkrelative_iden);
        relativeNum = (TextView) findViewById(R.id.historicalrecord_content_hkrelative_num);
        relativeref = (TextView) findViewById(R.id.historicalrecord_content_hkrelative_ref);

        //tw护照类别
        passTaiWan = (TextView) findViewById(R.id.historicalrecord_content_passtw);
        //tw签证类型
        visaTaiWan = (TextView) findViewById(R.id.historicalrecord_content_visataiwan);
        //tw城市
        visaItemTaiWan = (TextView) findViewById(R.id.historicalrecord_content_visaitemtaiwan);

        //送达方式
        send = (TextView) findViewById(R.id.historicalrecord_content_send);
        //送达地址
        sendAddress = (TextView) findViewById(R.id.historicalrecord_content_sendaddress);
        //邮编
        sendPost = (TextView) findViewById(R.id.historicalrecord_content_sendpost);
        //送达人
        sendPerson = (TextView) findViewById(R.id.historicalrecord_content_person);
        //手机号
        sendPhone = (TextView) findViewById(R.id.historicalrecord_content_phone);
// 查看模块
        passportTitleLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_passcontent);
        passportTypeLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_passline);
        passportDividerLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_passlin);
        hkPassLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_visahk_a);
        hkVisaLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_visahk_b);
        hkRelativeLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_visahk_t);
        taiwanPassLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_visataiwan_a);
        taiwanVisaLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_visataiwan_b);
        mailAddressLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_send_a);
        mailContactLayout= (LinearLayout) findViewById(R.id.historicalrecord_content_send_b);
        // 请求参数Id
        RequestParams params = new RequestParams();
        params.put("id", Id);

        Client.getInstance().get(HistoricalRecordContentActivity.this, getString(R.string.i_history_content), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A response without a "success" key, or with it false, goes to the else
                    // branch and shows the server's "msg" text in a dialog.
                    if (response.has("success") && response.getBoolean("success")) {
                        // Each lookup below throws JSONException on a missing key. The catch at
                        // the end then stops the handler, so fields after the failing one keep
                        // their layout text.
                        JSONObject dataObj = response.getJSONObject("Data");
                                nametv.setText(dataObj.getString("Name"));//姓名
                                pinyinfirsttv.setText(dataObj.getString("PinYinFirst"));//姓名拼音首
                                pinyinlasttv.setText(dataObj.getString("PinYinLast"));//姓名拼音末
                                identifitiontv.setText(dataObj.getString("Identifition"));//证件号
                                // Gender and Nation arrive as nested objects, and only their
                                // "Name" is displayed.
                                gendertv.setText(dataObj.getJSONObject("Gender").getString("Name"));//性别
                                nationtv.setText(dataObj.getJSONObject("Nation").getString("Name"));//民族
                                // Keeps only the first ten characters of the server value; a
                                // shorter string throws StringIndexOutOfBoundsException, which the
                                // same catch absorbs.
                                birthdaytv.setText(dataObj.getString("Birthday").substring(0, 10));//出生日期
                                // Province, city and county names are joined with no separator, so
                                // names "P", "C" and "X" display as "PCX"; the household
                                // registration address below is built the same way.
                                birthcountytv.setText(dataObj.getJSONObject("BirthProVince").getString("Name")+
                                        dataObj.getJSONObject("BirthCity").getString("Name")+ dataObj.getJSONObject("BirthCounty").getString("Name"));//出生地
                                regcountv.setText(dataObj.getJSONObject("RegProVince").getString("Name")+
                                        dataObj.getJSONObject("RegCity").getString("Name")+dataObj.getJSONObject("RegCounty").getString("Name"));//户籍地
                                contactphonetv.setText(dataObj.getString("ContactPhone"));//联系电话
                                urgentinfotv.setText(dataObj.getString("UrgentInfo"));//紧急信息内容
                                // The delivery method is shown as Send.Name, and the same value
                                // decides below whether the mail sections appear.
                                send.setText(dataObj.getJSONObject("Send").get("Name").toString());//送达方式
                                if(dataObj.getJSONObject("Send").get("Name").toString().equals("邮寄送达")){
                                    mailAddressLayout.setVisibility(View.VISIBLE);
                                    mailContactLayout.setVisibility(View.VISIBLE);
                                    sendAddress.setText(dataObj.getString("SendAddress"));//送达地址
                                    sendPost.setText(dataObj.getString("SendPost"));//邮编
                                    sendPerson.setText(dataObj.getString("SendPerSon"));//送达人
                                    sendPhone.setText(dataObj.getString("SendPhone"));//手机号
                                }
                        // Each applyDetail entry is matched by its Kind.Id against four literal
                        // ids; an entry with any other id is skipped.
                        JSONArray listArray = dataObj.getJSONArray("applyDetail");// 所有数据的Array

                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject dataObj1 = listArray.getJSONObject(i);// 一条数据的JSONObject
                            // Kind.Id is compared with equals in four independent if blocks, and
                            // the literals all differ, so one entry can match at most one block.
                            String kindId = dataObj1.getJSONObject("Kind").get("Id").toString();
                            // setText overwrites, so if several entries have this kind only the
                            // last one's Pass name stays.
                            if (kindId.equals("a987aff7-b89d-4ff0-bf4c-a53a3515372c")) {//中国
                                passtv.setText(dataObj1.getJSONObject("Pass").get("Name").toString());//护照类别
                                passportTitleLayout.setVisibility(View.VISIBLE);
                                passportTypeLayout.setVisibility(View.VISIBLE);
                                passportDividerLayout.setVisibility(View.VISIBLE);
                            }
                            // Entries of this kind and of the next one write the same hk views and
                            // append to them rather than overwrite, so both can be listed.
                            if (kindId.equals("ffd85c74-b83a-64c9-770c-d14ff11f9555")) {//港澳
                                hkPassLayout.setVisibility(View.VISIBLE);
                                hkVisaLayout.setVisibility(View.VISIBLE);
                                // 香港与澳门共用这组文字，两者都有时各占一行
                                String line = passHkTv.length() > 0 ? "\n" : "";
                                // line is worked out once from passHkTv and reused for all three
                                // views, which keeps their rows aligned. For example, Pass names A
                                // then B give passHkTv "A\nB", and the visa and city views gain
                                // their second row in the same step.
                                passHkTv.append(line + dataObj1.getJSONObject("Pass").get("Name").toString());//护照类别
                                visaHkTv.append(line + dataObj1.getJSONObject("Visas").get("Name").toString());//签证类型
                                visaitemHkTv.append(line + dataObj1.getJSONObject("VisasItem").get("Name").toString());//城市
                                // Relative details appear only when Visas.Id equals this literal,
                                // and such an entry must also carry every Relative* key, or the
                                // lookup throws and the handler stops.
                                if(dataObj1.getJSONObject("Visas").get("Id").toString().equals("01614181-6bcf-fef6-35ca-9ef0405a6e66")){
                                    hkRelativeLayout.setVisibility(View.VISIBLE);
                                    relativeName.setText(dataObj1.get("RelativeName").toString());
                                    relativeGender.setText(dataObj1.getJSONObject("RelativeGender").get("Name").toString());
                                    relativeIden.setText(dataObj1.get("RelativeIden").toString());
                                    relativeNum.setText(dataObj1.get("RelativeCode").toString());
                                    relativeref.setText(dataObj1.getJSONObject("RelativeRelation").get("Name").toString());
                                }
                            }
                            // Handled like the previous block but with its own Visas id literal.
                            // These views are only appended to and are never cleared in this
                            // class, so the order of entries in applyDetail sets the row order.
                            if (kindId.equals("7f15a4d0-1ac4-458f-4b3d-155996f1c76c")) {//澳门
                                hkPassLayout.setVisibility(View.VISIBLE);
                                hkVisaLayout.setVisibility(View.VISIBLE);
                                // line is derived again here, so whichever of the two kinds comes
                                // first gets no leading newline.
                                String line = passHkTv.length() > 0 ? "\n" : "";
                                passHkTv.append(line + dataObj1.getJSONObject("Pass").get("Name").toString());//护照类别
                                visaHkTv.append(line + dataObj1.getJSONObject("Visas").get("Name").toString());//签证类型
                                visaitemHkTv.append(line + dataObj1.getJSONObject("VisasItem").get("Name").toString());//城市
                                // Both kinds write the same relative views, so when entries of
                                // each kind qualify, the later entry overwrites the earlier one.
                                if(dataObj1.getJSONObject("Visas").get("Id").toString().equals("f3aec904-0130-d9ed-b897-d6d506bc87e3")){
                                    hkRelativeLayout.setVisibility(View.VISIBLE);
                                    relativeName.setText(dataObj1.get("RelativeName").toString());
                                    relativeGender.setText(dataObj1.getJSONObject("RelativeGender").get("Name").toString());
                                    relativeIden.setText(dataObj1.get("RelativeIden").toString());
                                    relativeNum.setText(dataObj1.get("RelativeCode").toString());
                                    relativeref.setText(dataObj1.getJSONObject("RelativeRelation").get("Name").toString());
                                }
                            }
                            // Uses setText, so only the last entry of this kind is shown.
                            if (kindId.equals("c39fac45-5fe5-01cb-619b-9986b66ea17f")){//台湾
                                taiwanPassLayout.setVisibility(View.VISIBLE);
                                taiwanVisaLayout.setVisibility(View.VISIBLE);
                                passTaiWan.setText(dataObj1.getJSONObject("Pass").get("Name").toString());//护照类别
                                visaTaiWan.setText(dataObj1.getJSONObject("Visas").get("Name").toString());//签证类型
                                visaItemTaiWan.setText(dataObj1.getJSONObject("VisasItem").get("Name").toString());//城市
                            }
                        }
                    }  else {
                        // getString throws if "msg" is absent, and the catch then ends the handler
                        // with no dialog.
                        CustomDialog.showDialog(HistoricalRecordContentActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
