/*
 * Answers whether a connected network exists and, on each connectivity broadcast that finds one,
 * wakes GDKRequestPool so requests waiting there go out.
 */
package com.purplebrain.giftiz.sdk.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network watch: sends the waiting requests out once the network is connected.
 */
public class GDKNetworkReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    if (isNetworkAvailable(context)) {

      GDKRequestPool.networkAvailableNotification();
    }
  }

  public static boolean isNetworkAvailable(Context context) {

    NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

    // getActiveNetworkInfo gives null when there is no default network, which counts as
    // unavailable.
    return network != null && network.isConnected();
  }
}
