/*
 * Shows the end-of-subscription layout and closes the whole app when its close button is tapped.
 */
package com.jalrera.starcke.uservalidating;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.R;

/**
 * Shown when the subscription has ended. It only tells the user so and closes the app; there is
 * no way on from here into the app.
 */
public class EndOfSubscription extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_of_subscription);
        findViewById(R.id.activity_end_of_subscription_close_button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this activity and every activity below it in the task,
                // so Back cannot return to earlier screens.
                finishAffinity();
            }
        });
    }
}
