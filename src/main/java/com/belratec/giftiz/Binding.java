/*
 * Bridges a Unity game to the Giftiz SDK on Android by forwarding each call to GiftizSDK with
 * Unity's current activity. onResume registers this object as the SDK's button-update delegate, so
 * each update makes buttonNeedsUpdate re-read the button status and send it to the Unity object
 * GiftizListener as text. buttonClicked shows an error dialog when the SDK rejects a click.
 */
package com.belratec.giftiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.purplebrain.giftiz.sdk.GiftizSDK;
import com.purplebrain.giftiz.sdk.util.GDKId;
import com.unity3d.player.UnityPlayer;

public class Binding implements GiftizSDK.Inner.ButtonNeedsUpdateDelegate {

	private static final String TAG_BINDING = "GiftizBinding";
	private static final String TAG_LISTENER = "GiftizListener";

	public void onResume() {
		Log.v(TAG_BINDING, "onResume");
		GiftizSDK.onResumeMainActivity(UnityPlayer.currentActivity);
		// The delegate is set here rather than in a constructor, so this object receives button
		// updates only after onResume has run.
		GiftizSDK.Inner.setButtonNeedsUpdateDelegate(this);
	}

	public void onPause() {
		Log.v(TAG_BINDING, "onPause");
		GiftizSDK.onPauseMainActivity(UnityPlayer.currentActivity);
	}

	@Override
	public void buttonNeedsUpdate() {
		Log.v(TAG_BINDING, "buttonNeedsUpdate");
		// The callback carries no status, so the current one is fetched again and pushed to Unity.
		this.getButtonStatus();
	}

	public void missionComplete() {
		Log.v(TAG_BINDING, "missionComplete");
		GiftizSDK.missionComplete(UnityPlayer.currentActivity);
	}

	public void inAppPurchase(float amountPayedByUser) {
		Log.v(TAG_BINDING, "inAppPurchase");
		GiftizSDK.inAppPurchase(UnityPlayer.currentActivity, amountPayedByUser);
	}

	public void getButtonStatus() {
		Log.v(TAG_BINDING, "getButtonStatus");
		// Stays empty for any status not matched below, so Unity then receives an empty string.
		String status = "";
		switch (GiftizSDK.Inner.getButtonStatus(UnityPlayer.currentActivity)) {
		case ButtonInvisible:
			status = "ButtonInvisible";
			break;
		case ButtonNaked:
			status = "ButtonNaked";
			break;
		case ButtonBadge:
			status = "ButtonBadge";
			break;
		case ButtonWarning:
			status = "ButtonWarning";
			break;
		default:
			break;
		}
		// Unity calls the method buttonNeedsUpdate on the GameObject named GiftizListener with a
		// value such as "ButtonBadge".
		UnityPlayer.UnitySendMessage(TAG_LISTENER, "buttonNeedsUpdate", status);

	}

	/**
	 * The user clicked the button
	 */
	public void buttonClicked() {
		Log.v(TAG_BINDING, "buttonClicked");
		// False means the SDK did not handle the click, which triggers the error dialog.
		boolean ok = GiftizSDK.Inner.buttonClicked(UnityPlayer.currentActivity);
		if (!ok) {
			// Dialogs must be created and shown on the UI thread, and this method may be called
			// from Unity's thread.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
					// GDKId resolves each resource id by name, so the dialog texts come from the
					// SDK's string resources.
					alertDialog.setTitle(UnityPlayer.currentActivity.getString(GDKId.getString("gdk_error", UnityPlayer.currentActivity)));
					alertDialog.setMessage(UnityPlayer.currentActivity.getString(GDKId.getString("gdk_no_network", UnityPlayer.currentActivity)));
					alertDialog.setButton(UnityPlayer.currentActivity.getString(GDKId.getString("gdk_ok", UnityPlayer.currentActivity)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}

			});
		}
	}

}
