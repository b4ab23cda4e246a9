/*
 * Shows a fixed three-row menu of exit-and-entry guides and opens InstructionsItemActivity for the
 * chosen row. onCreate builds the rows with getData and binds them to the list through a
 * SimpleAdapter. Each click becomes two intent extras: a type string, which the next screen sends
 * to the server as its type query parameter, and kind "1", which gives that screen the
 * instructions title. A click is matched only by its position, so the row order in getData and the
 * switch cases must agree.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.HeadBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 出入境办事指南
 */
public class InstructionsActivityBF extends BaseActivity {

    private ListView instructionsListView;
    /**
     * Row maps built once by getData; after onCreate nothing in this class changes them, so the
     * menu stays the same for the screen's lifetime.
     */
    private List<Map<String, Object>> instructionsData;
    private SimpleAdapter instructionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_instructions);

        /** 頭部工具條 **/
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.instructions));
        /** 主顯示界面 **/
        instructionsListView = (ListView) findViewById(R.id.instructionsListView);
        instructionsData = getData();

        // Each key in the from-array fills the view at the same index in the to-array, so "label",
        // "image" and "arrows" must match the keys that getData() puts in each row.
        instructionsAdapter = new SimpleAdapter(this, instructionsData, R.layout.activity_exitandentry_news_list, new String[] { "label", "image", "arrows" }, new int[] { R.id.news_label,
                R.id.news_img, R.id.list_arrows });
        instructionsListView.setAdapter(instructionsAdapter);

        instructionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InstructionsActivityBF.this, InstructionsItemActivity.class);

                // Position 0 is the list's header row, so the rows built in getData() start at 1:
                // 0 is the ordinary passport guide, 1 Hong Kong and Macau, 2 Taiwan. If you
                // reorder rows there, reorder these cases too. Any other position starts nothing.
                switch (position - 1) {
                    case 0:
                        // InstructionsItemActivity reads this string from the "type" extra and
                        // sends it unchanged as its type query parameter, so each row's value
                        // picks which server list appears.
                        intent.putExtra("type", "cedb0c0b-67a3-1d5a-552e-7c445b150336");
                        // Any kind other than "0" gives the item screen the instructions title,
                        // which matches this screen's heading.
                        intent.putExtra("kind", "1");
                        startActivity(intent);
                        break;
                    case 1:
                        intent.putExtra("type", "3e4313ac-8d08-1547-b54e-87cb53888039");
                        intent.putExtra("kind", "1");
                        startActivity(intent);
                        break;
                    case 2:
                        intent.putExtra("type", "0be76a89-4024-84c7-8926-bd487119a2d0");
                        intent.putExtra("kind", "1");
                        startActivity(intent);
                        break;

                }

            }
        });

    }

    /**
     * Builds one map per guide row holding the label text, an icon resource id and the shared
     * right-arrow id. A fresh HashMap is made for each row so the rows share no entries, and the
     * rows are added in the order the click switch expects.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("label", "普通护照办理须知");
        map.put("image", R.mipmap.exitandentry_instruction_common);
        map.put("arrows",R.mipmap.arrow_right);
        list.add(map);

        map = new HashMap<String, Object>();

        map.put("label", "往来港澳办理须知");
        map.put("image", R.mipmap.exitandentry_instruction_hk);
        map.put("arrows",R.mipmap.arrow_right);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("label", "往来台湾办理须知");
        map.put("image", R.mipmap.exitandentry_instruction_taiwan);
        map.put("arrows",R.mipmap.arrow_right);
        list.add(map);

        return list;
    }

}
