/*
 * Starts whichever activity the manifest names as launcher under Robolectric, waits for the slide
 * pager's last page to show a picture, then prints the visible view tree. print walks the tree
 * depth first, indenting two spaces per level. It lists only visible views that have an app id or
 * show text or a picture, and it skips a hidden group together with all its children.
 */
package com.rallefen.smartts.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.smartts.android.custom.SlideViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does here (`./run.sh start`): the manifest's launcher activity
 * under Robolectric, against the API stand-in, then prints what the screen shows.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent, so no activity name is written into the test.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        SlideViewPager pictures = screen.findViewById(R.id.main_viewpager);
        // Pictures arrive later, so the wait ends only once the last child has a drawable.
        waitFor(() -> pictures.getChildCount() > 0
                && ((ImageView) pictures.getChildAt(pictures.getChildCount() - 1)).getDrawable() != null);
        System.out.println("== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Only ids whose top byte is 0x7f are looked up by name; other views print no id.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String shown = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A picture's intrinsic size replaces any text, since an ImageView is not a TextView.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            shown = " [picture " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]";
        }
        if (view.getVisibility() == View.VISIBLE && (!id.isEmpty() || !shown.isEmpty())) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + shown);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
