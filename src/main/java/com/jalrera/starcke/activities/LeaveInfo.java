/*
 * Shows the user's leaves with pull-to-refresh, lets a leave be cancelled, and opens ApplyForLeave
 * from a floating button. The presenter loads the list on every resume and refresh. Success
 * replaces the RecyclerView adapter with a new LeaveListAdapter built from the downloaded list.
 * Failure writes the message into the alert text. Cancelling goes through OnCancelButtonClick. A
 * successful cancel shows a toast and reloads the list. dismissProgressDialog also ends the swipe
 * spinner, so the same call closes whichever loading indicator is active.
 */
package com.jalrera.starcke.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrera.starcke.R;
import com.jalrera.starcke.adapters.LeaveListAdapter;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.LeaveDataModel;
import com.jalrera.starcke.mvp.presentor.LeaveFragPresentor;
import com.jalrera.starcke.mvp.presentorimp.LeaveFragPresentorImp;
import com.jalrera.starcke.mvp.views.LeaveFragmentView;
import com.jalrera.starcke.utils.CommonFunc;

import java.util.ArrayList;

public class LeaveInfo extends SupportActivity implements LeaveFragmentView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {



    private LeaveFragPresentor leaveFragPresentor = null;



    /**
     * Loading dialog. It is null while none is kept and rebuilt after each dismiss.
     */
    private android.app.Dialog dialog = null;

    @Override
    public void showProgressDialog() {

        // Building only when null means repeated show calls reuse the existing dialog.
        if (dialog == null) {

            dialog = new android.app.Dialog(this);

            dialog.setCancelable(false);


            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.loaging_layout);


        }

        if (!dialog.isShowing()) {

            dialog.show();

        }

    }

    /**
     * The flag is passed unchanged to CommonFunc.commonDialog along with this activity and the top
     * view.
     */
    @Override
    public void afterLeaveCancelFail(String errorMesage, String errorTitle, boolean fromalert) {

        CommonFunc.commonDialog(this, errorTitle, errorMesage, fromalert, this, findViewById(R.id.fragment_leave_info_top_view));
    }

    /**
     * After a cancel succeeds the whole list is requested again, so the cancelled leave's new
     * state comes from the server.
     */
    @Override
    public void afterLeaveCancelSuccess(String messgae) {

        Toast.makeText(this,messgae,Toast.LENGTH_SHORT).show();

        leaveFragPresentor.reqToLodeTheLeaveList(this, this, findViewById(R.id.fragment_leave_info_top_view));
    }

    /**
     * The dialog opens only when fromalert is true. The alert text is made visible and updated in
     * both cases.
     */
    @Override
    public void afterLeavesListDownlodeFail(String errorMesage, String errorTitle, boolean fromalert) {

        if (fromalert) {

            CommonFunc.commonDialog(this, errorTitle, errorMesage, fromalert, this, findViewById(R.id.fragment_leave_info_top_view));
        }
        if (findViewById(R.id.fragment_leave_alert_textview_id).getVisibility() == View.GONE) {
            findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.VISIBLE);
        }
        ((AppCompatTextView) findViewById(R.id.fragment_leave_alert_textview_id)).setText(errorMesage);

    }

    /**
     * Each success sets a new layout manager and a new LeaveListAdapter. This activity is passed
     * to the adapter along with the list.
     */
    @Override
    public void afterLeavesListDownlodeSuccess(ArrayList<LeaveDataModel> leaveDataModels) {


        if (findViewById(R.id.fragment_leave_alert_textview_id).getVisibility() == View.VISIBLE) {
            findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.GONE);
        }

        ((RecyclerView) findViewById(R.id.fragment_leave_recycleview_id)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) findViewById(R.id.fragment_leave_recycleview_id)).setAdapter(new LeaveListAdapter(this, leaveDataModels,this));

    }

    /**
     * onRefresh never stops the swipe spinner itself. The spinner ends here, together with the
     * dialog.
     */
    @Override
    public void dismissProgressDialog() {

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.fragment_leave_swipe_refresh_id);
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {

            swipeRefreshLayout.setRefreshing(false);

        }


        if (dialog != null) {

            if (dialog.isShowing()) {

                dialog.dismiss();

            }

            dialog = null;

        }
    }

    /**
     * Public entry point that asks the presenter to cancel the leave with the given id. The result
     * arrives in afterLeaveCancelSuccess or afterLeaveCancelFail.
     */
    public void OnCancelButtonClick(String leaveId){

        leaveFragPresentor.reqToCancelTheLeave(leaveId,this, this, findViewById(R.id.fragment_leave_info_top_view));

    }








    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        RelativeLayout mainContentView = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_leave_info, mainContentView);


        getSupportActionBar().setTitle("My leaves");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        ((SwipeRefreshLayout) findViewById(R.id.fragment_leave_swipe_refresh_id)).setOnRefreshListener(this);


        findViewById(R.id.fragment_leave_add_leave_floatbutton).setOnClickListener(this);




        // Created before onResume, which calls it first.
        leaveFragPresentor = new LeaveFragPresentorImp(this);

        ((RecyclerView)findViewById(R.id.fragment_leave_recycleview_id)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only dragging and idle are handled. While the list is settling, the floating
                // button keeps its current state.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ((FloatingActionButton)findViewById(R.id.fragment_leave_add_leave_floatbutton)).hide();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ((FloatingActionButton)findViewById(R.id.fragment_leave_add_leave_floatbutton)).show();
                        break;
                }
            }
        });




    }








    @Override
    public void onResume() {

        super.onResume();

        // Reloads on every resume, so returning from ApplyForLeave shows the new request.
        leaveFragPresentor.reqToLodeTheLeaveList(this, this, findViewById(R.id.fragment_leave_info_top_view));


    }





    @Override
    public final void onStop() {

        super.onStop();

        if (leaveFragPresentor != null) {
            // The presenter is stopped before dismissing, which also clears a swipe spinner that
            // is still running.
            leaveFragPresentor.reqToMVPOnStop();
        }

        dismissProgressDialog();

    }














    @Override
    public void onRefresh() {

        // Unlike LeadsAct, the spinner keeps running until the presenter's dismissProgressDialog
        // call.
        leaveFragPresentor.reqToLodeTheLeaveList(this, this, findViewById(R.id.fragment_leave_info_top_view));


    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.fragment_leave_add_leave_floatbutton) {

                startActivity(new Intent(this, ApplyForLeave.class));

        }

    }
}
