/*
 * Shows one travel agency's details, passed in through Intent extras, and lets the current member
 * rate it from one to five. onCreate fills the text views, draws the average level as full, half
 * and empty stars through getLevel, and then arms the five rating stars through score. If the
 * per-account preferences hold a non-empty account, getMemberScore asks the server for this
 * member's earlier score, and getMemberLevel paints it. A tap on a rating star fills the stars up
 * to it and calls toScore, which either opens the login screen or sends the score and redraws the
 * average from the server's reply.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.ActivityCollector;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.activity.LoginActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 公司详情
 */
public class TravelagencyContentActivity extends BaseActivity {
    /**
     * Clickable stars for the member's own rating, filled in field order: imageView1 is filled
     * first and imageView5 last. imageView1 is bound to the view id ending in level5 and
     * imageView5 to the one ending in level1.
     */
    private ImageView imageView1,imageView2,imageView3,imageView4,imageView5;
    private TextView contentName, lastName, remarkTextView, browseCount, idTextView, scoreTextView;
    /**
     * Read-only stars for the agency's average level, filled from contentimg1 upward. getLevel can
     * set one of them to a half image.
     */
    private ImageView contentimg1,contentimg2,contentimg3,contentimg4,contentimg5;
    private Object[] data;
    /**
     * Raw "Level" extra as received; onCreate parses it for the stars and also shows it unchanged
     * in the score text.
     */
    String Level;
    private SimpleAdapter adapter;
    /**
     * Preferences file named after the account stored under "account" in "CurrentUser". Its
     * "account" and "id" entries decide whether the member counts as logged in and which member id
     * is sent with requests.
     */
    private SharedPreferences user;
    /**
     * Fills the screen from the launching Intent. The extras "Name", "BrowseCountDis", "Remark",
     * "Id" and "Level" are read, and the numeric ones must parse, because nothing here catches a
     * parse error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_travelagency_content);
        new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        // The outer lookup reads the current account name, and that name then selects the
        // preferences file holding this member's data.
        user = getSharedPreferences(getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("account", null), Context.MODE_PRIVATE);
        imageView1 = (ImageView) findViewById(R.id.travelagency_contentlevel5);
        imageView2 = (ImageView) findViewById(R.id.travelagency_contentlevel4);
        imageView3 = (ImageView) findViewById(R.id.travelagency_contentlevel3);
        imageView4 = (ImageView) findViewById(R.id.travelagency_contentlevel2);
        imageView5 = (ImageView) findViewById(R.id.travelagency_contentlevel1);
        contentName = (TextView) findViewById(R.id.travelagency_content_name);
        lastName = (TextView) findViewById(R.id.travelagency_content_lastname);
        remarkTextView = (TextView) findViewById(R.id.travelagency_content_remark);
        browseCount = (TextView) findViewById(R.id.travelagency_content_browsecount);
        idTextView = (TextView) findViewById(R.id.travelagency_content_id);
        contentimg1 = (ImageView) findViewById(R.id.exitandentry_travelagency_content_level1);
        contentimg2 = (ImageView) findViewById(R.id.exitandentry_travelagency_content_level2);
        contentimg3 = (ImageView) findViewById(R.id.exitandentry_travelagency_content_level3);
        contentimg4 = (ImageView) findViewById(R.id.exitandentry_travelagency_content_level4);
        contentimg5 = (ImageView) findViewById(R.id.exitandentry_travelagency_content_level5);
        //获取传入的Intent
        Intent intent = this.getIntent();
        contentName.setText(intent.getStringExtra("Name"));
        // Shows the passed browse count plus one, so "41" is displayed as "42". This value is only
        // displayed and is not sent anywhere from this screen.
        browseCount.setText(String.valueOf(Integer.parseInt(intent.getStringExtra("BrowseCountDis").toString()) + 1));
        // lastName and contentName both show the same "Name" extra.
        lastName.setText(intent.getStringExtra("Name"));
        remarkTextView.setText(intent.getStringExtra("Remark"));
        idTextView.setText(intent.getStringExtra("Id"));
        //初始化显示星级
        Level = intent.getStringExtra("Level");
        // Level must be a numeric string here. Float.parseFloat throws on null or non-numeric
        // text, and onCreate does not catch that.
        getLevel(Level);
        scoreTextView = (TextView) findViewById(R.id.travelagency_content_score);
        // Shows the extra exactly as received, so "4.666" appears as "4.666分"; only the reply
        // handled in toScore trims it to three characters.
        scoreTextView.setText(Level + "分");
        // score runs before getMemberScore, so it first resets the rating stars to empty and the
        // later asynchronous reply can then paint the member's earlier score over them.
        score(intent.getStringExtra("Id"));
        // A member counts as logged in only when "account" exists and is not empty; toScore checks
        // the same condition in negated form.
        if (user.contains("account") && !user.getString("account", "").equals("")) {
            // The stored member id, not the account name, is passed as getMemberScore's account
            // argument and is sent under the "account" key.
            getMemberScore(user.getString("id", ""), intent.getStringExtra("Id"));
        }
    }

     /**
     * 点击imgageView显示颜色
     * @param Id
     */
    private void  score (final String Id){
        //初始颜色显示
        imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        // All five rating stars start empty until a click or the member-score reply repaints them.
        imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        //评分
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                // One filled star submits a score of 1.
                int score =1;
                toScore(score,Id);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                int score =2;
                // Two filled stars submit a score of 2.
                toScore(score,Id);
            }
        });
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                int score =3;
                // Three filled stars submit a score of 3.
                toScore(score,Id);
            }
        });
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
                int score =4;
                // Four filled stars submit a score of 4.
                toScore(score,Id);
            }
        });
        // Tapping the last star fills all five and submits the highest score of 5.
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
                int score =5;
                toScore(score,Id);
            }
        });
    }
    /**
     * 显示评分等级
     */
    private void getLevel(String Level){
        // Each range below sets all five images, and the ranges do not overlap, so at most one
        // branch runs. A value below 0 or above 5 matches no branch and leaves the stars as they
        // were. For example, "3.5" falls in 3 < lv < 4, giving three full stars, a half fourth
        // star and an empty fifth.
        float lv = Float.parseFloat(Level);
        if(lv == 0) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        // Any fraction strictly between two whole numbers shows as a half star, whatever its size.
        // Both 0.1 and 0.9 show one half star.
        if (lv > 0 && lv <1) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_halflevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        // Exact whole values fill that many stars with no half star; "1" fills only the first
        // star.
        if( lv == 1){
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if (lv > 1 && lv < 2) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_halflevel);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if(lv == 2) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if (lv > 2 && lv < 3) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_halflevel);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if (lv == 3) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if (lv > 3 && lv < 4) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_halflevel);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if (lv == 4) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        // Values such as 4.2 or 4.9 show four full stars and a half fifth star; only exactly 5
        // fills all five.
        if (lv > 4 && lv < 5) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_halflevel);
        }
        if (lv == 5) {
            contentimg1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            contentimg5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
        }
    }
    /**
     * 提交评分，未登录时转向登录
     * @param Id
     */
    private void toScore(final int score, String Id) {
        // Not logged in: nothing is sent. Instead the login screen opens, and the score the member
        // just picked is dropped.
        if (!user.contains("account") || user.getString("account", "").equals("")) {
            Intent intent = new Intent();
            intent.setClass(TravelagencyContentActivity.this, LoginActivity.class);
            // Copies every extra of this screen's own Intent into the login Intent, so the login
            // screen receives the same Name, Id, Level and other values this screen was opened
            // with.
            intent.putExtras(this.getIntent());
            ActivityCollector.getInstance();
            // Records this activity class with ActivityCollector before login starts.
            ActivityCollector.setActivity(TravelagencyContentActivity.class);
            startActivity(intent);
        } else {
            // The request carries the chosen score, the agency id passed in, and the member id
            // from the per-account preferences.
            RequestParams params = new RequestParams();
            params.put("Score",score);
            params.put("TravelagencyId", Id);
            params.put("MemberId",user.getString("id",""));
            // The endpoint address comes from a string resource, and the reply is handled in
            // success on the handler passed here.
            Client.getInstance().get(this, getString(R.string.i_travelagency_score), params, new ProgressJsonHttpResponseHandler(this) {
                @Override
                public void success(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Only a reply that has "success" and whose "success" is true counts as
                        // accepted; any other reply just shows its "msg". A reply without "msg"
                        // throws inside the try and is only logged.
                        if (response.has("success") && response.getBoolean("success")) {
                            CustomDialog.showDialog(TravelagencyContentActivity.this, response.getString("msg"), null);
                            // The reply's Data.Level carries the recalculated average, which
                            // redraws the average stars in place of the value passed in at launch.
                            String level = response.getJSONObject("Data").getString("Level");
                            getLevel(level);
                            // substring(0,3) keeps the first three characters and does not round:
                            // "4.666" shows "4.6分" and "4.5" stays "4.5分". A shorter level, such as
                            // "5", is shown whole.
                            scoreTextView.setText(level.substring(0,Math.min(3,level.length()))+"分");
                        }else{
                            // Rejected score: the server message is shown, but the rating stars
                            // stay filled as the member tapped them.
                            CustomDialog.showDialog(TravelagencyContentActivity.this, response.getString("msg"), null);
                        }
                    } catch (Exception e) {
                        // Any JSON or parse failure in the reply is only logged, and the screen
                        // keeps whatever it last showed.
                        Log.e("TravelagencyActivity", e.getMessage());
                    }
                }
            });
        }
    }
    /**
     * 查询当前登录用户是否评分
     * @param account
     * @param id
     */
    private  void getMemberScore(String account, String id){
        // The request sends the member value under "account" and the agency id under "id".
        RequestParams params =  new RequestParams();
        params.put("account",account);
        params.put("id",id);
        Client.getInstance().get(this, getString(R.string.i_travelagency_memberscore), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The earlier score is painted only on a successful reply; otherwise the
                    // rating stars stay empty from score().
                    if (response.has("success") && response.getBoolean("success")) {
                        // The score arrives as text in "msg" and must be a whole number; "3"
                        // paints three stars. A value such as "3.5" throws and is caught below,
                        // leaving the stars empty.
                        getMemberLevel(Integer.parseInt(response.getString("msg").toString()));
                    }
                } catch (Exception e) {
                    Log.e("TravelagencyActivity", e.getMessage());
                }
            }
        });
    }

    /**
     * 评分标识
     * @param lv
     */
    private void getMemberLevel (int lv){
        // Only whole scores 0 to 5 change the stars. Any other number matches no branch, so the
        // stars keep their current images.
        if (lv == 0) {
            imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if (lv == 1) {
            imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if (lv == 2){
            imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if (lv == 3){
            imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
            imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        if (lv == 4){
            imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel0);
        }
        // A score of 5 fills all five rating stars, the same picture the fifth star's click
        // handler draws.
        if (lv == 5){
            imageView1.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView2.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView3.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView4.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
            imageView5.setImageResource(R.mipmap.exitandentry_travelagency_contentlevel);
        }

    }
}
