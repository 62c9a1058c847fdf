/*
 * Runs a whole session with no assertions. It drives Binding through resume, status, a mission and
 * a purchase, waits for both server calls and the badge, then clicks and pauses. Finally it prints
 * the paths the server received.
 */
package com.belratec.giftiz;

import android.app.Activity;

import com.purplebrain.giftiz.sdk.GiftizSDK;
import com.purplebrain.giftiz.sdk.util.GDKId;
import com.purplebrain.giftiz.server.GiftizServerStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Plays Unity's part, calling Binding as a game would: mvn test -Dtest=UnityHostExample
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playAsUnity() throws Exception {
		// Sends Robolectric's log to standard output so each Unity message can be read on the
		// console.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		GiftizServerStandIn server = new GiftizServerStandIn(activity.getString(GDKId.getString("gdk_server_url", activity)));

		Binding binding = new Binding();
		binding.onResume();
		binding.getButtonStatus();
		binding.missionComplete();
		binding.inAppPurchase(4.99f);
		// Requests run on the SDK's threads.
		for (int i = 0; i < 100 && (server.calls.size() < 2 || GiftizSDK.Inner.getButtonStatus(activity) != GiftizSDK.Inner.ButtonStatus.ButtonBadge); i++) {
			// The loop ends after two calls and a badge, or after about 5 seconds, and the session
			// goes on either way.
			Thread.sleep(50);
		}
		binding.buttonClicked();
		binding.onPause();

		System.out.println("Giftiz server got: " + server.calls);
		// Frees the server's port.
		server.stop();
	}
}
