/*
 * Builds the legal-section home screen with five tappable entries. The police-call record and
 * case-status entries open their query screens, and the laws entry opens LawActivity. The penalty
 * and review entries both open LawItemActivity, each with its own category and kind extras. Each
 * entry also has a touch listener that shares the currentId field, so while one entry is held
 * down, touches on the others are consumed and cannot start a second screen.
 * UIUtil.preventMultiClick is called on press and UIUtil.resume on release or cancel, each given
 * the modules layout that holds the entries.
 */
package com.rallefen.smartts.android.activity.legal;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.StatusBar;
import com.rallefen.smartts.android.util.UIUtil;

/**
 * 移动规法主页面
 *
 * 文件名：MainActivity.java
 */
public class MainActivity extends BaseActivity {
    //主布局部分
    private LinearLayout ledgalLayout;
    //模块布局
    private LinearLayout modules;
    //成员：接警记录查询
    private LinearLayout policerecord;
    //案件进度查询
    private LinearLayout casestatus;
    //工商法律法规
    private LinearLayout lawsandregulationsd;
    //工商行政处罚
    private LinearLayout administrativepenalty;
    //工商行政复议
    private LinearLayout administrativereview;
    //解决快速点击问题
    private int currentId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.activity_legal_main);
        //设置状态栏颜色
        StatusBar.setDefaultStatusBar(this,true,R.color.actionbar_legal_bg);

        //让主布局设置透明度
        ledgalLayout=(LinearLayout) findViewById(R.id.legal_layout);
        // The whole main layout, its entries included, is drawn at half opacity.
        ledgalLayout.setAlpha(0.5f);
        // modules is the container handed to UIUtil on every press and release of any entry.
        modules=(LinearLayout)findViewById(R.id.modules);
        //接警查询
        policerecord=(LinearLayout) findViewById(R.id.policerecord);
        policerecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 接警记录查询
                Intent intent = new Intent(MainActivity.this,
                        PoliceRecordActivity.class);
                // Opens the police-call record search screen, which asks for a record number
                // before showing results.
                startActivity(intent);
            }
        });
        /**解决快速点击问题*/
        policerecord.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // false lets the view handle the touch as usual, so its click listener can fire;
                // true consumes the event and no click follows.
                boolean isPrevent = false;
                // Touches are handled only when no entry is held (currentId 0) or when they belong
                // to the held entry; for example, with casestatus held, a press on policerecord
                // falls to the else branch.
                if(currentId==0||currentId==v.getId()) {
                    switch(event.getAction()) {
                        //按下
                        case MotionEvent.ACTION_DOWN:
                            // Claims the lock for this entry until its ACTION_UP or ACTION_CANCEL
                            // arrives.
                            currentId = v.getId();
                            //阻止快速点击
                            UIUtil.preventMultiClick(modules, v);
                            break;
                        // Releasing the entry, or a cancelled press, clears the hold, so any entry can be pressed again.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            //恢复
                            currentId = 0;
                            UIUtil.resume(modules);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Another entry holds the lock, so this touch is consumed and no click on this
                    // entry can complete.
                    isPrevent = true;
                }
                return isPrevent;
            }
        });
        //案件进度查询
        casestatus=(LinearLayout) findViewById(R.id.casestatus);
        casestatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        CaseStatusActivity.class);
                // Case-status search screen; no extras are passed.
                startActivity(intent);
            }
        });
        /**解决快速点击问题*/
        casestatus.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean isPrevent = false;
                // Same lock check as the police-call record entry; all five listeners read and
                // write the one currentId field.
                if(currentId==0||currentId==v.getId()) {
                    switch(event.getAction()) {
                        //按下
                        case MotionEvent.ACTION_DOWN:
                            currentId = v.getId();
                            //阻止快速点击
                            UIUtil.preventMultiClick(modules, v);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            //恢复
                            currentId = 0;
                            // Release clears currentId before resume, so the next press on any
                            // entry is accepted.
                            UIUtil.resume(modules);
                            break;
                        default:
                            break;
                    }
                } else {
                    isPrevent = true;
                }
                return isPrevent;
            }
        });
        //工商局法律法规
        lawsandregulationsd=(LinearLayout) findViewById(R.id.lawsandregulationsd);
        lawsandregulationsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        LawActivity.class);
                // The laws entry opens LawActivity without extras, unlike the penalty and review
                // entries.
                startActivity(intent);
            }
        });
        /**解决快速点击问题*/
        lawsandregulationsd.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean isPrevent = false;
                // Same lock as the other entries; while this entry is held, taps on the other four
                // are ignored until it is released.
                if(currentId==0||currentId==v.getId()) {
                    switch(event.getAction()) {
                        //按下
                        case MotionEvent.ACTION_DOWN:
                            currentId = v.getId();
                            //阻止快速点击
                            UIUtil.preventMultiClick(modules, v);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            //恢复
                            currentId = 0;
                            UIUtil.resume(modules);
                            break;
                        default:
                            break;
                    }
                } else {
                    isPrevent = true;
                }
                return isPrevent;
            }
        });
        //工商局行政处罚
        administrativepenalty=(LinearLayout) findViewById(R.id.administrativepenalty);
        administrativepenalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        LawItemActivity.class);
                //传递参数，XZCF行政处罚 XZFY行政复议
                intent.putExtra("category","XZCF");
                //0法律法规 1行政处罚 2 行政复议
                intent.putExtra("kind","1");
                // XZCF selects administrative penalty records from the server, and kind 1 picks
                // the penalty title in LawItemActivity.
                startActivity(intent);
            }
        });
        /**解决快速点击问题*/
        administrativepenalty.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean isPrevent = false;
                // Lock check shared with the other entries through currentId.
                if(currentId==0||currentId==v.getId()) {
                    switch(event.getAction()) {
                        //按下
                        case MotionEvent.ACTION_DOWN:
                            currentId = v.getId();
                            //阻止快速点击
                            UIUtil.preventMultiClick(modules, v);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            //恢复
                            currentId = 0;
                            UIUtil.resume(modules);
                            break;
                        default:
                            break;
                    }
                } else {
                    isPrevent = true;
                }
                return isPrevent;
            }
        });
        //工商行政复议
        administrativereview=(LinearLayout) findViewById(R.id.administrativereview);
        administrativereview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        LawItemActivity.class);
                //传递参数，XZCF行政处罚 XZFY行政复议
                intent.putExtra("category","XZFY");
                //0法律法规 1行政处罚 2 行政复议
                intent.putExtra("kind","2");
                // Same target as the penalty entry; XZFY and kind 2 make LawItemActivity request
                // review records and show the review title.
                startActivity(intent);
            }
        });
        /**解决快速点击问题*/
        administrativereview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean isPrevent = false;
                // Lock check shared through currentId, as in the other four listeners.
                if(currentId==0||currentId==v.getId()) {
                    switch(event.getAction()) {
                        //按下
                        case MotionEvent.ACTION_DOWN:
                            currentId = v.getId();
                            //阻止快速点击
                            UIUtil.preventMultiClick(modules, v);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            //恢复
                            currentId = 0;
                            UIUtil.resume(modules);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Because the event is consumed here, the view's own touch handling never
                    // runs, so this entry does not show a pressed state while another is held.
                    isPrevent = true;
                }
                return isPrevent;
            }
        });
    }
}
