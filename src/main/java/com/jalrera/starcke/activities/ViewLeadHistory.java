/*
 * Shows the history of one lead as a list inside the support screen's content area, loading it
 * through a presenter. onCreate inflates the layout and builds the presenter with this activity as
 * its view. onResume and swipe-to-refresh each request the history for the intent's "leadId"
 * extra. Success installs a new adapter over the returned list, while failure shows a dialog plus
 * an alert text over an empty list. onStop stops the presenter and closes any progress dialog that
 * is still showing.
 */
package com.jalrera.starcke.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.LeadsHistoryDataModel;
import com.jalrera.starcke.mvp.presentor.ViewLeadsHistoryPresentor;
import com.jalrera.starcke.mvp.presentorimp.ViewLeadsHistoryPresentorImp;
import com.jalrera.starcke.mvp.views.ViewLeadsHistoryView;
import com.jalrera.starcke.utils.CommonFunc;

import java.util.ArrayList;

public class ViewLeadHistory extends SupportActivity implements SwipeRefreshLayout.OnRefreshListener, ViewLeadsHistoryView {



    /**
     * Built in onCreate, which always runs before onResume and onRefresh use it; onStop still
     * checks for null.
     */
    private ViewLeadsHistoryPresentor viewLeadsHistoryPresentor =null;


    /**
     * Created lazily and reused while it exists; dismissProgressDialog sets it back to null, so
     * the next show builds a fresh dialog.
     */
    private Dialog dialogProgress =null;



    @Override
    public void showProgressDialog() {
        // Nothing is shown unless CommonFunc.isActivityPresent reports this activity as present.
        if(CommonFunc.isActivityPresent(this)) {
            {
                if (dialogProgress == null) {
                    dialogProgress = new Dialog(ViewLeadHistory.this);
                    // Not cancelable, so back or an outside touch cannot close it while a load is
                    // running.
                    dialogProgress.setCancelable(false);
                    // A transparent window background leaves only the loaging_layout content
                    // visible.
                    dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialogProgress.setContentView(R.layout.loaging_layout);
                }
                // Guards against calling show twice when several requests ask for the dialog.
                if (!dialogProgress.isShowing()) {
                    dialogProgress.show();
                }

            }
        }
    }



 /**
  * Adapter over the list it is given; a new one is installed for each result instead of updating
  * an existing one.
  */
 public class JaldiLeadHisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
 {
     private  ArrayList<LeadsHistoryDataModel> jaldiLeadHistoryDataModels =null;
     public JaldiLeadHisAdapter(ArrayList<LeadsHistoryDataModel> jaldiLeadHistoryDataModels)
     {
         this.jaldiLeadHistoryDataModels = jaldiLeadHistoryDataModels;
     }

     @Override
     public int getItemCount() {
         // Row count is the list size, so the empty list from postErrorMessage shows no rows.
         return jaldiLeadHistoryDataModels.size();
     }

     @NonNull
     @Override
     public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(ViewLeadHistory.this).inflate(R.layout.jaldi_lead_history_row,parent,false);
         return  new HisHolder(view);
     }

     @Override
     public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
         HisHolder hisHolder = (HisHolder)holder;
         // Each field is read through getAdapterPosition, not the position argument; concatenating
         // with "" turns the value into a String before setText.
         hisHolder.textViewStatus.setText(""+jaldiLeadHistoryDataModels.get(hisHolder.getAdapterPosition()).getStatusName());

