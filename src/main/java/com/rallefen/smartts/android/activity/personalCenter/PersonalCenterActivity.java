/*
 * Shows the personal-center screen: an avatar row, account rows (phone, nickname, password) and
 * app rows (version, feedback, about), all built from the current account's preferences, plus a
 * logout button. Tapping the avatar lets the user take a photo or pick one from the gallery.
 * onActivityResult sends the picture to the system crop activity, then gets the cropped 200x200
 * bitmap back and uploads it. A successful upload updates the shown avatar and writes the image
 * and its server name into both the account preferences and "CacheCurrentUser". An upload that
 * fails with Code "318" triggers reLogin, which saves a new token and uploads the same bitmap
 * again. Logout clears the account preferences and opens PersonalNotLoginActivity.
 */
package com.rallefen.smartts.android.activity.personalCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.loopj.android.http.RequestParams;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.activity.BaseActivity;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.custom.HeadBar;
import com.rallefen.smartts.android.http.Client;
import com.rallefen.smartts.android.http.ProgressJsonHttpResponseHandler;
import com.rallefen.smartts.android.util.AppUpdate;
import com.rallefen.smartts.android.util.Bitmap2Bytes;
import com.rallefen.smartts.android.util.Image;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity {
    /* 用户头像图片 */
    private ListView imgListView;

    /* 个人信息列表 */
    private ListView dataListView;

    /* 版本列表 */
    private ListView versionListView;

    private LinearLayout imgLinearLayout;

    private Button logoutBtn;

    private ImageView personalImg;

    /**
     * Preferences file named after the current account; the list rows, upload and reLogin read it,
     * and logout clears it.
     */
    private SharedPreferences user;

    /**
     * Second store that also receives the new photo and photoName after an upload.
     */
    private SharedPreferences cacheUser;

    /**
     * Each adapter is built once in onCreate over the matching list from getImgData, getDataData
     * or getVersionData.
     */
    private SimpleAdapter imgAdapter, dataAdapter, versionAdapter;

    private List<Map<String, Object>> imgListData, dataListData, versionListData;

    /**
     * The three request codes tell apart the gallery, camera and crop results that reach
     * onActivityResult.
     */
    private static final int IMAGE_REQUEST_CODE = 0;

    private static final int CAMERA_REQUEST_CODE = 1;

    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * File name in the external storage root that the camera writes to and that onActivityResult
     * reads back for cropping.
     */
    private static final String SAVE_AVATAR = "photo.png";

    /**
     * Order matters: index 0 starts the camera and index 1 the gallery in showOptionsDialog.
     */
    private String[] items = {"拍照", "选择本地图片"};

    /**
     * Set by startPhotoZoom before cropping and used by upload as the file name of the uploaded
     * part.
     */
    private String localFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter);

        /* HeadBar添加 */
        HeadBar headBar = new HeadBar(this, false, R.color.actionbar_bg);
        headBar.setTitle(getResources().getString(R.string.personalcenter));

        SharedPreferences cu = this.getSharedPreferences("CurrentUser", MODE_PRIVATE);
        // The account name stored in "CurrentUser" selects which preferences file holds this
        // user's data.
        user = getSharedPreferences(cu.getString("account", null), MODE_PRIVATE);
        cacheUser = getSharedPreferences("CacheCurrentUser", MODE_PRIVATE);

        // 头像
        imgListView = (ListView) findViewById(R.id.imgListView);
        imgListData = getImgData();
        imgAdapter = new SimpleAdapter(this, imgListData, R.layout.activity_personal_list,
                new String[]{"label", "image", "arrows", "value"},
                new int[]{R.id.personal_label, R.id.personal_img, R.id.list_arrows, R.id.personal_value}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ViewGroup.LayoutParams params = v.getLayoutParams();
                // Fixed 150-pixel row height (raw pixels, not dp) so the avatar row is taller than
                // the other rows.
                params.height = 150;
                v.setLayoutParams(params);
                return v;
            }
        };
        // SimpleAdapter has no default binding of a Bitmap to an ImageView. This binder handles
        // the Bitmap case and returns false otherwise, so resource IDs and strings keep the
        // default binding.
        imgAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof ImageView && data instanceof Bitmap) {
                    ImageView i = (ImageView) view;
                    i.setImageBitmap((Bitmap) data);
                    return true;
                }
                return false;
            }
        });
        imgListView.setAdapter(imgAdapter);
        imgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The avatar list has a single row, so only position 0 reacts.
                switch (position) {
                    case 0:
                        showOptionsDialog();
                        break;
                }
            }
        });

        // 信息
        dataListView = (ListView) findViewById(R.id.dataListView);
        dataListData = getDataData();
        dataAdapter = new SimpleAdapter(this, dataListData, R.layout.activity_personal_list,
                new String[]{"label", "image", "arrows", "value"},
                new int[]{R.id.personal_label, R.id.personal_img, R.id.list_arrows, R.id.personal_value});
        dataListView.setAdapter(dataAdapter);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 (phone/account) has no action; 1 and 2 open the nickname and password
                // screens.
                switch (position) {
                    case 1:
                        Intent modifynickname = new Intent(PersonalCenterActivity.this, ModifyNickNameActivity.class);
                        startActivity(modifynickname);
                        break;
                    case 2:
                        Intent modifypassword = new Intent(PersonalCenterActivity.this, PasswordModifyActivity.class);
                        startActivity(modifypassword);
                        break;
                }
            }
        });

        // 版本
        versionListView = (ListView) findViewById(R.id.versionListView);
        versionListData = getVersionData();
        versionAdapter = new SimpleAdapter(this, versionListData, R.layout.activity_personal_list,
                new String[]{"label", "image", "arrows", "value"},
                new int[]{R.id.personal_label, R.id.personal_img, R.id.list_arrows, R.id.personal_value});
        versionListView.setAdapter(versionAdapter);
        versionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Position 0 is the version row, whose value shows the local version name.
                        AppUpdate.getInstance().checkUpdate(PersonalCenterActivity.this, 1);
                        break;
                    case 1:
                        Intent feedBack = new Intent(PersonalCenterActivity.this, FeedBackActivity.class);
                        startActivity(feedBack);
                        break;
                    case 2:
                        Intent about = new Intent(PersonalCenterActivity.this, AboutActivity.class);
                        startActivity(about);
                        break;
                }
            }
        });

        // 退出登录
        logoutBtn = (Button) findViewById(R.id.logout);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PersonalCenterActivity.this).setMessage(getResources().getString(R.string.exit_text_tip))
                        .setNegativeButton("取消", null)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the account's own preferences are cleared; "CurrentUser"
                                // and "CacheCurrentUser" keep their contents.
                                SharedPreferences.Editor editor = user.edit();
                                editor.clear();
                                editor.commit();

                                Intent intent = new Intent(PersonalCenterActivity.this, PersonalNotLoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
            }

        });
    }

    /**
     * 头像数据
     *
     * @return
     */
    private List<Map<String, Object>> getImgData() {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map1;

        Bitmap img = Image.StringToBitMap(user.getString("photo", null));

        map1 = new HashMap<>();
        map1.put("label", getResources().getString(R.string.personal_headphoto));
        // With no stored photo the row gets the default resource ID, which the default binding
        // shows. Otherwise the oval bitmap goes through the custom ViewBinder.
        map1.put("image", user.getString("photo", null) == null ? R.mipmap.default_photo : Image.getOvalBitmap(img));
        map1.put("arrows", R.mipmap.arrow_right);
        list.add(map1);

        return list;
    }

    /**
     * 个人信息数据
     *
     * @return
     */
    private List<Map<String, Object>> getDataData() {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map2, map3, map4;

        map2 = new HashMap<>();
        map2.put("label", getResources().getString(R.string.personal_telphone));
        // The phone row shows the stored account string.
        map2.put("value", user.getString("account", ""));

        list.add(map2);

        map3 = new HashMap<>();
        map3.put("label", getResources().getString(R.string.personal_nickname));
        // A stored literal "null" is shown as empty. For example, nickname "null" gives a blank
        // value, while "Tom" shows as is.
        map3.put("value", user.getString("nickname", "").equals("null") ? "" : user.getString("nickname", ""));
        map3.put("arrows", R.mipmap.arrow_right);
        list.add(map3);

        map4 = new HashMap<>();
        map4.put("label", getResources().getString(R.string.personal_password));
        map4.put("arrows", R.mipmap.arrow_right);
        list.add(map4);

        return list;
    }

    /**
     * 版本信息
     *
     * @return
     */
    private List<Map<String, Object>> getVersionData() {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map5, map6, map7;

        map5 = new HashMap<>();
        map5.put("label", getResources().getString(R.string.personal_version));
        // Value reads as the prefix text followed by the local version name.
        map5.put("value", "当前版本" + AppUpdate.getInstance().getLocalVersionName(this));
        map5.put("arrows", R.mipmap.arrow_right);
        list.add(map5);

        map6 = new HashMap<>();
        map6.put("label", getResources().getString(R.string.personal_feedback));
        map6.put("arrows", R.mipmap.arrow_right);
        list.add(map6);

        map7 = new HashMap<>();
        map7.put("label", getResources().getString(R.string.personal_about));
        map7.put("arrows", R.mipmap.arrow_right);
        list.add(map7);

        return list;
    }

    /**
     * Both choices start an activity for a result; the picture comes back through
     * onActivityResult.
     */
    private void showOptionsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // 判断存储卡是否可用，存储照片文件
                                if (hasSdcard()) {
                                    // The camera writes the full photo to SAVE_AVATAR in the
                                    // storage root. The result intent is not used for this path.
                                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), SAVE_AVATAR)));
                                    startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                } else
                                    CustomDialog.showDialog(PersonalCenterActivity.this, "请插入SD卡，无法进行存储！", null);

                                break;
                            case 1:
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*");
                                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                                // Any content type under image/ may be picked; the returned URI is
                                // handled in the IMAGE_REQUEST_CODE branch.
                                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);

                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results from all three requests are ignored, so backing out of the camera,
        // gallery or crop changes nothing.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // The gallery URI comes from the result intent; type 1 tells startPhotoZoom to
                    // look up a file path for it.
                    startPhotoZoom(data.getData(), 1);

                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera path rebuilds the same file SAVE_AVATAR named when the capture
                    // started.
                    File tempFile = new File(Environment.getExternalStorageDirectory(), SAVE_AVATAR);
                    startPhotoZoom(Uri.fromFile(tempFile), 2);

                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                    }

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/*自定义剪切*/

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     * @param type 1：本地图片，2：拍照
     */
    public void startPhotoZoom(Uri uri, int type) {
        // Requests the crop activity by its action string; square aspect and a 200x200 output are
        // asked for below.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // With return-data true the cropped bitmap comes back in the result extras under "data",
        // which getImageToView reads.
        intent.putExtra("return-data", true);

        // Only localFilePath depends on type; the crop intent itself is the same for both sources.
        switch (type) {
            case 1: {
                String[] proj = {MediaStore.Images.Media.DATA};
                // Asks the content resolver for the file-path column of the picked image; the
                // cursor or the column may be missing.
                Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
                int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // 文档类的图片链接没有文件路径，用链接的最后一段作文件名
                if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
                    localFilePath = actualimagecursor.getString(actual_image_column_index);
                } else {
                    localFilePath = uri.getLastPathSegment();
                }
                break;
            }
            case 2:
                // For the camera, the path of the SAVE_AVATAR file is used as the name.
                localFilePath = uri.getPath();
                break;
        }

        // 启动裁剪
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The cropped bitmap is passed on to upload; without extras nothing is uploaded.
            Bitmap photo = extras.getParcelable("data");// 取得裁剪后的图片
            /* 上传 */
            upload(photo);
        }
    }

    private void upload(final Bitmap photo) {
        // The bitmap is turned into bytes and sent as a stream part.
        byte[] myByteArray = Bitmap2Bytes.getBytes(photo);
        RequestParams params = new RequestParams();
        params.put("Account", user.getString("account", ""));
        // The part is named after localFilePath, so the server gets the name of the source image
        // while the content is the cropped bitmap.
        params.put("file", new ByteArrayInputStream(myByteArray), localFilePath);

        // The upload uses the token saved by any earlier reLogin.
        Client.getInstance().post(this, getString(R.string.i_update_personal_photo), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        /* 更新头像显示 */
                        personalImg = (ImageView) findViewById(R.id.personal_img);
                        personalImg.setImageBitmap(Image.getOvalBitmap(photo));
                        /* 更新当前用户内的缓存 */
                        SharedPreferences.Editor editor = user.edit();
                        // The photo is stored in the string form made by Image.BitMapToString, the
                        // same form getImgData reads back through Image.StringToBitMap.
                        editor.putString("photo", Image.BitMapToString(photo));
                        // The server name is Avatar plus "." plus Ext; Avatar "a1" and Ext "png"
                        // give "a1.png".
                        String photoName = response.getJSONObject("Data").getString("Avatar") + "." + response.getJSONObject("Data").getString("Ext");
                        editor.putString("photoName", photoName);
                        editor.commit();

                        /* 根据缓存的登陆判断，更新缓存内的头像 */
                        SharedPreferences.Editor cacheEditor = cacheUser.edit();
                        cacheEditor.putString("photo", Image.BitMapToString(photo));
                        cacheEditor.putString("photoName", photoName);
                        cacheEditor.commit();
                    } else {
                        // The bitmap is passed on so a retry after reLogin can upload it without
                        // another crop.
                        checkSession(response, photo);
                    }
                } catch (Exception e) {
                    Log.e("PersonalCenterActivity", e.getMessage());
                }

            }
        });
    }

    private void checkSession(JSONObject response, Bitmap photo) {
        try {
            // Only an explicit false success with Code "318" leads to reLogin; other failures end
            // here with no dialog.
            if (response.has("success") && (response.getBoolean("success") == false) && response.has("Code") && response.getString("Code").equals("318")) {
                reLogin(photo);
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /* 会话超时，重新登录后再上传 */
    private void reLogin(final Bitmap photo) {
        // Logs in again with the stored account and password digest, plus the device model and OS
        // release.
        RequestParams params = new RequestParams();
        params.put("Account", user.getString("account", ""));
        params.put("Password", user.getString("password", ""));
        params.put("DeviceVersion", Build.MODEL);
        params.put("SystemVersion", Build.VERSION.RELEASE);
        Client.getInstance().post(this, getString(R.string.i_login), params, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success")) {
                        // The new token is stored before upload runs again with the same bitmap
                        // and the unchanged localFilePath.
                        user.edit().putString("token", response.getJSONObject("Data").getString("Token")).commit();
                        upload(photo);
                    } else {
                        CustomDialog.showDialog(PersonalCenterActivity.this, response.getString("msg"), null);
                    }
                } catch (Exception e) {
                    Log.e("PersonalCenterActivity", e.getMessage());
                }
            }
        });
    }

    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts; a read-only or missing card returns false, and the
        // camera option then shows a dialog.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
