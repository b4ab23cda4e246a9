/*
 * Collects a police-call record number and opens PoliceRecordListActivity with it in the
 * policeEdit extra, and does not move on while the field is empty.
 */
package com.rallefen.smartts.android.activity.legal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.HeadBar;

/**
 * 接警记录查询
 *
 * 文件名：PoliceRecordActivity.java
 */
public class PoliceRecordActivity extends BaseActivity {
    //接警查询输入框
    private EditText policerecordEdit;
    //查询按钮
    private Button policerecordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_policerecord);

        //建立标题
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_legal_bg);
        //标题名称
        headBar.setTitle(getResources().getString(R.string.policerecord_title));

        //接警查询输入框
        policerecordEdit = (EditText)findViewById(R.id.policerecordEdit) ;
        //查询按钮事件绑定
        policerecordButton = (Button) findViewById(R.id.policerecordButton);
        policerecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate shows its own toast on failure, so a false result just leaves the user
                // on this screen.
                if (validate()) {
                    //跳转到接警记录查询结果的活动
                    Intent intent = new Intent(PoliceRecordActivity.this,
                            PoliceRecordListActivity.class);
                    //接警查询输入内容发送到结果页
                    intent.putExtra("policeEdit", policerecordEdit.getText().toString());
                    // The text goes over as typed, without trimming, and the results screen sends
                    // it as the code query parameter.
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * validate(输入的字符验证)
     * @return 输入框不为空时返回true
     */
    private Boolean validate(){
        // Only an empty field fails; any text of length 1 or more, spaces included, counts as
        // valid.
        Boolean bl = true;
        //判断查询输入框输入的字段长度
        if (policerecordEdit.getText().length() == 0){
            bl = false;
            //不满足长度，弹出提示
            Toast.makeText(PoliceRecordActivity.this, "请输入接警编号！", Toast.LENGTH_LONG).show();
        }
        return bl;
    }
}
