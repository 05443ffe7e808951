/*
 * Lets the user change a lead's status, with an optional follow-up date and a remark, using the
 * add-leads presenter and its view interface. onCreate reads LeadID, builds AddLeadsPresentorImp
 * and asks it for the statuses. afterStatusModelDownlodeSuccess keeps that list in statusList and
 * fills the spinner with the status names in the same order. Submitting maps the selected position
 * back into statusList to find the StatusID, then sends it with the date and remark through
 * reqToUpdateLeads. The product and add-lead callbacks of the shared interface do nothing here.
 */
package com.jalrera.starcke.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.ProductsDataModel;
import com.jalrera.starcke.model.StatusDataModel;
import com.jalrera.starcke.mvp.presentor.AddLeadsPresentor;
import com.jalrera.starcke.mvp.presentorimp.AddLeadsPresentorImp;
import com.jalrera.starcke.mvp.views.AddLeadsView;
import com.jalrera.starcke.utils.CommonFunc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Updates one lead's status (extra "LeadID"; the intent action is the title) to the picked status's
 * StatusID from PostLeadStatus.
 */
public class UpdateLead extends SupportActivity implements AddLeadsView, View.OnClickListener {

    private AddLeadsPresentor addLeadsPresentor = null;
    /**
     * Null when the intent carries no LeadID extra; it is passed on to the presenter unchanged.
     */
    private String leadId = null;
    /**
     * Starts empty and is replaced, not merged, by each status download. Spinner positions index
     * into it.
     */
    private ArrayList<StatusDataModel> statusList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout mainContentView = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_update_lead, mainContentView);
        getSupportActionBar().setTitle(getIntent().getAction());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leadId = getIntent().getStringExtra("LeadID");
        addLeadsPresentor = new AddLeadsPresentorImp(this);
        findViewById(R.id.update_lead_followup_date_id).setOnClickListener(this);
        findViewById(R.id.update_lead_submit_button_id).setOnClickListener(this);
        addLeadsPresentor.reqToGetTheLeadStatus(this, this, findViewById(R.id.update_lead_top_view_id));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_lead_followup_date_id:
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today and writes the date as dd/MM/yyyy. The month is
                // zero-based, so month index 2 is written as 03.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                        ((AppCompatEditText) findViewById(R.id.update_lead_followup_date_id)).setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", day, month + 1, year));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
                break;
            case R.id.update_lead_submit_button_id:
                Spinner spinner = findViewById(R.id.update_lead_status_spinner_id);
                // A position below zero means the spinner has no items, which is the case until
                // statuses have loaded or when none came back.
                if (spinner.getSelectedItemPosition() < 0) {
                    CommonFunc.commonDialog(this, getString(R.string.alert), "No Status data to download", false, this, findViewById(R.id.update_lead_top_view_id));
                    break;
                }
                // An empty date is sent as null, and the argument after it is always null on this
                // screen.
                String followDate = ((AppCompatEditText) findViewById(R.id.update_lead_followup_date_id)).getText().toString();
                addLeadsPresentor.reqToUpdateLeads(this, leadId, statusList.get(spinner.getSelectedItemPosition()).getStatusID(), followDate.isEmpty() ? null : followDate, null,
                        ((AppCompatEditText) findViewById(R.id.update_lead_remark_id)).getText().toString(), this, findViewById(R.id.update_lead_top_view_id));
                break;
        }
    }



    @Override
    public void afterStatusModelDownlodeSuccess(ArrayList<StatusDataModel> statusList) {
        // The list is kept exactly as given, so the spinner positions built below match its
        // indexes.
        this.statusList = statusList;
        ArrayList<String> names = new ArrayList<>();
        for (StatusDataModel statusDataModel : statusList) {
            names.add(statusDataModel.getStatus());
        }
        ((Spinner) findViewById(R.id.update_lead_status_spinner_id)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
    }

    @Override
    public void afterStatusModelDownloadFail(String message, String title, boolean isShowTryAgain) {
        CommonFunc.commonDialog(this, title, message, isShowTryAgain, this, findViewById(R.id.update_lead_top_view_id));
    }

    @Override
    public void afterUpdateLeadSuccess(String message) {
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
        // The screen closes only after a successful update; on failure the form stays filled in
        // for another try.
        finish();
    }

    @Override
    public void afterUpdateLeadFail(String message, String title, boolean isShowTryAgain) {
        CommonFunc.commonDialog(this, title, message, isShowTryAgain, this, findViewById(R.id.update_lead_top_view_id));
    }

    /**
     * The shared view interface also covers adding leads; those callbacks are left empty on this
     * screen.
     */
    @Override
    public void afterProductsModelDownlodeSuccess(ArrayList<ProductsDataModel> productsList) {
    }

    @Override
    public void afterProductsModelDownlodeFail(String message, String title, boolean isShowTryAgain) {
    }

    @Override
    public void afterLeadAddsuccess(String message) {
    }

    @Override
    public void afterLeadAddFail(String message, String title, boolean isShowTryAgain) {
    }

    @Override
    public void onStop() {
        super.onStop();
        addLeadsPresentor.reqTOStopMvp();
    }
}
