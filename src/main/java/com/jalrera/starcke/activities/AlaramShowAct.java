/*
 * Shows a full-screen alarm that wakes the screen and shows over the lock screen, displays the
 * message from the launching intent and plays the default alarm sound after a delay. A completed
 * swipe opens SplashScreen and closes the alarm. The handler and ringtone fields are shared: the
 * delayed task sets the ringtone, and onStop cancels a pending start and stops a playing sound.
 */
package com.jalrera.starcke.activities;

import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalrera.starcke.R;
import com.jalrera.starcke.SplashScreen;
import com.jalrera.starcke.customwidgits.SwipeButton;
import com.jalrera.starcke.customwidgits.SwipeButtonCustomItems;

public class AlaramShowAct extends AppCompatActivity
{
    /**
     * Stays null until the delayed task runs; onRestart uses this to decide whether to schedule
     * the sound again.
     */
    private Ringtone ringtone = null;
    private final Handler handler = new Handler();
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alaram_show);
        Window window = getWindow();
        // These flags keep the screen on, turn it on and show the activity above the lock screen,
        // so the alarm is seen on a sleeping device.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        startTheMediaPlayer();
        ((AppCompatTextView) findViewById(R.id.activity_alaram_show_message_textview_id)).setText(""+getIntent().getStringExtra("message"));
        swipeButtonStuff();
    }

    private void startTheMediaPlayer()
    {
        // The sound starts 3000 ms after the screen is created, or after it comes back if it
        // stopped before that.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                ringtone.play();
            }
        }, 3000);
    }

    private void stopMediaPlayer()
    {
        if(ringtone != null)
        {
            if(ringtone.isPlaying())
            {
                ringtone.stop();
            }
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        // Removing every callback drops a start still waiting out its delay, so the sound cannot
        // begin after the screen has stopped.
        handler.removeCallbacksAndMessages(null);
        stopMediaPlayer();
    }

    @Override
    public final void onRestart()
    {
        super.onRestart();
        // Once the sound has started, the ringtone reference is kept, so returning to the screen
        // does not play it again.
        if(ringtone == null)
        {
            startTheMediaPlayer();
        }
    }

    private void swipeButtonStuff() {
        SwipeButton swipeButton = findViewById(R.id.activity_alaram_show_ok_button_id);
        SwipeButtonCustomItems swipeButtonCustomItems = new SwipeButtonCustomItems() {
            @Override
            public void onSwipeConfirm()
            {
                Intent intent = new Intent(AlaramShowAct.this, SplashScreen.class);
                startActivity(intent);
                AlaramShowAct.this.finish();
            }
        };
        swipeButtonCustomItems.setButtonPressText("Swipe right to exit >>")
                .setGradientColor1(Color.GRAY)
                .setGradientColor2(0xff666666)
                .setGradientColor2Width(60)
                .setGradientColor3(0xff333333)
                .setPostConfirmationColor(Color.GRAY)
                .setActionConfirmDistanceFraction(0.7)
                .setActionConfirmText("Meeting reminder notified");

        // The swipe settings are applied only when the view is found in the layout.
        if(swipeButton != null)
        {
            swipeButton.setSwipeButtonCustomItems(swipeButtonCustomItems);
        }

    }
}
