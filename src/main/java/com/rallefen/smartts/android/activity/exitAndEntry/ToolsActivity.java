/*
 * Shows a menu of four exit-and-entry tools and opens the screen for the row tapped. getData
 * builds the row maps from string resources and icons, and SimpleAdapter binds them into the
 * shared news-list row layout. The click listener maps each position to one activity class. Rows
 * and switch cases are tied only by their order.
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

public class ToolsActivity extends BaseActivity {

	// ListView和SimpleAdapter的声明
	private ListView toolsListView;
	/**
	 * Its from keys must match the keys put into every map in getData; a key spelled differently
	 * in the two places would leave that view without data.
	 */
	private SimpleAdapter toolsAdapter;
	// 用于ListView的一个List的data
	private List<Map<String, Object>> toolsData;

	/**
	 * Follows the same order as the station list screen: layout, title bar, row data, adapter,
	 * then the click listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载自定义布局
		setContentView(R.layout.activity_exitandentry_tools);
		HeadBar headBar = new HeadBar(this, false,R.color.actionbar_exitandentry_bg);
		 headBar.setTitle(getResources().getString(R.string.exitandentry_tools));
		// 声明ListView的引用并获取对象
		 toolsListView = (ListView) findViewById(R.id.toolsListView);
		// 为ListView准备数据
		 toolsData = getData();
		// 为ListView准备适配器
		 toolsAdapter = new SimpleAdapter(this,
				 toolsData, R.layout.activity_exitandentry_news_list, new String[] {
						"label", "image", "arrows" }, new int[] { R.id.news_label,
						R.id.news_img, R.id.list_arrows  });
		// 为ListView设置适配器
		 toolsListView.setAdapter(toolsAdapter);
		// listView点击监听
		 toolsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击后打开对应的工具页面
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes the rows from getData: 0 opens ExchangeActivity, 1
					// WeatherActivity, 2 LanguageActivity and 3 ToolStationActivity. Rows and
					// cases must stay in the same order, and any other position does nothing.
					switch (position) {
					// Position 0 is the row labeled by news_content_five in getData.
					case 0:
						Intent intentExchange = new Intent(ToolsActivity.this,ExchangeActivity.class);
						startActivity(intentExchange);
						break;
					// Position 1 is the row labeled by news_content_six.
					case 1:
						Intent intentWeather = new Intent(ToolsActivity.this,WeatherActivity.class);
						startActivity(intentWeather);
						break;
					case 2:
						Intent intent = new Intent(ToolsActivity.this,LanguageActivity.class);
						startActivity(intent);
						break;
					// Position 3 opens the station list, whose rows in turn open
					// ToolStationContentActivity with the details of one station.
					case 3:
						Intent intentStation = new Intent(ToolsActivity.this,ToolStationActivity.class);
						startActivity(intentStation);
						break;
					default:
						break;
					}
				}
			});
	}

	// ListView中要显示的数据
	private List<Map<String, Object>> getData() {
		// Builds the four rows in the order the click switch expects. Labels are read from string
		// resources at call time, which works here because it is called from onCreate after the
		// activity is set up.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("label", getResources().getString(R.string.news_content_five));
		map.put("image", R.mipmap.exitandentry_news_five);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label", getResources().getString(R.string.news_content_six));
		map.put("image", R.mipmap.exitandentry_news_six);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("label", getResources().getString(R.string.tools_language));
		map.put("image", R.mipmap.exitandentry_toollanguage);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label",getResources().getString(R.string.tools_station));
		map.put("image", R.mipmap.exitandentry_station);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);
		// Returns exactly four rows, covering cases 0 to 3.
		return list;
	}
}
