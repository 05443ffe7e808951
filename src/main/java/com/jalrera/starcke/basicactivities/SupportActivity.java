package com.jalrera.starcke.basicactivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalrera.starcke.R;

/**
 * Base of the inner screens: a toolbar set as the action bar, and the content_support container
 * that each screen inflates its own layout into.
 */
public class SupportActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_base);
        toolbar = findViewById(R.id.activity_support_base_toolbar_id);
        setSupportActionBar(toolbar);
    }
}
