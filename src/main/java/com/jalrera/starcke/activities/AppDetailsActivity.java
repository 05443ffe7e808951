/*
 * Fills a read-only screen with the app's version and facts about the device. onCreate adds the
 * layout to the base activity's container, then writes each line through setText, which looks up a
 * text view by id. The battery line uses getHealthString to turn the health code from the sticky
 * battery broadcast into a word. Nothing is kept in fields, and nothing is reloaded after
 * creation.
 */
package com.jalrera.starcke.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.RootUtil;

/**
 * Shows the app version and the device details the login also sends: model, Android version,
 * RAM, battery and whether the device is rooted.
 */
public class AppDetailsActivity extends SupportActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        RelativeLayout mainContentView = findViewById(R.id.content_support);
        // The layout is added to the container the base activity provides, so the ids used below
        // can only be found after this line.
        getLayoutInflater().inflate(R.layout.activity_app_details, mainContentView);

        getSupportActionBar().setTitle("App details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // If the package lookup fails, the two version lines keep their layout text and the rest
        // of the screen still fills in.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            setText(R.id.activity_app_details_version_name_id, "App version: " + packageInfo.versionName);
            setText(R.id.activity_app_details_version_code_id, "Version code: " + packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setText(R.id.activity_app_details_device_id, "Device: " + Build.MANUFACTURER + " " + Build.MODEL);
        setText(R.id.activity_app_details_android_id, "Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");

        setText(R.id.activity_app_details_ram_id, "RAM: " + CommonFunc.totalRamMemorySize(this) + " MB");

        // The sticky battery broadcast, read the same way as at login.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no battery broadcast at hand, the battery line keeps its layout text. A missing
        // level shows as -1 and a missing health code as Unknown.
        if (batteryIntent != null) {
            setText(R.id.activity_app_details_battery_id, "Battery: " + batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) + "%, "
                    + batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) + ", "
                    + getHealthString(batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)));
        }
        setText(R.id.activity_app_details_battery_capacity_id, "Battery capacity: " + CommonFunc.getTotalBatteryCapacity(this));

        setText(R.id.activity_app_details_rooted_id, "Rooted: " + (RootUtil.isDeviceRooted() ? "Yes" : "No"));
    }

    /**
     * Every id passed here must name an AppCompatTextView in the inflated layout, or the cast
     * fails.
     */
    private void setText(int id, String text) {
        ((AppCompatTextView) findViewById(id)).setText(text);
    }

    /**
     * Maps a BatteryManager health code to a label. The -1 used when the extra is absent, and any
     * code not listed, such as the cold state, fall through to Unknown.
     */
    private String getHealthString(int code) {
        switch (code) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Over Heat";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "Over Voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Failure";
            default:
                return "Unknown";
        }
    }
}
