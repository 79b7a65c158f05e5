/*
 * React Native bridge module that lets JavaScript start, stop and query ForegroundCoreService. The
 * constructor stores its context in a static field that startForegroundService and
 * closeForegroundService read, and both return silently if the field was never set.
 * hasForegroundService answers through a callback, checking active notifications on newer Android
 * and the running-services list on older releases.
 */
package RalneNix;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.quariza.task.service.ForegroundCoreService;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = RalneNixModule.NAME)
public class RalneNixModule extends ReactContextBaseJavaModule {
  public static final String NAME = "RalneNixModule";

  /**
   * Static, so every instance shares it and it holds the context of the most recently constructed
   * module.
   */
  private static ReactApplicationContext reactContext;

  public RalneNixModule(ReactApplicationContext context) {
    super(context);

    reactContext = context;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void startForegroundService() {
    Log.d(NAME, "startForegroundService: ");
    if (reactContext == null) {
      return;
    }
    Intent notificationIntent = new Intent(reactContext.getApplicationContext(), ForegroundCoreService.class);
    // From Android O, a background start must go through startForegroundService. The platform then
    // expects the service to call startForeground within a short time.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
      reactContext.getApplicationContext().startForegroundService(notificationIntent);
    }else{
      reactContext.getApplicationContext().startService(notificationIntent);
    }
  }

  @ReactMethod
  public void closeForegroundService() {
    Log.d(NAME, "closeForegroundService: ");
    if (reactContext == null) {
      return;
    }
    Intent notificationIntent = new Intent(reactContext.getApplicationContext(), ForegroundCoreService.class);
    // Uses an explicit intent for the same service class, so it stops the instance started above.
    reactContext.getApplicationContext().stopService(notificationIntent);
  }

  @ReactMethod
  public void hasForegroundService (Callback callback) {
    // This branch is taken only for API levels above R.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
      NotificationManager notificationManager = (NotificationManager)this.getReactApplicationContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      // Only the first active notification is examined. The result is true when its channel ID
      // equals the service's CHANNEL_ID.
      callback.invoke(
        notificationManager.getActiveNotifications().length > 0
         && notificationManager.getActiveNotifications()[0].getNotification().getChannelId().equals(ForegroundCoreService.CHANNEL_ID)
      );
    } else {
      ActivityManager manager = (ActivityManager)this.getReactApplicationContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
      // Any running service flagged as foreground makes the answer true, whichever class it is.
      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        if (service.foreground) {
          callback.invoke(true);
          return;
        }
      }
      // Reached only when no listed service is in the foreground.
      callback.invoke(false);
    }
  }
}
