/*
 * Shows, for a chosen month and year, the days that have visits, with the kilometres travelled on
 * each, and opens a day's details when its row is tapped. selectedMonth and selectedYear hold the
 * choice. onCreate sets them to the current month, and requestDates sends them through
 * LocalClaimsPresentorImp on every resume, swipe refresh and month pick. The presenter answers
 * through OnLocalClaimsDateDownlodeSuccess or OnLocalClaimsDateDownlodeFail, and each replaces the
 * list adapter and sets the alert text. onStop stops the presenter and closes the progress dialog.
 */
package com.jalrera.starcke.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.VisitByDateDataModel;
import com.jalrera.starcke.mvp.presentor.LocalClaimsPresentor;
import com.jalrera.starcke.mvp.presentorimp.LocalClaimsPresentorImp;
import com.jalrera.starcke.mvp.views.LocalClaimsView;
import com.jalrera.starcke.utils.CommonFunc;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the days of one month that have visits to claim (PostKmsPerDay). Picking a day opens
 * ClaimsVisitDetailsAct for that date. Opened from ClaimsFragment with the action "Local claims".
 */
public class LocalClaimsDates extends SupportActivity implements LocalClaimsView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private LocalClaimsPresentor localClaimsPresentor = null;
    /**
     * Month "1".."12" and full year, as ClaimsFragment keeps them; sent unchanged as Month and Year.
     */
    private String selectedMonth = "", selectedYear = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_local_claims_dates, relativeLayout);
        // The title is whatever action string the opener put on the intent.
        getSupportActionBar().setTitle(getIntent().getAction());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The current month is shown first.
        selectedMonth = String.valueOf(CommonFunc.getCurrentMonth() + 1);
        // Example: when getCurrentMonth returns 3, selectedMonth becomes "4", the one-based form
        // the request uses.
        selectedYear = String.valueOf(CommonFunc.getCurrentYear());
        ((AppCompatEditText) findViewById(R.id.local_claims_dates_month_edittext)).setText(CommonFunc.getTodayMonthAndYear());
        findViewById(R.id.local_claims_dates_month_edittext).setOnClickListener(this);
        ((SwipeRefreshLayout) findViewById(R.id.local_claims_dates_swipe_refresh)).setOnRefreshListener(this);
        ((RecyclerView) findViewById(R.id.local_claims_dates_recycleview)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The presenter is built here, but the first request is only sent from onResume, which
        // runs after onCreate.
        localClaimsPresentor = new LocalClaimsPresentorImp(this);
    }

    private void requestDates() {
        // Both values are read at call time, so after a month is picked every later resume or
        // refresh asks for that month.
        localClaimsPresentor.reqToGetTheLocalClaimsDates(this, selectedMonth, selectedYear, this, findViewById(R.id.local_claims_dates_top_view));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so days claimed meanwhile show their new state.
        requestDates();
    }

    @Override
    public void onRefresh() {
        ((SwipeRefreshLayout) findViewById(R.id.local_claims_dates_swipe_refresh)).setRefreshing(false);
        // The swipe indicator is turned off before the request is made, so it never waits for the
        // answer.
        requestDates();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (localClaimsPresentor != null) {
            localClaimsPresentor.reqToStopMvp();
        }
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.local_claims_dates_month_edittext) {
            selectMonthAndYear();
        }
    }

    /** Same choices as ClaimsFragment: last year and this year, no upcoming month. */
    private void selectMonthAndYear() {
        new MonthPickerDialog.Builder(this, new MonthPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int month, int year) {
                // Only a month after the current one in the current year is refused; every month
                // of last year passes. Example: with getCurrentMonth at 3 in this year, picking
                // month 5 shows the toast and keeps the old choice and list.
                if (month > CommonFunc.getCurrentMonth() && year == CommonFunc.getCurrentYear()) {
                    Toast.makeText(LocalClaimsDates.this, "You can not claim for upcoming month", Toast.LENGTH_SHORT).show();
                } else {
                    // The picker's month is zero-based, so month 11 is stored as "12".
                    selectedMonth = String.valueOf(month + 1);
                    selectedYear = String.valueOf(year);
                    ((AppCompatEditText) findViewById(R.id.local_claims_dates_month_edittext)).setText(CommonFunc.decodeMonth(month) + " " + year);
                    requestDates();
                }
            }
        }, CommonFunc.getCurrentYear(), CommonFunc.getCurrentMonth())
                .setMonthAndYearRange(Calendar.JANUARY, Calendar.DECEMBER, CommonFunc.getCurrentYear() - 1, CommonFunc.getCurrentYear())
                .build()
                .show();
    }



    @Override
    public void OnLocalClaimsDateDownlodeSuccess(ArrayList<VisitByDateDataModel> visitList) {
        // An answer that arrives after the activity is gone is dropped before any view is touched.
        if (!CommonFunc.isActivityPresent(this)) {
            return;
        }
        // A null list is handled as an empty one, which shows the alert over an empty adapter.
        if (visitList == null) {
            visitList = new ArrayList<>();
        }
        AppCompatTextView alert = findViewById(R.id.local_claims_dates_alert_textview);
        alert.setText("No visits in this month");
        // The alert text is set on every success because the fail path overwrites it with the
        // error message.
        alert.setVisibility(visitList.isEmpty() ? View.VISIBLE : View.GONE);
        ((RecyclerView) findViewById(R.id.local_claims_dates_recycleview)).setAdapter(new LocalClaimsDatesAdapter(visitList));
    }

    /** The presenter passes the message first and the title second. */
    @Override
    public void OnLocalClaimsDateDownlodeFail(String message, String title, boolean isNoInternet) {
        if (!CommonFunc.isActivityPresent(this)) {
            return;
        }
        // Rows of an earlier month are cleared; the message takes their place.
        AppCompatTextView alert = findViewById(R.id.local_claims_dates_alert_textview);
        // Prefixing "" turns a null message into the text "null" instead of passing null to
        // setText.
        alert.setText("" + message);
        alert.setVisibility(View.VISIBLE);
        ((RecyclerView) findViewById(R.id.local_claims_dates_recycleview)).setAdapter(new LocalClaimsDatesAdapter(new ArrayList<VisitByDateDataModel>()));
        // The dialog comes on top of the inline message, so the error stays on screen after the
        // dialog is closed.
        CommonFunc.commonDialog(this, title, message, isNoInternet, this, findViewById(R.id.local_claims_dates_top_view));
    }

    /** One row per day: the date and the kilometres travelled on it. */
    public class LocalClaimsDatesAdapter extends RecyclerView.Adapter<LocalClaimsDatesAdapter.DateHolder> {
        /**
         * The list is held as passed in. Each load builds a new adapter rather than changing the
         * list of this one.
         */
        private final ArrayList<VisitByDateDataModel> visitList;

        public LocalClaimsDatesAdapter(ArrayList<VisitByDateDataModel> visitList) {
            this.visitList = visitList;
        }

        @Override
        public int getItemCount() {
            return visitList.size();
        }

        @NonNull
        @Override
        public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DateHolder(LayoutInflater.from(LocalClaimsDates.this).inflate(R.layout.local_claims_dates_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DateHolder holder, int position) {
            // model is final, so the click listener below keeps the row it was bound with.
            // Rebinding a recycled holder replaces that listener.
            final VisitByDateDataModel model = visitList.get(holder.getAdapterPosition());
            holder.textViewDate.setText("" + model.getOnDate());
            // Example: a distance of 12.5 shows as "12.5 kms". The "" prefix above turns a null
            // date into "null".
            holder.textViewDistance.setText("" + model.getDistanceTravelled() + " kms");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClaimsVisitDetailsAct shows the action as its title and sends "date" as
                    // FromDate; the user comes from the preferences.
                    Intent intent = new Intent(LocalClaimsDates.this, ClaimsVisitDetailsAct.class);
                    intent.setAction("" + model.getOnDate());
                    intent.putExtra("date", model.getOnDate());
                    startActivity(intent);
                }
            });
        }

        /**
         * Looks up the two text views once per holder, so binding does not search the row each
         * time.
         */
        public class DateHolder extends RecyclerView.ViewHolder {
            private final AppCompatTextView textViewDate;
            private final AppCompatTextView textViewDistance;

            public DateHolder(View itemView) {
                super(itemView);
                textViewDate = itemView.findViewById(R.id.local_claims_dates_row_date);
                textViewDistance = itemView.findViewById(R.id.local_claims_dates_row_distance);
            }
        }
    }
}
