/*
 * Two window helpers: setDefaultStatusBar makes the status bar a solid color and sets whether the
 * first content view leaves room for it, while setStatusAlpha turns on a translucent status bar.
 */
package com.rallefen.smartts.android.custom;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置
 */
public class StatusBar {

    /**
     * 设置状态栏颜色
     *
     * @param fitsSystemWindows 内容是否让出状态栏的位置
     * @param colorRes          状态栏颜色
     */
    public static void setDefaultStatusBar(Activity activity, boolean fitsSystemWindows, int colorRes) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the bar-background flag added, otherwise
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Needs the layout already set; before setContentView there is no child and the fits flag
        // is skipped.
        if (content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
    }

    /**
     * 透明状态栏
     */
    public static void setStatusAlpha(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
