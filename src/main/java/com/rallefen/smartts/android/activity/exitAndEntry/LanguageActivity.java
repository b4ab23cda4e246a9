/*
 * Shows a header image and a fixed list of foreign-language reading topics, each opening a bundled
 * HTML page in LanguageContentActivity. onCreate wires the image to one page, builds the five rows
 * with getData and binds their label and arrow through a SimpleAdapter. It then maps each row
 * click by position to one asset page, passed in the "html" extra. Nothing but the position links
 * a row to its page, so the rows and the switch must stay in the same order.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
 * 外语点读
 */
public class LanguageActivity extends BaseActivity {

    private ListView languageListView;
    private List<Map<String, Object>> languageData;
    private SimpleAdapter languageAdapter;
    /**
     * Image above the list; it opens the one page that has no row in the list.
     */
    private ImageView languageImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_language);

        /** 頭部工具條 **/
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.tools_language));

        languageImage = (ImageView) findViewById(R.id.languageImage);
        languageImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LanguageActivity.this, LanguageContentActivity.class);
                intent.putExtra("html", "file:///android_asset/language/03.html");
                startActivity(intent);
            }
        });

        languageListView = (ListView) findViewById(R.id.languageListView);
        languageData = getData();
        // Only the "label" and "arrows" keys are bound, to personal_label and list_arrows in the
        // shared list layout; no other key in a row map is displayed.
        languageAdapter = new SimpleAdapter(this, languageData, R.layout.activity_personal_list, new String[] { "label", "arrows" }, new int[] {
                R.id.personal_label, R.id.list_arrows });

        languageListView.setAdapter(languageAdapter);

        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A position outside 0 to 4 matches no case, so the intent is built but never
                // started.
                Intent intent = new Intent(LanguageActivity.this, LanguageContentActivity.class);
                // Positions follow the row order in getData(): 0 → 01.html, 1 → 02.html, 2 →
                // 04.html, 3 → 05.html, 4 → 06.html. 03.html belongs to the header image. If you
                // reorder rows in getData(), reorder these cases too.
                switch (position) {
                    case 0:
                        intent.putExtra("html", "file:///android_asset/language/01.html");
                        startActivity(intent);
                        break;
                    case 1:
                        intent.putExtra("html", "file:///android_asset/language/02.html");
                        startActivity(intent);
                        break;
                    case 2:
                        intent.putExtra("html", "file:///android_asset/language/04.html");
                        startActivity(intent);
                        break;
                    case 3:
                        intent.putExtra("html", "file:///android_asset/language/05.html");
                        startActivity(intent);
                        break;
                    case 4:
                        intent.putExtra("html", "file:///android_asset/language/06.html");
                        startActivity(intent);
                        break;
                }

            }
        });
    }

    /**
     * Builds the five rows in display order, each a new HashMap with its label text and the
     * right-arrow resource id; the click switch in onCreate depends on this order.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("label", "护照基本项注解及勤务英语");
        map.put("arrows", R.mipmap.arrow_right);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("label", "秒懂泰语韩语200句助你自由行");
        map.put("arrows", R.mipmap.arrow_right);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("label", "每日一句警务英语之出入境管理");
        map.put("arrows", R.mipmap.arrow_right);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("label", "世界各国概况、国旗及国籍代码");
        map.put("image", R.mipmap.exitandentry_instruction_hk);
        map.put("arrows", R.mipmap.arrow_right);
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("label", "各国出入境卡中文填写指引汇总");
        map.put("arrows", R.mipmap.arrow_right);
        list.add(map);

        return list;
    }

}
