/*
 * Keeps a shared registry of live pages: each subclass registers itself once created and
 * unregisters just before the platform teardown runs in onDestroy.
 */
package com.rallefen.smartts.android.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有页面的基类：创建时加入ActivityCollector，销毁时移除
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
