package com.purplebrain.giftiz.sdk.request;

import android.content.Context;

import com.purplebrain.giftiz.sdk.util.GDKId;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to the Giftiz server; unless it gets 200, it waits for the network in GDKRequestPool.
 */
public abstract class GDKGenericRequest implements Runnable {

  public enum RequestPriority {
    VERY_HIGH, HIGH, LOW
  }

  private final Context context;
  private final RequestPriority requestPriority;
  private final String pathAndQuery;

  public GDKGenericRequest(Context context, RequestPriority requestPriority, String pathAndQuery) {

    // The application context is kept so a request waiting for the network holds no Activity.
    this.context = context.getApplicationContext();
    this.requestPriority = requestPriority;
    this.pathAndQuery = pathAndQuery;
  }

  public RequestPriority getRequestPriority() {

    return requestPriority;
  }

  public boolean canHaveRequestTwiceInQueue() {

    return false;
  }

  protected void onSuccess() {

  }

  @Override
  public void run() {

    boolean done = false;

    if (GDKNetworkReceiver.isNetworkAvailable(context)) {

      try {

        // pathAndQuery is appended as is, so the resource string supplies any slash between them.
        // A malformed URL is an IOException and counts as not done.
        URL url = new URL(context.getString(GDKId.getString("gdk_server_url", context)) + pathAndQuery);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Any code but 200, redirects included, leaves the request waiting.
        done = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        connection.disconnect();
      } catch (IOException e) {

        // Not done: it waits below.
      }
    }

    // Waiting before it leaves the running set, so no request of its class slips in between.
    if (!done) {

      GDKRequestPool.addToWaitingPool(this);
    }

    GDKRequestPool.removeFromCurrentlyRunningRequestPool(this);

    if (done) {

      // Runs only after a 200 and after the request has left the running set.
      onSuccess();
    }
  }
}
