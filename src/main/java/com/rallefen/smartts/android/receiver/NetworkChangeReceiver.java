/*
 * Shows a "network disconnected" toast on each received broadcast when neither the Wi-Fi nor the
 * mobile network reports CONNECTED, and does nothing otherwise. Only these two network types are
 * checked, so a connection of any other type still produces the toast.
 */
package com.rallefen.smartts.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.widget.Toast;

import com.rallefen.smartts.android.R;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean internet = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Either type being CONNECTED is enough; the two checks are independent.
		if (wifi != null && State.CONNECTED == wifi.getState()) {
			internet = true;
		}
		NetworkInfo networkinfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkinfo != null && State.CONNECTED == networkinfo.getState()) {
			internet = true;
		}
		if(!internet){
			Toast.makeText(context, context.getString(R.string.network_disconnect), Toast.LENGTH_LONG).show();
		}
	}

}
