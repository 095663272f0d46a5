/*
 * A static helper that starts an activity from a flattened "package/class" component string. It
 * uses ACTION_MAIN and FLAG_ACTIVITY_NEW_TASK so a context that is not an activity can launch it.
 * It returns true once startActivity returns. An empty name, or any exception thrown while
 * launching, gives false, and exceptions are logged.
 */
package com.norletor.localesettingsprovider;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public final class PlatformWrapper {
    private PlatformWrapper() {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static boolean tryLaunchActivityByName(Context context, String componentName) {
        if (componentName.isEmpty())
            return false;

        try {
            context.startActivity(new Intent()
                    .setComponent(ComponentName.unflattenFromString(componentName))
                    .setAction(Intent.ACTION_MAIN)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        catch (Exception e) {
            Log.e("LocaleSettingsProvider", String.format(Locale.ROOT, "Can't launch app: %s", componentName), e);
            return false;
        }
    }
}
