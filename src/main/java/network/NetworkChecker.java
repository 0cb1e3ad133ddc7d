/*
 * Answers whether the device currently has a connected network by asking the connectivity service
 * on each isConnected call; getInstance builds a new checker every time it is called.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a usable network connection.
 */
public class NetworkChecker {

	private final Context context;

	private NetworkChecker(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NetworkChecker getInstance(Context context) {
		return new NetworkChecker(context);
	}

	public boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network at all counts as not connected.
		return info != null && info.isConnected();
	}
}
