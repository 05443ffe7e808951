/*
 * Shows how far and how long someone travelled for one meeting, using the MeetingModel that
 * arrives in the "MEETING_MODEL" intent extra. On every resume the activity passes the current
 * location text and coordinates from the intent to the presenter. The presenter answers through
 * the success or failure callback. Success fills the time and distance fields. Failure opens the
 * common dialog. A loading dialog is built when first needed, closed in dismissProgressDialog and
 * in onStop, and then dropped. The next button forwards the same meeting model to MeetingStatus.
 */
package com.jalrera.starcke.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.mvp.presentor.DistanceTravelledPresentor;
import com.jalrera.starcke.mvp.presentorimp.DistanceTravelledPresentorImp;
import com.jalrera.starcke.mvp.views.DistanceTravelledView;
import com.jalrera.starcke.utils.CommonFunc;

public class DistanceTravelled extends SupportActivity implements DistanceTravelledView,View.OnClickListener {

    /**
     * Created in onCreate. Results come back through the DistanceTravelledView callbacks this
     * activity implements.
     */
    private DistanceTravelledPresentor distanceTravelledPresentor = null;


    /**
     * Loading dialog; null whenever no dialog is kept. It is set back to null on dismiss, so each
     * show/dismiss cycle builds a fresh one.
     */
    private android.app.Dialog dialog = null;

    @Override
    public void showProgressDialog() {

        // Building only when null means repeated show calls while a dialog exists reuse it instead
        // of stacking a second one.
        if (dialog == null) {

            dialog = new android.app.Dialog(this);

            // Back cannot close the dialog, so only dismissProgressDialog or onStop removes it.
            dialog.setCancelable(false);


            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.loaging_layout);


        }

        if (!dialog.isShowing()) {

            dialog.show();

        }

    }

    @Override
    public void afterDistanceTravelledDownlodeFail(String message, String title, boolean isInternetError) {

        CommonFunc.commonDialog(this, title, message, isInternetError, this, findViewById(R.id.fragment_distance_travelled_top_view));
    }

    /**
     * Both texts are set first, and then any empty value is overwritten with "NA". For example,
     * time "" and distance "4 km" end up showing "NA" and "4 km".
     */
    @Override
    public void afterDistanceTravelledDownlodeSuccess(String time,String distance) {

        ((AppCompatTextView)findViewById(R.id.fragment_show_time_distance_id)).setText(distance);

        ((AppCompatTextView)findViewById(R.id.fragment_show_time_time_id)).setText(time);

        if(time.isEmpty()){

            ((AppCompatTextView)findViewById(R.id.fragment_show_time_time_id)).setText("NA");

        }

        if(distance.isEmpty()){

            ((AppCompatTextView)findViewById(R.id.fragment_show_time_distance_id)).setText("NA");


        }


    }

    @Override
    public void dismissProgressDialog() {

        if (dialog != null) {

            if (dialog.isShowing()) {

                dialog.dismiss();

            }

            // Dropping the reference makes the next showProgressDialog build a new dialog.
            dialog = null;

        }


    }















    /**
     * The intent must carry a "MEETING_MODEL" extra, because getExtras and getFullName are called
     * on it unchecked. The layout is inflated into the content_support container provided by
     * SupportActivity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        RelativeLayout mainContentView = findViewById(R.id.content_support);

        getLayoutInflater().inflate(R.layout.fragment_distance_travelled, mainContentView);


        MeetingModel meetingModel = (MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL");
        getSupportActionBar().setTitle(meetingModel.getFullName() + "'s travel distance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar field comes from SupportActivity. Its navigation icon behaves like the back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });


        findViewById(R.id.fragment_show_time_dest_next_button).setOnClickListener(this);


        distanceTravelledPresentor = new DistanceTravelledPresentorImp(this);




    }




    /**
     * The request is sent on every resume, so coming back from MeetingStatus fetches fresh values.
     * Missing latitude or longitude extras become 0.0.
     */
    @Override
    public void onResume() {

        super.onResume();

        distanceTravelledPresentor.getTheDistanceTravelledAndTimetaken(this,getIntent().getStringExtra("currentLoc"),new LatLng(getIntent().getDoubleExtra("currentLat",0.0),getIntent().getDoubleExtra("currentLng",0.0)),
        this, findViewById(R.id.fragment_distance_travelled_top_view));


    }





    @Override
    public final void onStop() {

        super.onStop();

        if (distanceTravelledPresentor != null) {
            // The presenter is told to stop before the dialog is dismissed, so no loading dialog
            // outlives the visible screen.
            distanceTravelledPresentor.onStopMvpPresentor();
        }

        dismissProgressDialog();

    }








    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.fragment_show_time_dest_next_button) {

                Intent intent = new Intent(this,MeetingStatus.class);
                // Re-reads the same serialized extra rather than the local model from onCreate,
                // and passes it on unchanged.
                intent.putExtra("MEETING_MODEL",getIntent().getExtras().getSerializable("MEETING_MODEL"));
                startActivity(intent);

        }

    }
}
