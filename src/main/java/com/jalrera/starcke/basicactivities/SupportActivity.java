/*
 * Base activity that sets a layout holding a toolbar and a content container, and offers one
 * shared loading dialog. Subclasses call super.onCreate first and then inflate into
 * content_support, using the protected toolbar for navigation clicks.
 */
package com.jalrera.starcke.basicactivities;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
    /**
     * Created on the first show and kept for the activity's lifetime, so repeated show calls reuse
     * one dialog.
     */
    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_base);
        toolbar = findViewById(R.id.activity_support_base_toolbar_id);
        setSupportActionBar(toolbar);
    }

    /** The loading dialog the screens' presenters show while a request runs. */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            // Not cancelable, so the user cannot close it; only dismissProgressDialog does.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.loaging_layout);
        }
        // Skipped while the activity is finishing, since its window is going away; the isShowing
        // check keeps a second call from showing it twice.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