         // The follow-up row is shown only when a follow-up date is present
         if(jaldiLeadHistoryDataModels.get(hisHolder.getAdapterPosition()).getFollowUpDate()!=null &&!jaldiLeadHistoryDataModels.get(hisHolder.getAdapterPosition()).getFollowUpDate().isEmpty()) {
             hisHolder.linearLayoutFollowupdate.setVisibility(View.VISIBLE);
             hisHolder.textViewFollowUpDate.setText("" + jaldiLeadHistoryDataModels.get(hisHolder.getAdapterPosition()).getFollowUpDate());
         } else
             hisHolder.linearLayoutFollowupdate.setVisibility(View.GONE);
         hisHolder.textViewRemark.setText(""+ jaldiLeadHistoryDataModels.get(hisHolder.getAdapterPosition()).getRemarks());
         hisHolder.textViewAddedOn.setText(""+jaldiLeadHistoryDataModels.get(hisHolder.getAdapterPosition()).getJCOnDate());


     }

     /**
      * Looks up the row's views once when the row is inflated, so binding only sets text and
      * visibility.
      */
     public class HisHolder extends RecyclerView.ViewHolder
     {
         private AppCompatTextView textViewStatus = null;
         private AppCompatTextView textViewFollowUpDate = null;
         private AppCompatTextView textViewRemark = null;
         private AppCompatTextView textViewAddedOn = null;
         private LinearLayoutCompat linearLayoutFollowupdate = null;
         public HisHolder(View view)
         {
             super(view);
             textViewStatus = view.findViewById(R.id.jaldi_leads_his_row_status_id);
             textViewFollowUpDate = view.findViewById(R.id.jaldi_leads_his_row_followdate_id);
             textViewRemark = view.findViewById(R.id.jaldi_leads_his_row_remark_id);
             textViewAddedOn = view.findViewById(R.id.jaldi_leads_his_row_added_on_id);
             linearLayoutFollowupdate = view.findViewById(R.id.jaldi_leads_his_row_followdate_layout_id);
         }
     }
 }









    /**
     * Puts the message in the alert text and installs an adapter over an empty list, which removes
     * any rows left from an earlier successful load.
     */
    private void postErrorMessage(String msg) {
        findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.VISIBLE);
        ((AppCompatTextView)findViewById(R.id.fragment_leave_alert_textview_id)).setText(msg);
        ArrayList<LeadsHistoryDataModel> jaldiLeadHistoryDataModels = new ArrayList<>();
        ((RecyclerView)findViewById(R.id.fragment_leave_recycleview_id))
                .setLayoutManager(new LinearLayoutManager(ViewLeadHistory.this,RecyclerView.VERTICAL,false));

        ((RecyclerView)findViewById(R.id.fragment_leave_recycleview_id))
                .setAdapter(new JaldiLeadHisAdapter(jaldiLeadHistoryDataModels));
    }





    @Override
    public void afterLeadHistoryDownloadFail(String errorMessage, String errorTitle, boolean isShowTryAgain) {
        // The dialog gets the title, message and try-again flag together with this activity and
        // the top view; the list is then cleared by postErrorMessage.
        CommonFunc.commonDialog(ViewLeadHistory.this, errorTitle,errorMessage,isShowTryAgain,ViewLeadHistory.this, findViewById(R.id.fragment_leave_info_top_view));
        postErrorMessage(errorMessage);
    }



    @Override
    public void afterLeadHistoryDownloadSuccess(ArrayList<LeadsHistoryDataModel> leadsHistoryList) {
        // Hides any alert text left over from an earlier failure before the new rows are shown.
        findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.GONE);
         ((RecyclerView)findViewById(R.id.fragment_leave_recycleview_id))
                .setLayoutManager(new LinearLayoutManager(ViewLeadHistory.this,RecyclerView.VERTICAL,false));

         ((RecyclerView)findViewById(R.id.fragment_leave_recycleview_id))
                 .setAdapter(new JaldiLeadHisAdapter(leadsHistoryList));
    }






    @Override
    public void dismissProgressDialog() {
        // Dismissal only happens while CommonFunc.isActivityPresent reports the activity as
        // present; otherwise the reference is kept.
        if(CommonFunc.isActivityPresent(this))
        {
            if(dialogProgress!=null)
            {
                if(dialogProgress.isShowing())
                {
                    dialogProgress.dismiss();
                }
                // Dropping the reference means the next showProgressDialog builds a new dialog.
                dialogProgress=null;
            }
        }
    }


   @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must run first, because the content_support container and the toolbar field used below
        // are only available after it.
        super.onCreate(savedInstanceState);
        RelativeLayout contentSupport= findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_leave_info, contentSupport);
        // The title is taken from the launching intent's action string.
        getSupportActionBar().setTitle(getIntent().getAction());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((SwipeRefreshLayout)findViewById(R.id.fragment_leave_swipe_refresh_id)).setOnRefreshListener(ViewLeadHistory.this);
        // The floating add button in the inflated layout is hidden on this screen, and the alert
        // text stays hidden until a failure.
        findViewById(R.id.fragment_leave_add_leave_floatbutton).setVisibility(View.GONE);
        findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.GONE);
        // The presenter receives this activity as its view, which implements the progress and
        // result callbacks below.
        viewLeadsHistoryPresentor = new ViewLeadsHistoryPresentorImp(this);

    }

    @Override
    public void onRefresh() {
        findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.GONE);
        ((SwipeRefreshLayout)findViewById(R.id.fragment_leave_swipe_refresh_id)).setRefreshing(false);
        // Sends the same request as onResume, for the lead id taken from the "leadId" intent
        // extra.
        viewLeadsHistoryPresentor.reqToDOwnloadLeadHistory(ViewLeadHistory.this,getIntent().getStringExtra("leadId"),ViewLeadHistory.this, findViewById(R.id.fragment_leave_info_top_view));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the history.
        viewLeadsHistoryPresentor.reqToDOwnloadLeadHistory(ViewLeadHistory.this,getIntent().getStringExtra("leadId"),ViewLeadHistory.this, findViewById(R.id.fragment_leave_info_top_view));
    }


    @Override
    public final void onStop() {
        super.onStop();

        if(viewLeadsHistoryPresentor!=null)
        {
            viewLeadsHistoryPresentor.OnStopMvp();
        }
        // Closes the progress dialog so it does not stay up after the activity stops.
        dismissProgressDialog();

    }
}
