/*
 * ListView with a text header row and footer row used for paging. A tap on the header, or a
 * downward drag of over 80 pixels while the first row is visible, calls the listener's onRefresh;
 * a tap on the footer, or an upward drag of over 80 pixels while the last row is visible, calls
 * onLoadMore, but only when pull loading is enabled. The owner sets the listener, turns loading on
 * or off, and calls stopRefresh or setRefreshTime to restore the header text after a refresh.
 */
package com.rallefen.smartts.android.custom.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分页列表：第一行是刷新头（下拉或点击回到上一页），最后是加载更多的页脚（上拉或点击翻到下一页）
 */
public class XListView extends ListView {
    /**
     * Raw pixels rather than density-independent units, so the physical drag needed varies with
     * screen density.
     */
    private static final int PULL_DISTANCE = 80;

    private TextView header;
    private TextView footer;
    private IXListViewListener listener;
    private boolean pullLoadEnable;
    private String refreshTime;
    private float downY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = createRow(context);
        footer = createRow(context);
        footer.setText("加载更多");
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Added as non-selectable rows, so both count in getCount and in positions; the footer
        // keeps the last position even while hidden.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        // Sets the initial header text and hides the footer until the owner enables loading.
        stopRefresh();
        setPullLoadEnable(false);
    }

    private TextView createRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 20, 0, 20);
        return row;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        // E.g. after setRefreshTime("10:30") the header reads "下拉刷新  最近更新：10:30".
        header.setText(refreshTime == null ? "下拉刷新" : "下拉刷新  最近更新：" + refreshTime);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        stopRefresh();
    }

    private void refresh() {
        if (listener != null) {
            // The header keeps this text until the owner calls stopRefresh or setRefreshTime.
            header.setText("正在刷新...");
            listener.onRefresh();
        }
    }

    private void loadMore() {
        // Without a listener neither callback fires, and the refresh path also leaves the header
        // text alone.
        if (listener != null && pullLoadEnable) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press start is recorded so the release can measure the vertical drag.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Positive when the finger moved down: pressing at 100 and releasing at 200 gives
                // 100, over 80, so refresh runs if the top row is showing.
                float distance = ev.getY() - downY;
                if (distance > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
                    refresh();
                } else if (distance < -PULL_DISTANCE && getLastVisiblePosition() == getCount() - 1) {
                    loadMore();
                }
                break;
        }
        // The event is always passed on, so normal scrolling and row clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
