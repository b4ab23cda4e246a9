/*
 * Turns the clickable views inside a layout off and back on, so only one module can be pressed at
 * a time. preventMultiClick and resume are meant as a pair: the second turns back on every
 * clickable view the first turned off.
 */
package com.rallefen.smartts.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 模块按钮防止同时多点
 */
public class UIUtil {

    /**
     * 按下一个模块时，其它可点击的模块暂不可用
     */
    public static void preventMultiClick(LinearLayout modules, View pressed) {
        setModulesEnabled(modules, pressed, false);
    }

    /**
     * 抬起后恢复所有模块
     */
    public static void resume(LinearLayout modules) {
        setModulesEnabled(modules, null, true);
    }

    private static void setModulesEnabled(ViewGroup group, View pressed, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A view with a click listener counts as a module, and its own children are not
            // visited. A group without a listener is searched deeper.
            if (child.hasOnClickListeners()) {
                // The pressed view is skipped so its gesture can finish. resume passes null, so
                // nothing is skipped then.
                if (child != pressed) {
                    child.setEnabled(enabled);
                }
            } else if (child instanceof ViewGroup) {
                setModulesEnabled((ViewGroup) child, pressed, enabled);
            }
        }
    }
}
