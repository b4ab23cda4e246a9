/*
 * Holds process-wide state: the application Context captured at startup and one JSON object that
 * the multi-step application pages fill through put and read through getApplyData.
 */
package com.rallefen.smartts.android.activity;

import android.app.Application;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 应用程序类：保存全局Context和申请表单的共享数据
 */
public class SmartTsApplication extends Application {

    private static Context context;
    //办证申请各步骤填写的数据
    private static JSONObject applyData = new JSONObject();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getContext returns null if called before the Application has been
        // created.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the live object, so writes made by callers go straight into the shared data.
     */
    public static JSONObject getApplyData() {
        return applyData;
    }

    public static void put(String key, Object value) throws JSONException {
        applyData.put(key, value);
    }

    /**
     * 清空申请数据（各页面持有同一对象，所以原地清空）
     */
    public static void clearApplyData() {
        Iterator<String> keys = applyData.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
    }
}
