/*
 * Collects the applicant's details (acceptance station, name, ID number, phone, emergency contact)
 * and stores them as an "information" object in the shared apply data before opening
 * ApplyForTypeActivity. Stations come from a server dictionary request, and the spinner is bound
 * only when that request succeeds. resumeData refills the form both at that point and on every
 * onResume. The submit button is enabled while the agreement checkbox is ticked and disabled when
 * it is unticked, and validate must pass before cacheData runs. A separate download path shows a
 * progress dialog, streams a letters document into the external download folder on a background
 * thread, and reports progress and outcome to the UI thread through a Handler.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.model.SpinnerData;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;
import com.rallefen.smartts.android.util.Verify;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请人信息填写页面
 */
public class ApplyForInformationActivity extends BaseActivity {
    /**
     * Progress bar inside the download dialog, replaced each time showDownloadDialog inflates a
     * new layout.
     */
    private ProgressBar downloadProgress;
    private Button applyForInfomation;
    private TextView downloadLetters;
    private CheckBox checkAgree;
    private EditText userName;
    private EditText identityNumber;
    private EditText emergencyTelephone;
    private EditText emergencyPeople;
    private EditText telephoneNumber;
    /**
     * Null until initStations gets a successful response; validate treats null as stations not yet
     * loaded.
     */
    private Spinner stationSpinner;
    /**
     * Station entries in server order, shared by the spinner adapter and getIndex.
     */
    private List<SpinnerData> stations;
    /**
     * Shared apply data: cacheData writes its "information" key and resumeData checks for it.
     */
    private JSONObject applicationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘弹出时平移窗口内容
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_exitandentry_applyforinformation);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.applyforinformation));
        applicationData = SmartTsApplication.getApplyData();
        //加载受理点数据
        initStations();
        applyForInfomation = (Button) findViewById(R.id.applyForInfomation);
        applyForInfomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据数据验证结果来决定是否执行跳转
                if (validate()) {
                    cacheData();
                    Intent intent = new Intent(ApplyForInformationActivity.this, ApplyForTypeActivity.class);
                    startActivity(intent);
                }
            }
        });
        downloadLetters= (TextView) findViewById(R.id.download_letters);
        downloadLetters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        checkAgree = (CheckBox)findViewById(R.id.check_agree);
        // Ticking or unticking the agreement switches the submit button's background and its
        // enabled state together.
        checkAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //改变背景，使按钮可用
                    applyForInfomation.setBackgroundResource(R.drawable.selector_exitandentry_button);
                    applyForInfomation.setEnabled(true);
                } else {
                    applyForInfomation.setBackgroundResource(R.drawable.shape_button_gray);
                    applyForInfomation.setEnabled(false);
                }
            }
        });
        userName = (EditText)findViewById(R.id.userName);

        identityNumber = (EditText)findViewById(R.id.identityNumber);
        identityNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Upper-cases a lowercase x and moves the cursor to the end. The setText call
                // re-enters this watcher, but the second pass finds no lowercase x, so the
                // recursion stops there.
                if(identityNumber.getText().toString().contains("x")){
                    identityNumber.setText(identityNumber.getText().toString().toUpperCase());
                    identityNumber.setSelection(identityNumber.getText().length());
                }
            }
        });
        telephoneNumber = (EditText)findViewById(R.id.telephoneNumber);
        emergencyPeople = (EditText)findViewById(R.id.emergencyPeople);
        emergencyTelephone = (EditText)findViewById(R.id.emergencyTelephone);
    }

    /**
     * 缓存数据（申请人姓名、身份证号、联系电话、紧急联系人、紧急联系人电话）
     */
    private void cacheData() {
        try {
            // The previous information object is replaced as a whole rather than merged.
            if (applicationData.has("information")) {
                applicationData.remove("information");
            }
            JSONObject information = new JSONObject();
            // Stores the station key rather than its label; this method is called only after
            // validate has confirmed the spinner exists. Names are trimmed, while the ID and phone
            // numbers are stored as entered.
            information.put("Station", ((SpinnerData) stationSpinner.getSelectedItem()).getKey());
            information.put("Name", userName.getText().toString().trim());
            information.put("IdNumber", identityNumber.getText().toString());
            information.put("ContactPhone", telephoneNumber.getText().toString());
            information.put("UrgentName", emergencyPeople.getText().toString().trim());
            information.put("UrgentPhone", emergencyTelephone.getText().toString());
            applicationData.put("information", information);
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * 初始化受理点数据
     */
    private void initStations() {
        // The list is created before the request so the adapter and getIndex use this one
        // instance, which the response handler fills asynchronously.
        stations = new ArrayList<>();
        Client.getInstance().get(ApplyForInformationActivity.this, getString(R.string.i_getdictionary_result), null,
                new ProgressJsonHttpResponseHandler(ApplyForInformationActivity.this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Only a response whose success flag is true is parsed. It must carry
                            // Data.stations as an array of objects with Id and Name, each turned
                            // into a SpinnerData in order. A missing field throws and is only
                            // logged, so the spinner stays null.
                            if (response.has("success") && response.getBoolean("success")) {
                                JSONArray stationsObj = response.getJSONObject("Data").getJSONArray("stations");
                                for (int i = 0; i < stationsObj.length(); i++) {
                                    JSONObject station = stationsObj.getJSONObject(i);
                                    stations.add(new SpinnerData(station.getString("Id"), station.getString("Name")));
                                }
                                stationSpinner = (Spinner) findViewById(R.id.station);
                                ArrayAdapter<SpinnerData> stationAdapter = new ArrayAdapter<>(ApplyForInformationActivity.this, android.R.layout.simple_spinner_item, stations);
                                stationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                stationSpinner.setAdapter(stationAdapter);
                                // Re-applies the cached information now that stations exist,
                                // restoring the selected station, which a resumeData call made
                                // before the stations arrived could not set.
                                resumeData();
                            } else {
                                // A failure response shows the server's msg text in a dialog.
                                CustomDialog.showDialog(ApplyForInformationActivity.this, response.getString("msg"), null);
                            }
                        } catch (Exception e) {
                            Log.e("ApplyForInformation", e.getMessage());
                        }
                    }
                });
    }
    //下载进度条
    private AlertDialog downloadDialog;
    /**
     * Percentage written by the download thread and read by the handler on message 1.
     */
    private int progress;
    //取消下载
    private boolean cancelDownload = false;
    /**
     * Every tap opens a new dialog and starts a new download thread.
     */
    private void download(){
        showDownloadDialog();
    }
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ApplyForInformationActivity.this);
        builder.setTitle(R.string.download_file);
        final LayoutInflater inflater = LayoutInflater.from(ApplyForInformationActivity.this);
        View v = inflater.inflate(R.layout.app_update_progressbar, null);
        downloadProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        downloadDialog = builder.create();
        // Cancelling the dialog only raises cancelDownload, and the thread notices it after its
        // current write. The flag is reset just below so that a previous cancellation does not
        // stop the new download.
        downloadDialog.setCancelable(true);
        // 取消对话框时停止下载
        cancelDownload = false;
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelDownload = true;
            }
        });
        downloadDialog.show();
        // Network and file work run off the UI thread, and results come back through the handler.
        new DownloadApkThread().start();
    }
    //更新下载进度及下载完成提示
    private Handler handler = new Handler() {
        // Runs on the thread that created the handler, which is the UI thread because it is built
        // with the activity. Message 1 refreshes the bar, 2 shows the success dialog and closes
        // the progress dialog, and 3 closes it and shows the network failure dialog.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    downloadProgress.setProgress(progress);
                    break;
                case 2:
                    CustomDialog.showDialog(ApplyForInformationActivity.this,"下载完毕！文件已成功下载到手机【文件管理】Download目录下，文件名为letters.docx",null);
                    downloadDialog.dismiss();
                    break;
                case 3:
                    downloadDialog.dismiss();
                    CustomDialog.showDialog(ApplyForInformationActivity.this,"下载失败，请检查网络后重试",null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Streams the file to external storage in 1 KB chunks and posts progress after every read;
     * when external storage is not mounted, nothing is downloaded and no message is sent.
     */
    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // 判断SD卡是否已挂载
                String storageState = Environment.getExternalStorageState();
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    // The target is the download folder at the external storage root, created if
                    // absent; the file name comes from getFileName, and FileOutputStream
                    // overwrites any earlier copy.
                    String SDPath = Environment.getExternalStorageDirectory() + "/";
                    String fileSavePath = SDPath + "download";
                    URL url = new URL(getDownUrl());
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    File file = new File(fileSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File downloadFile = new File(fileSavePath, getFileName());
                    FileOutputStream fos = new FileOutputStream(downloadFile);
                    int count = 0;
                    // 缓存
                    byte[] buf = new byte[1024];
                    // 写入到文件中
                    do {
                        // Progress is bytes read so far over the reported content length, e.g.
                        // 10240 of 20480 bytes gives 50. A non-positive read ends the loop with
                        // message 2, sent after that pass's message 1.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        handler.sendEmptyMessage(1);
                        if (numread <= 0) {
                            // 下载完成
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelDownload);// 取消时停止下载
                    // Reached on completion or cancellation; a cancelled download sends no
                    // message, so no dialog reports it.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * The address is a fixed base path joined with getFileName, so the downloaded name and the
     * saved name stay the same.
     */
    private String getDownUrl(){
        return "http://download.example:8011//download/crj/"+getFileName();
    }
    private String getFileName(){
        return "letters.docx";
    }

    /**
     * 验证用户填写的用户信息
     */
    private Boolean validate() {
        // Checks run in a fixed order and stop at the first failure, which shows a toast and moves
        // focus to that field. For example, a 17-character ID fails the length check before Verify
        // is consulted, while longer input goes on to Verify.isCorrectIdentity.
        Boolean validation = true;
        // A null spinner means the station request has not succeeded yet.
        if (stationSpinner == null) {
            Toast.makeText(ApplyForInformationActivity.this, "请检查网络，受理点不能为空！", Toast.LENGTH_LONG).show();
            validation = false;
        } else if (userName.getText().toString().trim().length() == 0) {
            Toast.makeText(ApplyForInformationActivity.this, "请输入申请人姓名！", Toast.LENGTH_LONG).show();
            userName.clearFocus();
            userName.requestFocus();
            validation = false;
        } else if (identityNumber.getText().length() == 0) {
            Toast.makeText(ApplyForInformationActivity.this, "请输入身份证号！", Toast.LENGTH_LONG).show();
            identityNumber.clearFocus();
            identityNumber.requestFocus();
            validation = false;
        } else if (identityNumber.getText().length() < 18) {
            Toast.makeText(ApplyForInformationActivity.this, "请输入正确的身份证号！", Toast.LENGTH_LONG).show();
            identityNumber.clearFocus();
            identityNumber.requestFocus();
            validation = false;
        } else if (!Verify.isCorrectIdentity(identityNumber.getText().toString())) {
            Toast.makeText(ApplyForInformationActivity.this, "您的身份证号输入有误！", Toast.LENGTH_LONG).show();
            identityNumber.clearFocus();
            identityNumber.requestFocus();
            validation = false;
        } else if (telephoneNumber.getText().length() == 0) {
            Toast.makeText(ApplyForInformationActivity.this, "请输入联系电话！", Toast.LENGTH_LONG).show();
            telephoneNumber.clearFocus();
            telephoneNumber.requestFocus();
            validation = false;
        } else if (!Verify.isCorrectPhone(telephoneNumber.getText().toString())) {
            Toast.makeText(ApplyForInformationActivity.this, "请输入正确的联系电话！", Toast.LENGTH_LONG).show();
            telephoneNumber.clearFocus();
            telephoneNumber.requestFocus();
            validation = false;
        } else if (emergencyPeople.getText().toString().trim().length() == 0) {
            Toast.makeText(ApplyForInformationActivity.this, "请输入紧急联系人姓名！", Toast.LENGTH_LONG).show();
            emergencyPeople.clearFocus();
            emergencyPeople.requestFocus();
            validation = false;
        } else if (emergencyTelephone.getText().length() == 0) {
            Toast.makeText(ApplyForInformationActivity.this, "请输入紧急联系人电话！", Toast.LENGTH_LONG).show();
            emergencyTelephone.clearFocus();
            emergencyTelephone.requestFocus();
            validation = false;
        } else if (!Verify.isCorrectPhone(emergencyTelephone.getText().toString())) {
            Toast.makeText(ApplyForInformationActivity.this, "请输入正确的紧急人联系电话！", Toast.LENGTH_LONG).show();
            emergencyTelephone.clearFocus();
            emergencyTelephone.requestFocus();
            validation = false;
        }
        return validation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeData();
    }

    /**
     * 恢复用户数据
     */
    private void resumeData() {
        // Called from onResume and after the stations load. Any exception is swallowed, so fields
        // set before a failure keep their values; for example, the text fields are filled even
        // when the spinner is still null.
        try {
            if (applicationData.has("information")) {
                // Values are read through SmartTsApplication.getApplyData() while the presence
                // check uses the field; all five text fields are overwritten with the cached
                // values on each call.
                JSONObject information = SmartTsApplication.getApplyData().getJSONObject("information");
                userName.setText(information.getString("Name"));
                identityNumber.setText(information.getString("IdNumber"));
                telephoneNumber.setText(information.getString("ContactPhone"));
                emergencyPeople.setText(information.getString("UrgentName"));
                emergencyTelephone.setText(information.getString("UrgentPhone"));
                // An unknown station key falls back to position 0. Until the stations have loaded
                // the spinner is null; initStations restores the station once they arrive.
                int index = getIndex(stations, information.getString("Station"));
                stationSpinner.setSelection(index, true);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 根据受理点编码获取其在列表中的位置
     */
    private int getIndex(List<SpinnerData> stations, String key) {
        // Linear search that returns the first matching position, e.g. keys A, B, C with key B
        // gives 1; keys are compared through toString().
        int index = 0;
        for (int i = 0; i < stations.size(); i++) {
            SpinnerData spinnerData = stations.get(i);
            if (spinnerData.getKey().toString().equals(key)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onBackPressed() {
        // Clears all cached apply data, not only this page's, but only when this page has saved
        // its information; finish is called directly instead of the default back handling.
        if (SmartTsApplication.getApplyData().has("information")) {
            SmartTsApplication.clearApplyData();
        }
        finish();
    }

}
