/*
 * Lets the user pick one or more travel-document types (ordinary passport, Hong Kong/Macao pass,
 * Taiwan pass) by toggling three tiles, then opens the next screen for the first chosen type. Each
 * tile's selection state lives in a TextView holding "1" or "0", and the tile click handlers, the
 * confirm button and cacheType all read it. On start, initEditData re-selects tiles whose markers
 * are present in the apply data. On confirm, cacheType stores one marker object per selected tile
 * plus the joined SelectType string through SmartTsApplication, and only then does navigation
 * happen.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.SmartTsApplication;
import com.rallefen.smartts.android.custom.HeadBar;

import org.json.JSONObject;

/**
 * Selection state is kept only in the text of commonText, hkText and taiWanText ("1" selected, "0"
 * not) and is mirrored by the background of the matching layout; every select and disSelect helper
 * updates both together.
 */
public class ApplicationSelectTypeActivity extends BaseActivity {
    private LinearLayout commonLayout;
    private LinearLayout hkAndMacaoLayout;
    private LinearLayout taiWanLayout;
    private TextView commonText;
    private TextView hkText;
    private TextView taiWanText;
    private Button applicationSelectType;
    /**
     * Apply data taken from SmartTsApplication once in onCreate; initEditData reads and removes
     * type markers from it.
     */
    private JSONObject applicationData;
    /**
     * Comma-joined codes of the selected types, rebuilt on each confirm click: 0 ordinary
     * passport, 1 Hong Kong/Macao, 2 Taiwan.
     */
    private String selectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_application_selecttype);
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.application_title));
        applicationData = SmartTsApplication.getApplyData();
        commonText = (TextView) findViewById(R.id.commonText);
        hkText = (TextView) findViewById(R.id.hkText);
        taiWanText = (TextView) findViewById(R.id.taiWanText);
        commonLayout = (LinearLayout) findViewById(R.id.common);
        commonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: a tile whose text reads "1" is deselected, and any other text makes it
                // selected.
                if (commonText.getText().toString().equals("1")) {
                    disSelectCommon();
                } else
                    selectCommon();
            }
        });
        hkAndMacaoLayout = (LinearLayout) findViewById(R.id.hkAndMacao);
        hkAndMacaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hkText.getText().toString().equals("1")) {
                    disSelectHk();
                } else
                    selectHK();
            }
        });
        taiWanLayout = (LinearLayout) findViewById(R.id.taiWan);
        taiWanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taiWanText.getText().toString().equals("1")) {
                    disSelectTaiwan();
                } else
                    selectTaiwan();
            }
        });
        applicationSelectType = (Button) findViewById(R.id.applicationSelectType);
        applicationSelectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes are appended in fixed order and only the ordinary passport code has no
                // leading comma, so ordinary plus Taiwan gives "0,2", Hong Kong plus Taiwan alone
                // gives ",1,2", and nothing selected gives an empty string.
                selectType = "";
                if (commonText.getText().equals("1")) {
                    selectType = "0";
                }
                if (hkText.getText().equals("1")) {
                    selectType += ",1";
                }
                if (taiWanText.getText().equals("1")) {
                    selectType += ",2";
                }
                // Cached before navigation so the choice is stored before the next screen opens;
                // this also runs when nothing is selected, storing an empty SelectType.
                cacheType();
                // Only the first selected type, in the order ordinary, Hong Kong/Macao, Taiwan,
                // decides which activity opens, while the full selection travels along as the
                // selectType extra; with no tile selected the click opens nothing.
                if (commonText.getText().equals("1")) {
                    Intent intent = new Intent(ApplicationSelectTypeActivity.this, ApplicationPassPortActivity.class);
                    intent.putExtra("selectType", selectType);
                    startActivity(intent);
                } else if (hkText.getText().equals("1")) {
                    Intent intent = new Intent(ApplicationSelectTypeActivity.this, ApplicationPassPortHKActivity.class);
                    intent.putExtra("selectType", selectType);
                    startActivity(intent);
                } else if (taiWanText.getText().equals("1")) {
                    Intent intent = new Intent(ApplicationSelectTypeActivity.this, ApplicationPassPortTWActivity.class);
                    intent.putExtra("selectType", selectType);
                    startActivity(intent);
                }
            }
        });
        // Runs last because it calls the select helpers, which need the tiles and texts bound
        // above.
        initEditData();
    }

    /**
     * 初始化数据
     */
    private void initEditData() {
        // For each type marker found in the apply data, the tile is forced into the selected state
        // and the marker is removed; any exception is swallowed, so tiles after the failing step
        // stay as they were.
        try {
            //是否包含普通护照,港澳通行证,台湾通行证并清除数据
            if (applicationData.has("CommonKind")) {
                // Deselecting then selecting leaves the tile selected whatever its prior state.
                disSelectCommon();
                selectCommon();
                applicationData.remove("CommonKind");
            }
            if (applicationData.has("Indentation")) {
                disSelectHk();
                selectHK();
                applicationData.remove("Indentation");
            }
            if (applicationData.has("TaiwanKind")) {
                disSelectTaiwan();
                selectTaiwan();
                applicationData.remove("TaiwanKind");
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * 缓存选择的申请类型
     */
    private void cacheType() {
        try {
            String[] selects = selectType.split(",");
            //普通护照
            if (commonText.getText().equals("1")) {
                // Each selected type is stored under its own key as an object with a type-specific
                // boolean flag and a display label; a deselected type writes nothing here.
                JSONObject typeObj = new JSONObject();
                typeObj.put("Kind", true);
                typeObj.put("Text", "普通护照");
                SmartTsApplication.put("CommonKind", typeObj);
            }
            //港澳通行证
            if (hkText.getText().equals("1")) {
                JSONObject typeObj = new JSONObject();
                typeObj.put("Indentation", true);
                typeObj.put("Text", "往来港澳通行证");
                SmartTsApplication.put("Indentation", typeObj);
            }
            //台湾通行证
            if (taiWanText.getText().equals("1")) {
                JSONObject typeObj = new JSONObject();
                typeObj.put("KindTaiwan", true);
                typeObj.put("Text", "往来台湾通行证");
                SmartTsApplication.put("TaiwanKind", typeObj);
            }
            // The joined code string is stored next to the per-type objects, e.g. "0,1" when
            // ordinary and Hong Kong/Macao are chosen.
            SmartTsApplication.put("SelectType", selectType);
        } catch (Exception ex) {
            ex.toString();
        }
    }


    /**
     * 选择普通护照
     */
    private void selectCommon() {
        // Selected tiles use the mipmap image background, and deselected tiles use the normal
        // shape drawable.
        commonLayout.setBackgroundResource(R.mipmap.exitandentry_selecttype);
        commonText.setText("1");
    }

    /**
     * 取消选择普通护照
     */
    private void disSelectCommon() {
        commonLayout.setBackgroundResource(R.drawable.shape_selecttype_button_normal);
        commonText.setText("0");
    }

    /**
     * 选择港澳通行证
     */
    private void selectHK() {
        hkAndMacaoLayout.setBackgroundResource(R.mipmap.exitandentry_selecttype);
        hkText.setText("1");
    }

    /**
     * 取消选择港澳通行证
     */
    private void disSelectHk() {
        hkAndMacaoLayout.setBackgroundResource(R.drawable.shape_selecttype_button_normal);
        hkText.setText("0");
    }

    /**
     * 选择台湾通行证
     */
    private void selectTaiwan() {
        taiWanLayout.setBackgroundResource(R.mipmap.exitandentry_selecttype);
        taiWanText.setText("1");
    }

    /**
     * 取消选择台湾通行证
     */
    private void disSelectTaiwan() {
        taiWanLayout.setBackgroundResource(R.drawable.shape_selecttype_button_normal);
        taiWanText.setText("0");
    }
}
