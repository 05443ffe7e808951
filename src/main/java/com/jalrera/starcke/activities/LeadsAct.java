/*
 * Lists leads fetched from the server and supports name search, pull-to-refresh and adding a new
 * lead. Two lists are kept. The global list holds the last download. The recycleview list holds
 * what the inner adapter shows, which is either the whole download or the search matches. Each
 * download callback rewrites both lists and then calls setTheAdapter. That method attaches the
 * adapter on its first call and only notifies it on later calls. Each row opens UpdateLead, unless
 * its status is "Closed", or opens ViewLeadHistory. Leads are fetched on every resume and refresh.
 * The presenter is stopped and the dialog dismissed in onStop.
 */
package com.jalrera.starcke.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.JaldiLeadsDataModel;
import com.jalrera.starcke.mvp.presentor.JaldiLeadsPresentor;
import com.jalrera.starcke.mvp.presentorimp.JaldiLeadsPresentorImp;
import com.jalrera.starcke.mvp.views.JaldiLeadsView;
import com.jalrera.starcke.utils.CommonFunc;

import java.util.ArrayList;

public class LeadsAct extends SupportActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, JaldiLeadsView {


    /**
     * Full result of the last successful download. It is the source the search filter reads from,
     * and it is emptied on a failed download.
     */
    private ArrayList<JaldiLeadsDataModel> LeadsDataModelsGlobel = new ArrayList<>();
    /**
     * The list the adapter reads directly. It holds the same model objects as the global list,
     * either all of them or the matching subset.
     */
    private ArrayList<JaldiLeadsDataModel> LeadsDataModelsForRecycleview = new ArrayList<>();
    /**
     * Null until the first setTheAdapter call. After that the same instance is kept and only
     * notified.
     */
    private JaldiLeadsAdapter LeadsAdapter = null;


    private JaldiLeadsPresentor LeadsPresentor = null;
    private android.app.Dialog dialogProgress = null;


    /**
     * This static accessor and the next two return the live objects of the given activity, not
     * copies. Changes made through them reach the list on screen only after refreshTheAdapter.
     */
    public static ArrayList getRecycleviewLeads(LeadsAct act) {

        return act.LeadsDataModelsForRecycleview;
    }

    public static ArrayList getGlobalLeads(LeadsAct act) {

        return act.LeadsDataModelsGlobel;
    }

    public static JaldiLeadsAdapter getLeadsAdapter(LeadsAct act) {

        return act.LeadsAdapter;
    }

    public static void refreshTheAdapter(LeadsAct act) {

        act.setTheAdapter();

    }


