/*
 * Shows a culture screen: a sliding picture banner loaded from the server sits above a fixed list
 * of three entries. The list rows come from local string and image resources. Tapping a row opens
 * either an item list screen or an HTML page screen, chosen by the row's position, with extras
 * that tell that screen what to load. The banner request runs on its own and fills the slider only
 * when the server reports success.
 */
package com.rallefen.smartts.android.activity.exitAndEntry;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CultureActivity extends BaseActivity {

    private  ListView cultureListView;
    private SlideViewPager slideViewpager;
    private SimpleAdapter cultureAdapter;
    private List<Map<String, Object>> cultureListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exitandentry_culture);
        HeadBar headBar = new HeadBar(this,false,R.color.actionbar_exitandentry_bg);
        headBar.setTitle(getResources().getString(R.string.exitandentry_culture));

        // This only starts the request; the list below is set up without waiting for the reply.
        getPicture();
        cultureListView = (ListView)findViewById(R.id.cultureListView);
        cultureListData = getData();
        // The keys label, image and arrows map in order to the label text and the two image views
        // of each row layout.
        cultureAdapter = new SimpleAdapter(CultureActivity.this, cultureListData,
                R.layout.activity_exitandentry_news_list, new String[]{"label", "image", "arrows"},
                new int[]{R.id.news_label, R.id.news_img, R.id.list_arrows});
        cultureListView.setAdapter(cultureAdapter);

        cultureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions follow the order of the maps in getData: 0 and 1 open
                // InstructionsItemActivity with a fixed type key, and 2 opens
                // InformationContentActivity with the path of a server HTML page; any other
                // position does nothing.
                switch (position) {
                    case 0:
                        Intent intentHall = new Intent(CultureActivity.this, InstructionsItemActivity.class);
                        intentHall.putExtra("type", "0058418e-4589-af54-a7a7-e3fd99436b83");
                        intentHall.putExtra("kind", "0");
                        startActivity(intentHall);
                        break;
                    case 1:
                        Intent intentPlayact = new Intent(CultureActivity.this, InstructionsItemActivity.class);
                        intentPlayact.putExtra("type", "2e74cb6b-fd2e-dc27-ced6-e6f2e750ca56");
                        intentPlayact.putExtra("kind", "0");
                        startActivity(intentPlayact);
                         break;
                    case 2:
                        Intent intentTravelagency = new Intent(CultureActivity.this, InformationContentActivity.class);
                        intentTravelagency.putExtra("html", "/upload/html/b3269fec-267c-47fe-baa6-f7c6c7c0bcf0.html");
                        intentTravelagency.putExtra("kind", "0");
                        startActivity(intentTravelagency);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the three rows in the order the click handler expects; each map holds the text of a
     * string resource and two mipmap ids, which SimpleAdapter binds to the image views.
     */
    private List<Map<String, Object>> getData(){
        List<Map<String,Object>> listData = new ArrayList<Map<String, Object>>();
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("label", getResources().getString(R.string.news_content_two));
        map.put("image", R.mipmap.exitandentry_news_two);
        map.put("arrows", R.mipmap.arrow_right);
        listData.add(map);

        Map<String,Object> map2 = new HashMap<String, Object>();
        map2.put("label", getResources().getString(R.string.news_content_four));
        map2.put("image", R.mipmap.exitandentry_news_four);
        map2.put("arrows", R.mipmap.arrow_right);
        listData.add(map2);

        Map<String,Object> map3 = new HashMap<String, Object>();
        map3.put("label", getResources().getString(R.string.news_content_seven));
        map3.put("image", R.mipmap.exitandentry_news_seven);
        map3.put("arrows", R.mipmap.arrow_right);
        listData.add(map3);
        return listData;

    }

    // 获取轮播图片
    private void getPicture() {
        RequestParams params = new RequestParams();
        params.put("type", "0");
        Client.getInstance().get(CultureActivity.this, getString(R.string.i_newspicture), params, new ProgressJsonHttpResponseHandler(CultureActivity.this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        slideViewpager = (SlideViewPager) findViewById(R.id.cultureSlideviewpager);
                        List<Picture> cultureImages = new ArrayList<>();
                        JSONArray dataArray = response.getJSONArray("Data");
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject obj = dataArray.getJSONObject(i);
                            // Each Picture gets its index, the Title, an image address made by
                            // joining a fixed server prefix with ImgUrl, the URL field and the
                            // exitandentry tag.
                            Picture picture = new Picture(
                                    i, obj.get("Title").toString(), "http://app-server.example:8011//"+obj.get("ImgUrl"), obj.getString("URL"), "exitandentry");
                            cultureImages.add(picture);
                            // setImages runs on each pass with the growing list, so the last call
                            // holds all the pictures; init runs once, after the loop.
                            slideViewpager.setImages(
                                    cultureImages,
                                    CultureActivity.this
                            );

                        }
                        slideViewpager.init();
                    } else {
                        CustomDialog.showDialog(CultureActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, so a reply item missing Title, ImgUrl or URL
                    // stops the loop and leaves the banner without init.
                    Log.e("NewsActivity", e.getMessage());
                }
            }
        });
    }
}
