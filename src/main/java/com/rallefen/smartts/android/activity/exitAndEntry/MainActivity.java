/*
 * Builds the exit-entry and residence home screen: six tiles inside the modules container each
 * open a screen on click, and each also has a touch listener. All six touch listeners share the
 * single currentId field, so only one tile's press is tracked at a time. A touch on a second tile
 * while another is held is consumed and never reaches that tile's click listener. The online
 * booking tile checks the per-account preferences in user and sends a signed-out user to
 * LoginActivity. onResume reloads user so that a login made meanwhile is seen by the next click.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.custom.StatusBar;
import com.rallefen.smartts.android.util.UIUtil;

/**
 *
 * Description 出入境和居留MainActivity
 */
public class MainActivity extends BaseActivity {
	private LinearLayout exitandentryLayout;
	private LinearLayout news,culture;
	private LinearLayout instructions;
	private LinearLayout process;
	private LinearLayout bookOnline,tools;
	private LinearLayout modules;
	/**
	 * Preferences file named after the account stored under "account" in the CurrentUser file; an
	 * empty or missing "account" entry inside it is what the booking tile treats as signed out.
	 */
	private SharedPreferences user;
	/**
	 * Id of the tile whose press is in progress, or 0 when none; shared by every tile's touch
	 * listener, it works as a lock across all of them.
	 */
	private int currentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exitandentry_main);

		// 获取当前用户preferences
		SharedPreferences setinfo = this.getSharedPreferences(
				"CurrentUser", MODE_PRIVATE);
		// The CurrentUser file holds the active account name, which then names the per-user
		// preferences file read into user.
		String account = setinfo.getString("account", null);
		user = this.getSharedPreferences(account, MODE_PRIVATE);
		// Container of all tiles; UIUtil.preventMultiClick and UIUtil.resume in the touch
		// listeners act on it as a whole.
		modules = (LinearLayout)this.findViewById(R.id.modules);
		StatusBar.setDefaultStatusBar(this, true, R.color.actionbar_exitandentry_bg);
		exitandentryLayout = (LinearLayout) this.findViewById(R.id.exitandentry_layout);
		exitandentryLayout.setAlpha(Float.parseFloat("0.5"));
		
		//跳转到出入境和居留办事大厅
		tools = (LinearLayout) this.findViewById(R.id.tools);
		tools.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this,
						ToolsActivity.class);
				startActivity(intent);
			}
		});
		// Returning false lets the event go on to the click listener, while returning true
		// swallows it. Example: a finger down on tools sets currentId to the tools id. A second
		// finger on news then sees currentId that is neither 0 nor its own id, so news returns
		// true and does nothing until tools sees UP or CANCEL and resets currentId to 0.
		tools.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				if(currentId == 0 || currentId == id){
					// Only ACTION_DOWN, ACTION_CANCEL and ACTION_UP change the lock. MOVE and every
					// other action pass through without touching currentId.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						currentId = id;
						// Paired with UIUtil.resume(modules) on ACTION_UP or ACTION_CANCEL; both act on the whole
						// modules container, not only this tile.
						UIUtil.preventMultiClick(modules, v);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						currentId = 0;
						UIUtil.resume(modules);
					}
					return false;
				} else {
		        	return true;
		        }
			}
		});
		//跳转到出入境和居留资讯
		news = (LinearLayout)this.findViewById(R.id.news);
		news.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentNews = new Intent(MainActivity.this,NewsActivity.class);
				// The type extra is passed unchanged to NewsActivity, which sends it as the type
				// parameter of its list request.
				intentNews.putExtra("type", "32345038-d5df-3c51-4ba5-af7df0f22ab1");
				startActivity(intentNews);
			}
		});
		// Same lock as the tools tile: this press is tracked only when currentId is 0 or already
		// this tile's id.
		news.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				if(currentId == 0 || currentId == id){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						currentId = id;
						UIUtil.preventMultiClick(modules, v);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						currentId = 0;
						UIUtil.resume(modules);
					}
					return false;
				} else {
		        	return true;
		        }
			}
		});
		culture = (LinearLayout)this.findViewById(R.id.culture);
		culture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentNews = new Intent(MainActivity.this,CultureActivity.class);
				startActivity(intentNews);
			}
		});
		culture.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				if(currentId == 0 || currentId == id){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						currentId = id;
						UIUtil.preventMultiClick(modules, v);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						currentId = 0;
						UIUtil.resume(modules);
					}
					return false;
				} else {
		        	return true;
		        }
			}
		});
		//跳转到法律法规
		instructions = (LinearLayout)this.findViewById(R.id.instructions);
		instructions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentInstructions = new Intent(MainActivity.this,InstructionsActivity.class);
				startActivity(intentInstructions);
			}
		});
		instructions.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				if(currentId == 0 || currentId == id){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						currentId = id;
						UIUtil.preventMultiClick(modules, v);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						currentId = 0;
						UIUtil.resume(modules);
					}
					return false;
				} else {
		        	return true;
		        }
			}
		});
		//跳转到业务办理流程
		process = (LinearLayout)this.findViewById(R.id.process);
		process.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentProcess = new Intent(MainActivity.this,ProcessActivity.class);
				startActivity(intentProcess);
				
			}
		});
		process.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				if(currentId == 0 || currentId == id){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						currentId = id;
						UIUtil.preventMultiClick(modules, v);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						currentId = 0;
						UIUtil.resume(modules);
					}
					return false;
				} else {
		        	return true;
		        }
			}
		});
		//跳转到网上预约
		bookOnline = (LinearLayout)this.findViewById(R.id.bookOnline);
		bookOnline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent exitAndEntry = new Intent(MainActivity.this,
						ApplyForInformationActivity.class);
				// An empty or missing account counts as signed out. In that case the intent is
				// retargeted to LoginActivity, and ApplyForInformationActivity is recorded in
				// ActivityCollector as the intended screen.
				if (user.getString("account", "").equals("")) {
					ActivityCollector.getInstance();
					ActivityCollector.setActivity(ApplyForInformationActivity.class);
					exitAndEntry.setClass(MainActivity.this,
							LoginActivity.class);
				}
				startActivity(exitAndEntry);
			}
		});
		bookOnline.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				if(currentId == 0 || currentId == id){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						currentId = id;
						UIUtil.preventMultiClick(modules, v);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						currentId = 0;
						UIUtil.resume(modules);
					}
					return false;
				} else {
		        	return true;
		        }
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录后返回时重新读取当前用户
		user = this.getSharedPreferences(getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("account", null), MODE_PRIVATE);
	}
}
