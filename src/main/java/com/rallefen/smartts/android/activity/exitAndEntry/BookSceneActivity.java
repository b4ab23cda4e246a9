/*
 * Shows a carousel of reservation site pictures for the station id passed in the launching intent.
 * onCreate sets the header and calls getData, which requests the picture list. On success each
 * Data entry becomes a Picture whose address is a fixed server prefix plus its Url field. The
 * pager gets the list, is told not to bind clicks, and is then initialised; a failed response
 * shows its msg in a dialog.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.custom.SlideViewPager;
import com.rallefen.smartts.android.custom.model.Picture;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约现场
 */
public class BookSceneActivity extends BaseActivity {
    private SlideViewPager slideViewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_bookscene);

        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.book_title));

        Intent data = getIntent();
        // This is null if the intent has no stationId extra, and it is sent as is.
        String stationId = data.getStringExtra("stationId");
        getData(stationId);
    }

    private void getData(String stationId) {
        RequestParams params = new RequestParams();
        params.put("stationId", stationId);
        Client.getInstance().get(this, getString(R.string.i_reservationpicture), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {

                        //根据图片列表 拼接slideViewpager对象 用作显示轮播图片
                        slideViewpager = (SlideViewPager) findViewById(R.id.slide_viewpager);
                        List<Picture> images = new ArrayList<Picture>();
                        Picture picture;

                        JSONArray datas = response.getJSONArray("Data");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject dataObj = datas.getJSONObject(i);

                            // Each picture's id is its index in Data, so ids run 0, 1, 2 in
                            // response order.
                            picture = new Picture(i, "", "http://smartts.example:8011//" + dataObj.get("Url"), "", "exitandentry");
                            images.add(picture);

                            // Called on each pass with the growing list, so the last call holds
                            // every picture.
                            slideViewpager.setImages(images, BookSceneActivity.this);
                        }

                        slideViewpager.setIsBindLink(false);//将自定义的不绑定点击事件 传递给 图片轮播视图对象
                        // Runs after the images and the link flag are set; when Data is empty,
                        // setImages is never called before this.
                        slideViewpager.init();
                    } else {
                        CustomDialog.showDialog(BookSceneActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    // Errors such as a missing Data or msg key are only logged.
                    Log.e("BookSceneActivity", e.getMessage());
                }
            }
        });
    }
}
