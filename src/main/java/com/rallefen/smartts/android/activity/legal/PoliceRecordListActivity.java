/*
 * Looks up one police-call record by the number passed in the policeEdit extra and fills seven
 * text views with the fields of the returned record. The request starts in onCreate only after
 * every view has been found, because the response handler writes straight into those fields.
 */
package com.rallefen.smartts.android.activity.legal;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 接警记录查询结果页
 *
 * 文件名：PoliceRecordListActivity.java
 */
public class PoliceRecordListActivity extends BaseActivity {
    //接警编号
    private TextView policeNoText;
    //检索时间
    private TextView SearchTime;
    //报案人
    private TextView BaoAnRen;
    //区县/分局
    private TextView BanAnDanWei;
    //电话
    private TextView Telephone;
    //地址
    private TextView Address;
    //处罚结果
    private TextView Result;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_policerecord_list);

        //建立标题
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_legal_bg);
        //显示标题名称
        headBar.setTitle(getResources().getString(R.string.policerecord_title_list));

        //接警编号
        policeNoText = (TextView) findViewById(R.id.policeNoText);
        //检索时间
        SearchTime = (TextView) findViewById(R.id.SearchTime);
        //报案人
        BaoAnRen = (TextView) findViewById(R.id.BaoAnRen);
        //区县/分局
        BanAnDanWei = (TextView) findViewById(R.id.BanAnDanWei);
        //电话
        Telephone = (TextView) findViewById(R.id.Telephone);
        //地址
        Address = (TextView) findViewById(R.id.Address);
        //处罚结果
        Result = (TextView) findViewById(R.id.Result);

        //根据传过来的编号查询
        getPoliceRecoredData();
    }

    /**
     * getPoliceRecoredData(接警记录查询方法)
     */
    private void getPoliceRecoredData() {
        // The number typed on PoliceRecordActivity is sent as the only query parameter, code.
        RequestParams requestParams = new RequestParams();
        //根据编号查询
        requestParams.put("code", getIntent().getStringExtra("policeEdit"));
        // GET to the address held in the i_law_search string resource; the response arrives in the
        // success callback below.
        Client.getInstance().get(
                this,
                this.getString(R.string.i_law_search),
                requestParams,
                new ProgressJsonHttpResponseHandler(this) {
                    @Override
                    public void success(int statusCode, Header[] headers,
                                        JSONObject response) {
                        try {
                            // Anything other than success true leaves every label as laid out and
                            // shows no message.
                            if (response.has("success") && response.getBoolean("success")) {
                                // Data must be a JSON object; getString throws for a missing key,
                                // which skips the labels after that key while those before it are
                                // already filled.
                                JSONObject data = response.getJSONObject("Data");
                                //防止data非正常返回
                                if (data.getString("JieJingHao").equals("")){
                                    // An empty record number means no match; the toast asks the
                                    // user to check the number, yet the labels below are still
                                    // filled from the same response.
                                    Toast.makeText(PoliceRecordListActivity.this, "请核对接警编号，重新查询！", Toast.LENGTH_LONG).show();
                                }
                                //接警记录查询-接警编号
                                policeNoText.setText(data.getString("JieJingHao"));
                                //接警记录查询-检索时间
                                SearchTime.setText(data.getString("SearchTime"));
                                //接警记录查询-报案人
                                BaoAnRen.setText(data.getString("BaoAnRen"));
                                //接警记录查询-区县/分局
                                BanAnDanWei.setText(data.getString("BanAnDanWei"));
                                //接警记录查询-电话
                                Telephone.setText(data.getString("Telephone"));
                                //接警记录查询-地址
                                Address.setText(data.getString("Address"));
                                //接警记录查询-处罚结果
                                Result.setText(data.getString("Result"));
                            }
                        } catch (Exception e) {
                            // Errors are only logged at info level under the tag PoliceRecordList;
                            // the user sees no message.
                            Log.i("PoliceRecordList", e.getMessage());
                        }
                    }
                });
    }
}
