/*
 * Lists eleven exit-and-entry reception offices and opens a detail screen for the one tapped.
 * getData builds one map per row, and SimpleAdapter binds each map into the shared news-list row
 * layout. The click listener turns the row position into fixed address text, telephone text and an
 * image resource. It passes these as Intent extras to ToolStationContentActivity, which reads the
 * same keys. The position is the only link between a row and its station, so getData and the
 * switch must keep the same order.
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

public class ToolStationActivity extends BaseActivity {

	// ListView和SimpleAdapter的声明
	private ListView toolStationListView;
	/**
	 * Binds each row map by matching index of the from and to arrays: label goes to news_label,
	 * and the Integer resource ids under image and arrows go to news_img and list_arrows, which
	 * SimpleAdapter shows as image resources.
	 */
	private SimpleAdapter toolStationAdapter;
	// 用于ListView的一个List的data
	private List<Map<String, Object>> toolStationData;

	/**
	 * Builds the screen in one pass: layout, title bar, row data, adapter, then the click
	 * listener. The rows are rebuilt from getData on every creation, so nothing depends on saved
	 * state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载自定义布局
		setContentView(R.layout.activity_exitandentry_toolstation);
		// The title bar uses the shared exit-and-entry color and the tools_station string, the
		// same title that ToolStationContentActivity sets on its own bar.
		HeadBar headBar = new HeadBar(this, false,R.color.actionbar_exitandentry_bg);
		 headBar.setTitle(getResources().getString(R.string.tools_station));
		// 声明ListView的引用并获取对象
		 toolStationListView = (ListView) findViewById(R.id.toolStationListView);
		// 为ListView准备数据
		 toolStationData = getData();
		// 为ListView准备适配器
		 toolStationAdapter = new SimpleAdapter(this,
				 toolStationData, R.layout.activity_exitandentry_news_list, new String[] {
						"label", "image", "arrows" }, new int[] { R.id.news_label,
						R.id.news_img, R.id.list_arrows  });
		// 为ListView设置适配器
		 toolStationListView.setAdapter(toolStationAdapter);
		// listView点击监听
		 toolStationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击后打开对应站点的详情页
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A new Intent is built on every tap, but only cases 0 to 10 fill it and start
					// it. The address and tel extras hold display-ready text that already carries
					// its label prefix, because the detail screen sets them on its TextViews as
					// they are.
					Intent intent = new Intent(ToolStationActivity.this,ToolStationContentActivity.class);
					// The position is the row index in the list from getData, so case 0 is the
					// first map added there and case 10 is the eleventh. Reordering or adding rows
					// needs matching cases here.
					switch (position) {
					// Every case passes the same three keys. The detail screen reads address and
					// tel as strings and img as an int with a default of 0, so a case that left
					// out img would pass a 0 resource id.
					case 0:
						intent.putExtra("address", "地址：示例市示例路1号");
						intent.putExtra("tel", "电话：0000-0000001");
						intent.putExtra("img", R.mipmap.exitandentry_station_a);
						startActivity(intent);
						break;
					// Example: tapping the second row gives position 1, which sends the second
					// address and telephone text together with station image b.
					case 1:
						intent.putExtra("address", "地址：示例市示例路2号");
						intent.putExtra("tel", "电话：0000-0000002");
						intent.putExtra("img", R.mipmap.exitandentry_station_b);
						startActivity(intent);
						break;
					case 2:
						intent.putExtra("address", "地址：示例市示例路3号");
						intent.putExtra("tel", "电话：0000-0000003");
						intent.putExtra("img", R.mipmap.exitandentry_station_c);
						startActivity(intent);
						break;
					case 3:
						intent.putExtra("address", "地址：示例市示例路4号");
						intent.putExtra("tel", "电话：0000-0000004");
						intent.putExtra("img", R.mipmap.exitandentry_station_d);
						startActivity(intent);
						break;
					case 4:
						intent.putExtra("address", "地址：示例市示例路5号");
						intent.putExtra("tel", "电话：0000-0000005");
						intent.putExtra("img", R.mipmap.exitandentry_station_e);
						startActivity(intent);
						break;
					case 5:
						intent.putExtra("address", "地址：示例市示例路6号");
						intent.putExtra("tel", "电话：0000-0000006");
						intent.putExtra("img", R.mipmap.exitandentry_station_f);
						startActivity(intent);
						break;
					case 6:
						intent.putExtra("address", "地址：示例市示例路7号");
						intent.putExtra("tel", "电话：0000-0000007");
						intent.putExtra("img", R.mipmap.exitandentry_station_g);
						startActivity(intent);
						break;
					case 7:
						intent.putExtra("address", "地址：示例市示例路8号");
						intent.putExtra("tel", "电话：0000-0000008");
						intent.putExtra("img", R.mipmap.exitandentry_station_h);
						startActivity(intent);
						break;
					case 8:
						intent.putExtra("address", "地址：示例市示例路9号");
						intent.putExtra("tel", "电话：0000-0000009");
						intent.putExtra("img", R.mipmap.exitandentry_station_i);
						startActivity(intent);
						break;
					case 9:
						intent.putExtra("address", "地址：示例市示例路10号");
						intent.putExtra("tel", "电话：0000-0000010");
						intent.putExtra("img", R.mipmap.exitandentry_station_j);
						startActivity(intent);
						break;
					// Position 10 is the eleventh and last row built in getData, so every row that
					// getData currently returns has its own case.
					case 10:
						intent.putExtra("address", "地址：示例市示例路11号");
						intent.putExtra("tel", "电话：0000-0000011");
						intent.putExtra("img", R.mipmap.exitandentry_station_z);
						startActivity(intent);
						break;
					// Any position above 10 starts nothing, so a row added to getData without its
					// own case does nothing when tapped.
					default:
						break;
					}
				}
			});
	}

	// ListView中要显示的数据
	private List<Map<String, Object>> getData() {
		// Builds the rows in display order. Each map has the same image and arrow resource ids and
		// differs only in label, so the list position is the only thing that tells one station
		// from another.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

		// Each row needs its own HashMap. If one map were reused, every list entry would point at
		// the same object, and every row would show the last label.
		map = new HashMap<String, Object>();
		map.put("label","唐山市公安局出入境接待大厅");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","唐山市公安局丰润区分局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","曹妃甸公安局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","遵化市公安局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","滦县公安局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","迁西县公安局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","玉田县公安局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","滦南县公安局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","迁安市公安局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","乐亭县公安局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("label","丰南区公安局出入境接待室");
		map.put("image", R.mipmap.exitandentry_business);
		map.put("arrows", R.mipmap.arrow_right);
		list.add(map);
		// Returns 11 rows, which match cases 0 to 10 of the click switch.
		return list;
	}
	
}