    /**
     * The first call builds the adapter with a vertical layout manager and attaches it. Later
     * calls only notifyDataSetChanged. This means every change must already be in
     * LeadsDataModelsForRecycleview before this is called.
     */
    private void setTheAdapter() {

        if (LeadsAdapter == null) {


            LeadsAdapter = new JaldiLeadsAdapter();

            ((RecyclerView) findViewById(R.id.fragment_leave_recycleview_id)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            ((RecyclerView) findViewById(R.id.fragment_leave_recycleview_id)).setAdapter(LeadsAdapter);

        } else {

            LeadsAdapter.notifyDataSetChanged();
        }
    }


    private void setTheSearchView() {


        findViewById(R.id.fragment_leave_searchview).setVisibility(View.VISIBLE);

        SearchView searchView = findViewById(R.id.fragment_leave_searchview);

        Spanned spanned = null;

        // The two-argument Html.fromHtml needs API 24 (N). Older devices use the one-argument
        // form, which gives the same grey hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            spanned = Html.fromHtml("<font color = #c3c3c3>Search by name</font>", Html.FROM_HTML_MODE_LEGACY);

        } else {
            spanned = Html.fromHtml("<font color = #c3c3c3>Search by name</font>");


        }

        searchView.setQueryHint(spanned);


        // Finds the platform's own query text field inside the SearchView by resource name, so
        // that typed text can be coloured gray.
        int id = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(id);
        textView.setTextColor(Color.GRAY);


        ((SearchView) findViewById(R.id.fragment_leave_searchview)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Rebuilds the shown list from the global list in order. Both sides are
                // lowercased, so the query "SHOP" keeps a lead named "corner shop". An empty query
                // matches every lead, because any string contains "".
                LeadsDataModelsForRecycleview.clear();

                for (int x = 0; x < LeadsDataModelsGlobel.size(); x++) {


                    if (LeadsDataModelsGlobel.get(x).getLeadName().toLowerCase().contains(newText.toLowerCase())) {

                        LeadsDataModelsForRecycleview.add(LeadsDataModelsGlobel.get(x));


                    }


                }


                // Typing before the first download finishes leaves the adapter null. setTheAdapter
                // then creates and attaches it.
                if (LeadsAdapter != null) {

                    LeadsAdapter.notifyDataSetChanged();

                } else {

                    setTheAdapter();

                }


                // Returning false leaves the default SearchView handling in place.
                return false;
            }
        });


    }











    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        RelativeLayout mainContentView = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_leads, mainContentView);


        getSupportActionBar().setTitle("Leads");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });



        findViewById(R.id.fragment_leave_searchview).setVisibility(View.VISIBLE);

        ((SwipeRefreshLayout) findViewById(R.id.fragment_leave_swipe_refresh_id)).setOnRefreshListener(this);

         findViewById(R.id.fragment_leave_add_leave_floatbutton).setOnClickListener(this);


        // The presenter must exist before onResume, which runs after onCreate and uses it.
        LeadsPresentor = new JaldiLeadsPresentorImp(this);

        setTheSearchView();


    }


    @Override
    public void onResume() {

        super.onResume();



        // Runs on every resume, so returning from AddLeadsAct or UpdateLead reloads the list.
        LeadsPresentor.reqToGetTheJaldiLeadsFromTheServer(this, this,findViewById(R.id.leads_act_top_view));

    }



    @Override
    public final void onStop() {

        super.onStop();

        if (LeadsPresentor != null) {
            LeadsPresentor.OnStopMvp();
        }

        dismissProgressDialog();

    }





































    /**
     * Returns at once unless CommonFunc.isActivityPresent accepts this activity, so a late
     * callback does not touch the views. Otherwise both lists are emptied, the error text is
     * shown, and the adapter is refreshed so the list appears empty.
     */
    @Override
    public void afterJaldiLeadsDownloadFail(String errorMesage, String errorTitle, boolean isShowTryAgain) {

        if(!CommonFunc.isActivityPresent(this)){

            return;
        }


        LeadsDataModelsForRecycleview.clear();
        LeadsDataModelsGlobel.clear();
        findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.VISIBLE);
        ((AppCompatTextView) findViewById(R.id.fragment_leave_alert_textview_id)).setText(errorMesage + "");

        setTheAdapter();

    }

    /**
     * Same guard as the failure path. Both lists are replaced with the downloaded items, so any
     * earlier search filter is reset to the full list. The alert text is hidden.
     */
    @Override
    public void afterJaldiLeadsDownloadSuccess(ArrayList<JaldiLeadsDataModel> listJaldiLeads) {

        if(!CommonFunc.isActivityPresent(this)){

            return;
        }

        System.out.println("vvvvvvvvvvvvvv----afterJaldiLeadsDownloadSuccess----------------"+new Gson().toJson(listJaldiLeads));

        LeadsDataModelsForRecycleview.clear();
        LeadsDataModelsGlobel.clear();

        LeadsDataModelsForRecycleview.addAll(listJaldiLeads);
        LeadsDataModelsGlobel.addAll(listJaldiLeads);

        findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.GONE);

        setTheAdapter();



    }

    /**
     * Skipped under the same activity check. The dialog is built once and cannot be cancelled, and
     * a dialog that is already showing is not shown again.
     */
    @Override
    public void showProgressDialog() {


        if(!CommonFunc.isActivityPresent(this)){

            return;
        }

        if (dialogProgress == null) {
            dialogProgress = new android.app.Dialog(this);
            dialogProgress.setCancelable(false);
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogProgress.setContentView(R.layout.loaging_layout);
        }

        if (!dialogProgress.isShowing()) {

            dialogProgress.show();
        }
    }


    /**
     * Skipped when the activity check fails. Otherwise the dialog is closed and the reference set
     * to null, so the next show builds a new one.
     */
    @Override
    public void dismissProgressDialog() {

        if(!CommonFunc.isActivityPresent(this)){

            return;
        }


        if (dialogProgress != null) {

            if (dialogProgress.isShowing()) {

                dialogProgress.dismiss();
            }

            dialogProgress = null;
        }
    }





















    /**
     * The swipe spinner is stopped immediately. The reload then makes the same presenter call as
     * onResume.
     */
    @Override
    public void onRefresh() {

        ((SwipeRefreshLayout) findViewById(R.id.fragment_leave_swipe_refresh_id)).setRefreshing(false);

        LeadsPresentor.reqToGetTheJaldiLeadsFromTheServer(this, this,findViewById(R.id.leads_act_top_view));

    }








    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.fragment_leave_add_leave_floatbutton) {

                startActivity(new Intent(this,AddLeadsAct.class));

        }

    }









    /**
     * Inner, non-static adapter that reads LeadsDataModelsForRecycleview of the enclosing
     * activity. Its private constructor limits creation to LeadsAct.
     */
    public class JaldiLeadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private JaldiLeadsAdapter() {}

        @Override
        public int getItemCount() {

            return LeadsDataModelsForRecycleview.size();

        }



        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View view = LayoutInflater.from(LeadsAct.this).inflate(R.layout.jaldi_leads_row, viewGroup, false);

            return new JaldiLeadsHolder(view);
        }



        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {


            JaldiLeadsHolder jaldiLeadsHolder = (JaldiLeadsHolder) viewHolder;
            // The row index is taken from the holder's adapter position, not from the bind
            // parameter. It indexes the same shown list that getItemCount sizes.
            int position = jaldiLeadsHolder.getAdapterPosition();


            JaldiLeadsDataModel jaldiLeadsDataModel = LeadsDataModelsForRecycleview.get(position);


            // Concatenating with "" turns each value into a string, so non-string or null fields
            // still display.
            JaldiLeadsHolder.getNameView(jaldiLeadsHolder).setText("" + jaldiLeadsDataModel.getLeadName());
            JaldiLeadsHolder.getMobileView(jaldiLeadsHolder).setText("" + jaldiLeadsDataModel.getLeadMobile());
            JaldiLeadsHolder.getAddressView(jaldiLeadsHolder).setText("" + jaldiLeadsDataModel.getAddress());
            JaldiLeadsHolder.getAddedOnView(jaldiLeadsHolder).setText("" + jaldiLeadsDataModel.getAddedOn());
            JaldiLeadsHolder.getGeneratedByView(jaldiLeadsHolder).setText("" + jaldiLeadsDataModel.getAddedBy());
            JaldiLeadsHolder.getStatusView(jaldiLeadsHolder).setText("" + jaldiLeadsDataModel.getStatus());


            // Listeners are set again on each bind. A recycled row therefore acts on the model it
            // currently shows, not on the model it showed before.
            JaldiLeadsHolder.getUpdateButton(jaldiLeadsHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Exact, case-sensitive match on "Closed". A closed lead gets an alert dialog
                    // instead of opening UpdateLead.
                    if(!jaldiLeadsDataModel.getStatus().equals("Closed")) {



                        Intent intent = new Intent(LeadsAct.this, UpdateLead.class);
                        // The intent action carries the title text for the next screen. The lead
                        // id goes under the key "LeadID" here but "leadId" for the history screen,
                        // so each target must read its own key.
                        intent.setAction(jaldiLeadsDataModel.getLeadName() + "'s Update lead");
                        intent.putExtra("LeadID", jaldiLeadsDataModel.getLeadID());
                        startActivity(intent);


                    }else {

                        CommonFunc.commonDialog(LeadsAct.this, getString(R.string.alert), "This lead is already closed", false, LeadsAct.this, findViewById(R.id.leads_act_top_view));


                    }

                }
            });

            JaldiLeadsHolder.getViewHistoryButton(jaldiLeadsHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(LeadsAct.this, ViewLeadHistory.class);
                    intent.setAction(jaldiLeadsDataModel.getLeadName() + "'s Lead history");
                    intent.putExtra("leadId", jaldiLeadsDataModel.getLeadID());
                    startActivity(intent);


                }
            });


        }


        /**
         * Looks up all row views once when the holder is created. The static getters hand them to
         * onBindViewHolder.
         */
        public class JaldiLeadsHolder extends RecyclerView.ViewHolder {


            public static AppCompatTextView getStatusView(JaldiLeadsHolder holder) {

                return holder.textViewStatus;
            }


            public static AppCompatButton getUpdateButton(JaldiLeadsHolder holder) {

                return holder.appCompatButtonUpdate;
            }


            public static AppCompatButton getViewHistoryButton(JaldiLeadsHolder holder) {

                return holder.appCompatButtonViewHistory;
            }

            public static AppCompatTextView getNameView(JaldiLeadsHolder holder) {

                return holder.textViewName;
            }



            public static AppCompatTextView getMobileView(JaldiLeadsHolder holder) {

                return holder.textViewMobile;
            }


            public static AppCompatTextView getAddressView(JaldiLeadsHolder holder) {

                return holder.textViewAddresss;
            }


            public static AppCompatTextView getAddedOnView(JaldiLeadsHolder holder) {

                return holder.textViewAddOn;
            }


            public static AppCompatTextView getGeneratedByView(JaldiLeadsHolder holder) {

                return holder.textViewGeneratedBy;
            }





            private AppCompatTextView textViewName = null;
            private AppCompatTextView textViewMobile = null;
            private AppCompatTextView textViewAddresss = null;

            private AppCompatTextView textViewAddOn = null;
            private AppCompatTextView textViewGeneratedBy = null;
            private AppCompatTextView textViewStatus = null;

            private AppCompatButton appCompatButtonUpdate = null;
            private AppCompatButton appCompatButtonViewHistory = null;


            public JaldiLeadsHolder(@NonNull View itemView) {

                super(itemView);


                textViewName = itemView.findViewById(R.id.jaldi_leads_row_name_id);
                textViewMobile = itemView.findViewById(R.id.jaldi_leads_row_mobile_id);
                textViewAddresss = itemView.findViewById(R.id.jaldi_leads_row_address_id);
                textViewAddOn = itemView.findViewById(R.id.jaldi_leads_row_added_on_id);
                textViewGeneratedBy = itemView.findViewById(R.id.jaldi_leads_row_generated_by_id);
                textViewStatus = itemView.findViewById(R.id.jaldi_leads_row_status_id);
                appCompatButtonUpdate = itemView.findViewById(R.id.jaldi_leads_row_update_button_id);
                appCompatButtonViewHistory = itemView.findViewById(R.id.jaldi_leads_row_history_button_id);


            }
        }

    }







}
