/*
 * Binds the title bar included in a page layout: the constructor colors the status bar and the bar
 * background with one color resource, looks up the title, back and right-image views, and wires
 * the back view to the activity's back handling. It has to be created after setContentView,
 * because it finds its views in the activity's content.
 */
package com.rallefen.smartts.android.custom;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.smartts.android.R;

/**
 * 标题栏：绑定页面布局中引入的head_bar
 */
public class HeadBar {
    private TextView title;
    private View backButton;
    private ImageView rightImage;

    public HeadBar(final Activity activity, boolean fitsSystemWindows, int colorRes) {
        StatusBar.setDefaultStatusBar(activity, fitsSystemWindows, colorRes);
        // Uses the same color as the status bar set just above, so both read as one strip.
        activity.findViewById(R.id.head_bar).setBackgroundColor(activity.getResources().getColor(colorRes));
        title = (TextView) activity.findViewById(R.id.head_title);
        rightImage = (ImageView) activity.findViewById(R.id.head_right);
        backButton = activity.findViewById(R.id.head_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back behavior, so pages that override onBackPressed
                // keep their own handling.
                activity.onBackPressed();
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void disableBackButton() {
        backButton.setVisibility(View.INVISIBLE);
    }

    public void setRightImage(Drawable drawable) {
        rightImage.setImageDrawable(drawable);
        // The right image becomes visible only once a drawable is set.
        rightImage.setVisibility(View.VISIBLE);
    }

    public void setRightImageOnClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }
}
