/*
 * Tracks the host's main activity and the Giftiz button it shows, and sends game events to the
 * server as queued requests. Resume and pause set the resumed flag and register or unregister one
 * shared connectivity receiver. A missionComplete that the server answers with 200 sets the badge.
 * Inner computes the button status from the resumed flag, the network and the badge, and calls its
 * delegate whenever the badge flips. A click opens the server URL and clears the badge.
 */
package com.purplebrain.giftiz.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.purplebrain.giftiz.sdk.request.GDKGenericRequest;
import com.purplebrain.giftiz.sdk.request.GDKNetworkReceiver;
import com.purplebrain.giftiz.sdk.request.GDKRequestPool;
import com.purplebrain.giftiz.sdk.util.GDKId;

public class GiftizSDK {

  /**
   * One shared instance, so onPauseMainActivity unregisters the same receiver that
   * onResumeMainActivity registered.
   */
  private static final GDKNetworkReceiver networkReceiver = new GDKNetworkReceiver();

  /**
   * Volatile because request callbacks such as onSuccess run on the thread that runs the request,
   * not on the UI thread.
   */
  private static volatile boolean mainActivityResumed;

  // From a mission complete accepted by the server until the user clicks the button.
  private static volatile boolean badge;

  public static void onResumeMainActivity(Activity activity) {

    mainActivityResumed = true;
    activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  public static void onPauseMainActivity(Activity activity) {

    mainActivityResumed = false;
    // Android's unregisterReceiver throws IllegalArgumentException if the receiver is not
    // registered, so each pause must follow a resume.
    activity.unregisterReceiver(networkReceiver);
  }

  public static void missionComplete(Activity activity) {

    // onSuccess runs only on an HTTP 200, so the badge may appear only after the request has
    // waited for the network and been sent later.
    GDKRequestPool.addRequest(new GDKGenericRequest(activity, GDKGenericRequest.RequestPriority.VERY_HIGH, "missionComplete") {

      @Override
      protected void onSuccess() {

        setBadge(true);
      }
    });
  }

  public static void inAppPurchase(Activity activity, float amountPayedByUser) {

    // The amount goes into the query by string concatenation, so 1.5f is sent as
    // "amountPayedByUser=1.5".
    GDKRequestPool.addRequest(new GDKGenericRequest(activity, GDKGenericRequest.RequestPriority.HIGH, "inAppPurchase?amountPayedByUser=" + amountPayedByUser) {

      // Returning true lets two purchases queue together, where the default false applies to
      // missionComplete.
      @Override
      public boolean canHaveRequestTwiceInQueue() {

        return true;
      }
    });
  }

  private static void setBadge(boolean newBadge) {

    // The delegate hears only of changes: two accepted missions in a row notify once, for false to
    // true.
    boolean changed = badge != newBadge;
    badge = newBadge;

    if (changed && Inner.buttonNeedsUpdateDelegate != null) {

      Inner.buttonNeedsUpdateDelegate.buttonNeedsUpdate();
    }
  }

  public static class Inner {

    public enum ButtonStatus {
      ButtonInvisible, ButtonNaked, ButtonBadge, ButtonWarning
    }

    public interface ButtonNeedsUpdateDelegate {

      void buttonNeedsUpdate();
    }

    private static volatile ButtonNeedsUpdateDelegate buttonNeedsUpdateDelegate;

    public static void setButtonNeedsUpdateDelegate(ButtonNeedsUpdateDelegate delegate) {

      buttonNeedsUpdateDelegate = delegate;
    }

    /**
     * The checks run in order, so a paused activity shows ButtonInvisible even when offline, and
     * ButtonWarning hides the badge without clearing it.
     */
    public static ButtonStatus getButtonStatus(Activity activity) {

      if (!mainActivityResumed) {

        return ButtonStatus.ButtonInvisible;
      }

      if (!GDKNetworkReceiver.isNetworkAvailable(activity)) {

        return ButtonStatus.ButtonWarning;
      }

      return badge ? ButtonStatus.ButtonBadge : ButtonStatus.ButtonNaked;
    }

    public static boolean buttonClicked(Activity activity) {

      // When offline it returns false before the badge is cleared, so the badge survives the
      // click.
      if (!GDKNetworkReceiver.isNetworkAvailable(activity)) {

        return false;
      }

      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(GDKId.getString("gdk_server_url", activity)))));
      setBadge(false);

      return true;
    }
  }
}
