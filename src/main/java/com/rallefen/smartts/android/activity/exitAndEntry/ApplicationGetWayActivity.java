/*
 * Collects how the finished application is received: pickup at the office, or delivery by mail
 * with address, postal code, recipient and phone. Two clickable panels switch the choice, and each
 * rewrites the panel backgrounds, the icons, the form's visibility and a flag kept as the text of
 * topoliceText: "1" for pickup, "0" for mail. The submit button maps that flag to one of the two
 * ids in receiveTypes. It then runs validate on the mail fields and has cacheReceiveType write the
 * result under ReceiveType in the shared apply data from SmartTsApplication before
 * ApplicationPreviewActivity opens. Pickup is the state on entry.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.model.ReceiveType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApplicationGetWayActivity extends BaseActivity {
    /**
     * Id-to-name table for the two receive modes; validate and cacheReceiveType branch on the name
     * that getSendTypeValue returns from it, so these name strings must equal the ones compared
     * there.
     */
    private List<ReceiveType> receiveTypes;
    private EditText sendAddress, sendPost, sendPerSon, sendPhone;
    /**
     * Id of the chosen mode, set only in the submit handler right before validate and
     * cacheReceiveType read it.
     */
    private String sendType;
    private LinearLayout topoliceFormLinearLayout;
    private ImageView topoliceImageView, mailImageView;
    /**
     * Its text doubles as the selection flag that the submit handler reads, so any code that
     * switches modes must set it as well as the visuals.
     */
    private TextView topoliceText;
    private LinearLayout topoliceLinearLayout, mailLinearLayout;
    private Button getwayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_application_getway);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.application_getway_title));
        sendAddress = (EditText) findViewById(R.id.sendAddress);
        sendPost = (EditText) findViewById(R.id.sendPost);
        sendPerSon = (EditText) findViewById(R.id.sendPerSon);
        sendPhone = (EditText) findViewById(R.id.sendPhone);
        // Both ids must be the exact strings the submit handler assigns to sendType; otherwise
        // getSendTypeValue returns "" and neither the mail checks nor the SendMessage block runs.
        receiveTypes = new ArrayList<ReceiveType>();
        receiveTypes.add(new ReceiveType("10399031-a5f1-a1a7-4d69-2597862e461b", "前往出入境管理部门领取"));
        receiveTypes.add(new ReceiveType("a684b801-843d-b2d5-39e7-3c750834cefa", "邮寄送达"));

        topoliceLinearLayout = (LinearLayout) findViewById(R.id.exitandentry_application_topolice);
        mailLinearLayout = (LinearLayout) findViewById(R.id.exitandentry_application_mail);
        topoliceFormLinearLayout = (LinearLayout) findViewById(R.id.exitandentry_application_topolice_form);
        topoliceImageView = (ImageView) findViewById(R.id.exitandentry_application_topolice_img);
        mailImageView = (ImageView) findViewById(R.id.exitandentry_application_mail_img);
        topoliceText = (TextView) findViewById(R.id.topoliceText);
        // Starts in pickup mode, so the flag is "1" and the mail form is hidden even if the user
        // submits without touching a panel.
        setTopliceLayout();
        topoliceLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTopliceLayout();
            }
        });

        mailLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mail mode mirrors setTopliceLayout: it swaps the highlight, makes the address
                // form visible and sets the flag to "0".
                mailLinearLayout.setBackgroundResource(R.mipmap.exitandentry_selectpost);
                topoliceLinearLayout.setBackgroundResource(R.drawable.shape_selecttype_button_normal);
                topoliceFormLinearLayout.setVisibility(View.VISIBLE);
                topoliceImageView.setImageResource(R.mipmap.exitandentry_application_topolice_unclick);
                mailImageView.setImageResource(R.mipmap.exitandentry_application_mail_click);
                topoliceText.setText("0");
            }
        });

        getwayButton = (Button) findViewById(R.id.getwayButton);
        getwayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "1" marks pickup at the office, otherwise delivery by mail
                if (topoliceText.getText().toString().equals("1")) {
                    sendType = "10399031-a5f1-a1a7-4d69-2597862e461b";
                } else {
                    sendType = "a684b801-843d-b2d5-39e7-3c750834cefa";
                }
                // Only mail mode can fail here; on failure the stored apply data is left unchanged
                // and the screen stays open.
                if (validate()) {
                    cacheReceiveType();
                    Intent intent = new Intent(ApplicationGetWayActivity.this, ApplicationPreviewActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Checks the mail fields in the order address, postal code, recipient, phone, and stops at the
     * first empty one with a long toast and focus moved to that field. Only emptiness is tested,
     * so a field holding just spaces passes. In pickup mode it returns true at once.
     */
    private Boolean validate() {
        if (getSendTypeValue(sendType).equals("邮寄送达")) {
            if (sendAddress.getText().length() == 0) {
                Toast.makeText(this, "请填写邮寄地址！", Toast.LENGTH_LONG).show();
                sendAddress.clearFocus();
                sendAddress.requestFocus();
                return false;
            }
            if (sendPost.getText().length() == 0) {
                Toast.makeText(this, "请填写邮编！", Toast.LENGTH_LONG).show();
                sendPost.clearFocus();
                sendPost.requestFocus();
                return false;
            }
            if (sendPerSon.getText().length() == 0) {
                Toast.makeText(this, "请填写收件人！", Toast.LENGTH_LONG).show();
                sendPerSon.clearFocus();
                sendPerSon.requestFocus();
                return false;
            }
            if (sendPhone.getText().length() == 0) {
                Toast.makeText(this, "请填写联系电话！", Toast.LENGTH_LONG).show();
                sendPhone.clearFocus();
                sendPhone.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds {Send: id, SendText: name, Text: label}, adds a nested SendMessage with the four
     * field texts only in mail mode, and replaces any earlier ReceiveType entry. A JSON error is
     * caught and ignored, and the preview opens either way.
     */
    private void cacheReceiveType() {
        JSONObject receiveType = new JSONObject();
        try {
            String sendTypeName = getSendTypeValue(sendType);
            receiveType.put("Send", sendType);
            receiveType.put("SendText", sendTypeName);
            receiveType.put("Text", "领取方式");
            if (sendTypeName.equals("邮寄送达")) {
                JSONObject sendMessage = new JSONObject();
                sendMessage.put("SendAddress", sendAddress.getText().toString());
                sendMessage.put("SendPost", sendPost.getText().toString());
                sendMessage.put("SendPerSon", sendPerSon.getText().toString());
                sendMessage.put("SendPhone", sendPhone.getText().toString());
                receiveType.put("SendMessage", sendMessage);
            }
            SmartTsApplication.getApplyData().put("ReceiveType", receiveType);
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Pickup mode: highlights the pickup panel, hides the mail form with INVISIBLE so that it
     * keeps its space in the layout, and sets the flag to "1". It runs on create and on every
     * pickup click.
     */
    private void setTopliceLayout() {
        topoliceLinearLayout.setBackgroundResource(R.mipmap.exitandentry_selectpost);
        mailLinearLayout.setBackgroundResource(R.drawable.shape_selecttype_button_normal);
        topoliceFormLinearLayout.setVisibility(View.INVISIBLE);
        topoliceImageView.setImageResource(R.mipmap.exitandentry_application_topolice_click);
        mailImageView.setImageResource(R.mipmap.exitandentry_application_mail_unclick);
        topoliceText.setText("1");
    }

    /**
     * Linear search from id to display name that returns "" when no entry matches, so the callers'
     * comparisons against the mail name are then false.
     */
    private String getSendTypeValue(String key) {
        String typeName = "";
        for (int i = 0; i < receiveTypes.size(); i++) {
            ReceiveType receiveType = receiveTypes.get(i);
            if (key.equals(receiveType.getId())) {
                typeName = receiveType.getName();
                break;
            }
        }
        return typeName;
    }
}
