/*
 * Reports the result of a licensing check to MainActivity: each callback logs the outcome under
 * the "license" tag, stores a status code on the activity and posts the activity's license
 * runnable to its handler, so the follow-up runs on that handler's thread rather than on the
 * licensing callback's. Static getters supply the key, the salt and the device's ANDROID_ID for
 * setting up the check.
 */
package com.game.drisk.license;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.game.drisk.ui.menu.MainActivity;

public class DriskLicenseCallback implements LicenseCheckerCallback {

  private static final String KEY = "YOUR_LICENSE_PUBLIC_KEY";
  private MainActivity app;

  private static final byte[] SALT = {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
  };

  public DriskLicenseCallback(MainActivity app) {
    this.app = app;
  }

  /**
   * Handles a result from the licensing server, and shall allow the user to
   * use the game
   */
  @Override
  public void allow() {
    Log.v("license","ALLOW");
    app.setLicenseStatus(1);
    app.getHandler().post(app.getLicenseRunnable());
  }

  @Override
  public void applicationError(
      LicenseCheckerCallback.ApplicationErrorCode errorCode) {
    Log.v("license","ERROR "+errorCode);
    // An application error is stored with the same status 1 as allow, so the activity cannot tell
    // the two apart.
    app.setLicenseStatus(1);
    app.getHandler().post(app.getLicenseRunnable());
  }

  @Override
  public void dontAllow() {
    Log.v("license","DONTALLOW");
    app.setLicenseStatus(2);
    app.getHandler().post(app.getLicenseRunnable());
  }

  public static byte[] getSALT() {
    return SALT;
  }

  public static String getKey() {
    return KEY;
  }

  public static String getDevice(ContentResolver contentResolver) {
    return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
  }

}
