/*
 * Shows a fixed layout under a HeadBar title bar in the exit-and-entry color, with its title read
 * from a string resource; it reads no Intent data and handles no events.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.os.Bundle;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.HeadBar;

public class ProcessDetailedActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exitandentry_processdetailed);
		HeadBar headBarLayout = new HeadBar(this, false,R.color.actionbar_exitandentry_bg);
		headBarLayout.setTitle(getResources().getString(R.string.exitandentry_process_detailed));
	}
}
