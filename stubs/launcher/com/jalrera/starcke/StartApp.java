// Host launcher (Robolectric stands in for the device): starts SplashScreen as a launcher tap does and reports what a
// person sees on each screen it reaches: its texts, and a PNG in target/start/. Where the app asks the person for a
// setting or a permission, it answers yes, as a person would in the settings screen.
package com.jalrera.starcke;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shot = 0;

    @Test
    public void start() throws Exception {
        // The device's battery state, which a device always holds as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion").putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        ActivityController<?> screen = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup();
        for (int step = 0; step < 12 && screen != null; step++) {
            // On a device time runs on its own; here the main looper's clock moves only when told,
            // so each step jumps it four seconds to fire delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = (Activity) screen.get();
            report(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                report("dialog", dialog.getWindow().getDecorView());
                View yes = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                        : dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE) : null;
                if (yes != null) {
                    System.out.println("  tap: " + ((TextView) yes).getText());
                    yes.performClick();
                }
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Unlike on a device, the screen left behind gets no pause or stop; it is dropped,
                // and setup drives the new one to resumed.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            } else if (next != null || shadowOf(activity).getLastRequestedPermission() != null) {
                System.out.println("  in settings: " + (next != null ? next.getAction() : "permissions") + ", turned on");
                Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 1);
                Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class))
                        .setMode(AppOpsManager.OP_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
                // Unlike a device, no permission dialog shows and onRequestPermissionsResult never
                // comes; grants are set directly, and the activity only sees a pause and resume.
                screen.pause().resume();
            } else {
                break;
            }
        }
    }

    private void report(String name, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + (++shot) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
