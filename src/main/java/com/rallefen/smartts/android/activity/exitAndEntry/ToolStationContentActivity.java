/*
 * Shows one station's address, telephone text and picture, all taken from the address, tel and img
 * extras set by ToolStationActivity. The img resource id becomes the background of a LinearLayout.
 * It is also passed to BitmapScaler.calculateImage, and the result is kept in the bitmap field.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.util.BitmapScaler;

public class ToolStationContentActivity extends BaseActivity {
	// 声明显示站点图片的LinearLayout的引用
	private LinearLayout addressImg;
	// 声明TextView的引用
	private TextView addressTextView;
	private TextView telTextView;
	private Bitmap bitmap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载自定义布局
		setContentView(R.layout.activity_exitandentry_toolstation_content);
		HeadBar headBar = new HeadBar(this, false,R.color.actionbar_exitandentry_bg);
		headBar.setTitle(getResources().getString(R.string.tools_station));
		Intent intent = getIntent();
		String address = intent.getStringExtra("address");
		String tel = intent.getStringExtra("tel");
		// If no img extra is present, this is 0, and setBackgroundResource with 0 clears the
		// layout's background.
		int img = intent.getIntExtra("img", 0);
		addressTextView = (TextView) findViewById(R.id.station_AddressText);
		telTextView = (TextView) findViewById(R.id.station_TelText);
		// 获得显示下面图片的LinearLayout的引用
		addressImg = (LinearLayout) findViewById(R.id.station_AddressImg);
		// 设置显示下面图片的LinearLayout背景为指定资源图片
		addressImg.setBackgroundResource(img);
		// 设置显示地址和电话的文本
		addressTextView.setText(address);
		telTextView.setText(tel);
		// 由资源图片计算得到Bitmap
		bitmap = BitmapScaler.calculateImage(this, img);
	}
}
