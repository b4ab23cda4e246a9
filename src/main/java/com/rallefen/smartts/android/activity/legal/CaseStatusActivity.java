/*
 * Looks up the progress of a case by its number: empty input shows a toast, any other text is sent
 * as the code query parameter. When the response carries a true success flag, four fields of the
 * Data object fill the number, name, status and update date views, and an empty case number
 * additionally shows a toast asking the user to check it. A response without a true success flag
 * changes nothing on screen.
 */
package com.rallefen.smartts.android.activity.legal;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
 * 案件进度查询
 */
public class CaseStatusActivity extends BaseActivity {
    //案件编号输入框
    private EditText casestatusEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_casestatus);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_legal_bg);
        headBar.setTitle(getResources().getString(R.string.legal_casestatus));

        casestatusEdit = (EditText) findViewById(R.id.casestatusEdit);
        findViewById(R.id.casestatusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero length is caught; whitespace-only input is sent as is.
                if (casestatusEdit.getText().length() == 0) {
                    Toast.makeText(CaseStatusActivity.this, "请输入案件编号！", Toast.LENGTH_LONG).show();
                } else {
                    getCaseStatus(casestatusEdit.getText().toString());
                }
            }
        });
    }

    /**
     * 按案件编号查询进度
     */
    private void getCaseStatus(String code) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("code", code);
        Client.getInstance().get(this, getString(R.string.i_case_status), requestParams, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        JSONObject data = response.getJSONObject("Data");
                        // An empty CaseNo means no match; the views below are still filled
                        // afterwards, so earlier results are replaced by whatever values were
                        // returned.
                        if (data.getString("CaseNo").equals("")) {
                            Toast.makeText(CaseStatusActivity.this, "请核对案件编号，重新查询！", Toast.LENGTH_LONG).show();
                        }
                        ((TextView) findViewById(R.id.caseNoText)).setText(data.getString("CaseNo"));
                        ((TextView) findViewById(R.id.caseNameText)).setText(data.getString("CaseName"));
                        ((TextView) findViewById(R.id.caseStatusText)).setText(data.getString("Status"));
                        ((TextView) findViewById(R.id.caseDateText)).setText(data.getString("UpdateDate"));
                    }
                } catch (Exception e) {
                    // Missing keys or malformed data end here and are logged at info level; no
                    // message reaches the user.
                    Log.i("CaseStatusActivity", e.getMessage());
                }
            }
        });
    }
}
