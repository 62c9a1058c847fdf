/*
 * Drives Binding as Unity would, under Robolectric, against a local HTTP server that records each
 * call's path and query at the port of the gdk_server_url resource. Statuses reach the test
 * through the "Unity" log tag that UnityPlayer.UnitySendMessage writes. setNetwork switches
 * connectivity through the shadow ConnectivityManager.
 */
package com.belratec.giftiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.purplebrain.giftiz.sdk.util.GDKId;
import com.purplebrain.giftiz.server.GiftizServerStandIn;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final String serverUrl = activity.getString(GDKId.getString("gdk_server_url", activity));
	private final ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
	/**
	 * The connected network present at start is kept so setNetwork(true) can restore it.
	 */
	private final NetworkInfo network = connectivity.getActiveNetworkInfo();
	private final Binding binding = new Binding();
	private GiftizServerStandIn server;

	@Before
	public void setUp() throws Exception {
		UnityPlayer.currentActivity = activity;
		server = new GiftizServerStandIn(serverUrl);
		binding.onResume();
	}

	@After
	public void tearDown() {
		// The SDK's state outlives a test: clear the badge.
		setNetwork(true);
		binding.buttonClicked();
		// Frees the port so the next test's server can bind to it.
		server.stop();
	}

	@Test
	public void buttonStatusFollowsActivityAndNetwork() {
		binding.getButtonStatus();
		assertEquals("ButtonNaked", unityStatus());

		setNetwork(false);
		binding.getButtonStatus();
		assertEquals("ButtonWarning", unityStatus());
		binding.buttonClicked();
		// An offline click is expected to show an alert dialog carrying the gdk_no_network string.
		assertEquals(activity.getString(GDKId.getString("gdk_no_network", activity)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The network is still off here, so ButtonInvisible shows that the resumed check comes
		// first.
		binding.onPause();
		binding.getButtonStatus();
		assertEquals("ButtonInvisible", unityStatus());
	}

	@Test
	public void acceptedMissionShowsBadgeUntilButtonClicked() throws Exception {
		binding.missionComplete();
		// The request runs on another thread, so the test polls until the badge reaches the Unity
		// log.
		waitFor(() -> "ButtonBadge".equals(unityStatus()));
		assertEquals(Arrays.asList("/missionComplete"), server.calls);

		binding.buttonClicked();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(serverUrl, intent.getDataString());
		// Clearing the badge flips it from true to false, which is what puts a fresh status into
		// the log.
		assertEquals("ButtonNaked", unityStatus());
	}

	@Test
	public void waitingRequestsGoOutOnceNetworkReturns() throws Exception {
		setNetwork(false);
		binding.missionComplete();
		binding.missionComplete();
		binding.inAppPurchase(1.5f);
		binding.inAppPurchase(2.5f);
		// Gives the queued requests time to run; offline, run skips the connection and sends them
		// back to waiting.
		Thread.sleep(300);
		assertTrue(server.calls.isEmpty());

		setNetwork(true);
		// Reaches the GDKNetworkReceiver registered by onResume, and idling the main looper
		// delivers it.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// On two pool threads, a second mission call would come before both purchases.
		waitFor(() -> server.calls.size() >= 3 && "ButtonBadge".equals(unityStatus()));
		// Sorting removes thread ordering: the "/inAppPurchase" paths sort before
		// "/missionComplete" because 'i' comes before 'm'.
		assertEquals(Arrays.asList("/inAppPurchase?amountPayedByUser=1.5", "/inAppPurchase?amountPayedByUser=2.5", "/missionComplete"),
				server.calls.stream().sorted().toList());
	}

	private void setNetwork(boolean connected) {
		// A null active network makes isNetworkAvailable return false.
		shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
	}

	private static String unityStatus() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// For example, "GiftizListener.buttonNeedsUpdate: ButtonBadge" becomes "ButtonBadge"; the
		// result is null when nothing has been logged.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg.replace("GiftizListener.buttonNeedsUpdate: ", "");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 polls of 50 ms, about 5 seconds, then one last check so a timeout fails the
		// test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
