/*
 * Checks the server for a newer build and, if there is one, downloads the APK to external storage
 * and hands it to the system installer. checkUpdate stores the context, reads the local
 * versionCode and requests the check URL through Client; the response handler takes a version
 * number from the returned file name and, when it is higher, stores appName and downUrl and shows
 * a prompt. Accepting starts DownloadApkThread, which streams the file into the download folder
 * and posts message 1 to refresh the progress bar and message 2 to run installApk. installApk
 * continues only if the file's package name and signature set match the installed app. The
 * singleton's fields carry state between these steps, so a later checkUpdate overwrites the
 * context of an earlier one.
 */
package com.rallefen.smartts.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallefen.smartts.android.R;
import com.rallefen.smartts.android.custom.CustomDialog;
import com.rallefen.smartts.android.http.Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 检查更新插件类
 * 
 */
public class AppUpdate {
	// 应用名称
	private String appName;
	// 升级下载路径
	private String downUrl;
	private ProgressBar updateProgressBar;
	private Dialog downloadDialog;
	private Context context;
	/**
	 * Percent from 0 to 100, written by the download thread and read by handler.
	 */
	private int progress;
	/**
	 * Set only by the download thread; installApk reads it, so installing depends on a download
	 * having run.
	 */
	private String apkSavePath;
	/**
	 * Exit flag of the download loop; while it stays false, the loop ends only when read returns
	 * no data.
	 */
	private boolean cancelUpdate = false;

	private static AppUpdate instance = null;

	/** 获取单例对象 */
	public static AppUpdate getInstance() {
		if (null == instance) {
			instance = new AppUpdate();
		}
		return instance;
	}

	private AppUpdate() {

	}

	/** 检查更新接口 */
	public void checkUpdate(Context context, final int style) {
		// Must come first: getLocalVersionCode reads the context field.
		setContext(context);
		// Returns 0 if the package lookup fails, so any server version of 1 or more then counts as
		// newer.
		int cVersion = getLocalVersionCode();
		// When no update is found, style 1 shows an "already latest" dialog; other values stay
		// silent.
		getVersionCode(cVersion, style);
	}

	/** 获取当前应用版本 */
	public String getLocalVersionName(Context context) {
		// Returns null when the package lookup fails.
		String versionName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"com.rallefen.smartts.android", 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/** 获取当前应用版本 */
	private int getLocalVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					"com.rallefen.smartts.android", 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void getVersionCode(final int localVersionCode, final int style) {
		Client.getInstance().get(context,
				context.getResources().getString(R.string.i_app_check_update),
				null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Responses without success set to true are ignored without any
							// message.
							if (response.has("success")
									&& response.getBoolean("success")) {
								JSONObject jObjData = response
										.getJSONObject("Data");
								String appName = jObjData.getString("Coeus");
								String appUrl = Client.baseUrl
										+ "download/coeus/" + appName;

								// Example: "coeus_android_12.apk" splits to "12.apk" at index 2,
								// cut before the first "." gives "12", so vers is 12; names with
								// fewer than three parts or no dot throw and are logged below.
								String version = appName.split("_")[2];
								version = version.substring(0,
										version.indexOf("."));
								int vers = Integer.parseInt(version);
								if (vers > localVersionCode) {
									// 只取文件名，安装包存在下载目录里
									setAppName(new File(appName).getName());
									setDownUrl(appUrl);
									showNoticeDialog();
								} else {
									if (style == 1) {
										CustomDialog.showDialog(context,
												"已经是最新版本了！", null);
									}
								}

							}
						} catch (Exception ex) {
							Log.e("AppUpdate", ex.getMessage());
						}
					}
				});
	}

	/** 显示更新提示对话框 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Only a positive button is set and cancelling is disabled, so the only way out of the
		// prompt is to start the update.
		builder.setCancelable(false);
		builder.setTitle(R.string.app_update_title);
		builder.setMessage(R.string.app_update_info);
		// 更新
		builder.setPositiveButton(R.string.app_update_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						showDownloadDialog();
					}
				});
		// 显示对话框
		Dialog noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	/** 显示下载进度对话框 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_updating);
		builder.setCancelable(false);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(context);
		// The layout must contain update_progress, which handler writes to once the download
		// thread starts.
		View v = inflater.inflate(R.layout.app_update_progressbar, null);
		updateProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 显示下载对话框
		downloadDialog = builder.create();
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// Started after updateProgressBar is assigned, so message 1 always finds the bar set.
		new DownloadApkThread().start();
	}

	/** 下载APK的线程 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			// A MalformedURLException or IOException is printed and falls through to dismissing
			// the dialog, so it closes without installing.
			try {
				// 检测SD卡是否已挂载
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// If external storage is not mounted, nothing is downloaded and the dialog is
					// simply dismissed.
					String SDPath = Environment.getExternalStorageDirectory()
							+ "/";
					apkSavePath = SDPath + "download";
					URL url = new URL(getDownUrl());

					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(apkSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last folder, which is enough here because the
						// storage root already exists.
						file.mkdir();
					}
					File asapFile = new File(apkSavePath, getAppName());
					FileOutputStream fos = new FileOutputStream(asapFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// read returns -1 at end of stream; that value is added to count and
						// reported once more before the check below breaks out.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						handler.sendEmptyMessage(1);
						// Message 2 is sent only on end of stream; leaving through cancelUpdate
						// skips the install.
						if (numread <= 0) {
							// 下载完成
							handler.sendEmptyMessage(2);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			downloadDialog.dismiss();
		}
	}

	/** 应用升级Handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built when the singleton is constructed, so these cases run on the
			// looper of the thread that first called getInstance.
			switch (msg.what) {
			case 1:
				updateProgressBar.setProgress(progress);
				break;
			case 2:
				// 下载完成，安装新的APK
				installApk();
				break;
			}
		};
	};

	// 获取应用名称
	private String getAppName() {
		return appName;
	}

	// 设置应用名称
	private void setAppName(String appName) {
		this.appName = appName;
	}

	// 获取下载路径
	private String getDownUrl() {
		return downUrl;
	}

	// 设置下载路径
	private void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private void installApk() {
		try {
			File apkfile = new File(apkSavePath, getAppName());
			// Returns silently if the download never produced the file.
			if (!apkfile.exists()) {
				return;
			}
			// A mismatching file is deleted so it cannot be installed later from this path.
			if (!hasSameSignature(apkfile)) {
				Log.e("AppUpdate", "APK signature does not match the installed application");
				apkfile.delete();
				return;
			}
			// 通过Intent安装APK文件
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 校验下载的APK与当前应用的包名和签名是否一致 */
	private boolean hasSameSignature(File apkfile) throws PackageManager.NameNotFoundException {
		// Fails when the archive cannot be parsed, has no signatures, or declares another package
		// name.
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !"com.rallefen.smartts.android".equals(archiveInfo.packageName)) {
			return false;
		}
		// A NameNotFoundException thrown here reaches installApk's catch, which prints it and
		// skips the install.
		PackageInfo installedInfo = pm.getPackageInfo(
				"com.rallefen.smartts.android", PackageManager.GET_SIGNATURES);
		if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
			return false;
		}
		// The signatures are compared as sets, so order and duplicates are ignored and the signers
		// must match exactly.
		return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
	}
}
