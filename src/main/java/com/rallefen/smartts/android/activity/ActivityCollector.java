/*
 * Keeps a process-wide list of open activities so screens can be finished together or in pairs. It
 * also remembers one activity class to open after login. All members work on static state, so the
 * lazily created singleton is only an access point.
 */
package com.rallefen.smartts.android.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {
    /**
     * Kept in insertion order, so the last element is the newest tracked activity; isPrevNoLogin
     * and LoginActivity index from the end.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    private static ActivityCollector instance = null;
    /**
     * Destination class that LoginActivity reads and then clears after a successful login; null
     * means no pending destination.
     */
    private static Class activity = null;

    private ActivityCollector() {

    }

    public static ActivityCollector getInstance() {
        if (instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Any older instance with the same class name is removed and finished before the new one
        // is appended.
        clearEqual(activity);
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public Boolean isPrevNoLogin() {

        // Needs at least two tracked activities, otherwise get throws IndexOutOfBoundsException;
        // size minus 2 is the entry just below the newest.
        String prevActivityName = getActivities().get(getActivitySum() - 2).getComponentName().getClassName();
        return (prevActivityName.indexOf("PersonalNotLoginActivity") != -1
                || prevActivityName.indexOf("PasswordModifyActivity") != -1) ? true : false;
    }

    /**
     * 获取的activity的数量
     */
    private int getActivitySum() {
        return getActivities().size();
    }

    public static Class getActivity() {
        return activity;
    }

    public static void setActivity(Class activity) {
        ActivityCollector.activity = activity;
    }

    private void clearEqual(Activity activity) {
        for (int i = 0; i < activities.size(); i++) {
            Activity activityObj = activities.get(i);
            // 准备remove的实例
            if (activity.getComponentName().getClassName()
                    .equals(activityObj.getComponentName().getClassName())) {
                // Going through removeActivity also finishes the older instance; the loop stops at
                // the first match.
                ActivityCollector.getInstance().removeActivity(activityObj);
                break;
            }
        }
    }


}
