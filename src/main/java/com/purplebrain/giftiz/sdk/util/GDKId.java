package com.purplebrain.giftiz.sdk.util;

import android.content.Context;

// The SDK's resources end up in the game's own package.
public class GDKId {

  public static int getString(String name, Context context) {

    // getIdentifier gives 0 for a missing name, and getString(0) then throws
    // Resources.NotFoundException.
    return context.getResources().getIdentifier(name, "string", context.getPackageName());
  }
}
