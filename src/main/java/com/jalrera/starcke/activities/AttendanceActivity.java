/*
 * Shows the attendance records between a "from" date and a "to" date, and lets the user pick
 * either date or pull down to reload. Every load goes through AttendancePresentor, which reads
 * both date fields as text and reports back through the AttendanceView callbacks. Those callbacks
 * start and stop the refresh spinner, fill the RecyclerView or show the no-data view. The date
 * fields are reset to today's date in onCreate and again in onResume, and each resume starts a
 * fresh load.
 */
package com.jalrera.starcke.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrera.starcke.R;
import com.jalrera.starcke.adapters.AttendanceAdapter;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.AttendanceModel;
import com.jalrera.starcke.mvp.presentor.AttendancePresentor;
import com.jalrera.starcke.mvp.presentorimp.AttendancePresentorImp;
import com.jalrera.starcke.mvp.views.AttendanceView;
import com.jalrera.starcke.utils.CommonFunc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AttendanceActivity extends SupportActivity

        implements SwipeRefreshLayout.OnRefreshListener, AttendanceView, View.OnClickListener
{

    /**
     * Created in onCreate and null before that. Every load request from this screen goes through
     * it.
     */
    private AttendancePresentor attendancePresentor = null;
    /**
     * Backing list for the adapter. After a successful load it holds a null placeholder at index 0
     * followed by the downloaded records.
     */
    private ArrayList<AttendanceModel> attendanceModelArrayList=new ArrayList();
    /**
     * Stays null until the first successful load. It is then replaced by a new adapter on every
     * success.
     */
    private AttendanceAdapter attendanceAdapter=null;
    private AttendanceModel attendanceModelGlobal = null;
    private OfflineDatabase offlineDatabase =null;
    /**
     * Loading dialog, built lazily in showProgressDialog. dismissProgressDialog sets it back to
     * null, so the next load builds a new one.
     */
    private  Dialog dialog = null;
    /**
     * Turns on the pull-to-refresh spinner and, if no dialog exists yet, builds one that cannot be
     * cancelled and has a transparent window background.
     */
    @Override
    public void showProgressDialog() {

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.activity_attendance_swipe_referesh_id);
        swipeRefreshLayout.setRefreshing(true);

        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
        }
        if (!dialog.isShowing()) {

        }
    }

    /**
     * Static accessor for the activity's presenter. It returns null if called before onCreate has
     * run.
     */
    public static AttendancePresentor getAttendancePresentor (AttendanceActivity attendanceActivity) {


            return attendanceActivity.attendancePresentor;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The superclass must run first so that the content_support container and the toolbar
        // exist before this screen's layout is inflated into them.
        super.onCreate(savedInstanceState);

        RelativeLayout contentFrameLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_attendance, contentFrameLayout);

        getSupportActionBar().setTitle("Attendance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves the same as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.activity_attendance_swipe_referesh_id);
        swipeRefreshLayout.setOnRefreshListener(this);


        // The presenter is created before any listener can fire, because onRefresh, onResume and
        // the date pickers all call it.
        attendancePresentor = new AttendancePresentorImp(this);
        offlineDatabase = new OfflineDatabase(this);



        AppCompatEditText appCompatEditText_to = findViewById(R.id.activity_attendance_todate_id);
        // Both fields start at today's date, so the first load covers a single day. Tapping either
        // field opens its date picker through onClick.
        appCompatEditText_to.setText(CommonFunc.getTodayDate());
        appCompatEditText_to.setOnClickListener(this);


        AppCompatEditText appCompatEditText = findViewById(R.id.activity_attendance_fromdate_id);
        appCompatEditText.setText(CommonFunc.getTodayDate());
        appCompatEditText.setOnClickListener(this);


    }

    /**
     * Pull-to-refresh handler. It reloads using whatever text the two date fields hold right now.
     */
    @Override
    public void onRefresh()
    {
        attendancePresentor.reqToGetTheListOfAttendanceFromPresentor(this, ((AppCompatEditText)findViewById(R.id.activity_attendance_fromdate_id)).getText().toString(),
                ((AppCompatEditText)findViewById(R.id.activity_attendance_todate_id)).getText().toString(), this,findViewById(R.id.attendance_list_scrollview));
    }


    /**
     * Runs after onCreate and on every return to this screen. It sets both fields back to today,
     * so any dates the user picked earlier are replaced, and then reloads.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppCompatEditText appCompatEditText_to = findViewById(R.id.activity_attendance_todate_id);
        appCompatEditText_to.setText(CommonFunc.getTodayDate());

        AppCompatEditText appCompatEditText = findViewById(R.id.activity_attendance_fromdate_id);
        appCompatEditText.setText(CommonFunc.getTodayDate());

        attendancePresentor.reqToGetTheListOfAttendanceFromPresentor(this, ((AppCompatEditText)findViewById(R.id.activity_attendance_fromdate_id)).getText().toString(),
                ((AppCompatEditText)findViewById(R.id.activity_attendance_todate_id)).getText().toString(), this,findViewById(R.id.attendance_list_scrollview));
    }

    /**
     * Opens a date picker that starts at the current day. When the user picks a date, it writes
     * the date into the "from" field and reloads using both fields.
     */
    private void opendatePickerToGetTheFromAttendanceDate()
    {



        DateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd");
        Date date = new Date();
        String getTodayDate = dateFormat.format(date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int fYear = calendar.get(Calendar.YEAR);
        int fMonth = calendar.get(Calendar.MONTH);
        int fDay = calendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int seletedYear, int selectedMonth, int selectedDay)
            {
                String selectedDAy = String.valueOf(selectedDay);

                // DatePicker months are zero-based, so one is added before formatting.
                selectedMonth = selectedMonth + 1;
                String month_selected = String.valueOf(selectedMonth);
                // Day and month are padded to two digits. For example, day 5 with month index 2
                // becomes "05/03/" followed by the year.
                if (selectedDay < 10)
                {
                    selectedDAy = "0" + selectedDay;
                }
                if (selectedMonth < 10)
                {
                    month_selected = "0" + selectedMonth;
                    Log.e("month ", " " + selectedMonth);
                }

                AppCompatEditText appCompatEditText = findViewById(R.id.activity_attendance_fromdate_id);
                appCompatEditText.setText( selectedDAy + "/" + month_selected + "/" + seletedYear);
                // The reload reads both fields again, so the "to" date the user chose earlier is
                // kept.
                attendancePresentor.reqToGetTheListOfAttendanceFromPresentor(AttendanceActivity.this, ((AppCompatEditText)findViewById(R.id.activity_attendance_fromdate_id)).getText().toString(),
                        ((AppCompatEditText)findViewById(R.id.activity_attendance_todate_id)).getText().toString(), AttendanceActivity.this,findViewById(R.id.attendance_list_scrollview));
            }
        }, fYear, fMonth, fDay);
        // Cancelling leaves the field and the list unchanged.
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialogInterface)
            {

            }
        });
        datePickerDialog.show();

    }

    /**
     * Works the same way as the "from" picker, but writes into the "to" field. The "from" field
     * stays as it was and is sent together with the new "to" date.
     */
    private void opendatePickerToGetTheToAttendanceDate()
    {



        DateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd");
        Date date = new Date();
        String getTodayDate = dateFormat.format(date);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int fYear = calendar.get(Calendar.YEAR);
        int fMonth = calendar.get(Calendar.MONTH);
        int fDay = calendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int seletedYear, int selectedMonth, int selectedDay)
            {
                String selectedDAy = String.valueOf(selectedDay);

                // Converts the zero-based month to the usual 1 to 12 range.
                selectedMonth = selectedMonth + 1;
                String month_selected = String.valueOf(selectedMonth);
                if (selectedDay < 10)
                {
                    selectedDAy = "0" + selectedDay;
                }
                if (selectedMonth < 10)
                {
                    month_selected = "0" + selectedMonth;
                    Log.e("month ", " " + selectedMonth);
                }

                // Writes the date as dd/MM/yyyy before the reload reads it back from the field.
                AppCompatEditText appCompatEditText = findViewById(R.id.activity_attendance_todate_id);
                appCompatEditText.setText( selectedDAy + "/" + month_selected + "/" + seletedYear);
                attendancePresentor.reqToGetTheListOfAttendanceFromPresentor(AttendanceActivity.this, ((AppCompatEditText)findViewById(R.id.activity_attendance_fromdate_id)).getText().toString(),
                        ((AppCompatEditText)findViewById(R.id.activity_attendance_todate_id)).getText().toString(), AttendanceActivity.this,findViewById(R.id.attendance_list_scrollview));
            }
        }, fYear, fMonth, fDay);
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialogInterface)
            {

            }
        });
        datePickerDialog.show();

    }

    /**
     * Called when a load fails. It empties the list, refreshes the adapter if one has been created
     * and shows the no-data view. Any exception is printed and swallowed, so a failure here never
     * closes the screen.
     */
    @Override
    public void afterAttendanceListDownlodeFail(String message, String title, boolean isShowTryAgain)
    {
        try
        {
            attendanceModelArrayList.clear();
            // Before the first successful load there is no adapter, so there is nothing to notify.
            if(attendanceAdapter!=null)
            {
                attendanceAdapter.notifyDataSetChanged();
            }
            findViewById(R.id.activity_attendance_no_data_found).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the downloaded records into the field list after a null placeholder. For example, 3
     * records give a list of 4 entries with null at index 0. A new adapter and layout manager are
     * attached on every call.
     */
    @Override
    public void afterAttendanceListDownlodeSuccess(ArrayList<AttendanceModel> attendanceModelArrayList)
    {
        this.attendanceModelArrayList.clear();
        this.attendanceModelArrayList.add(null);
        for(int i=0;i<attendanceModelArrayList.size();i++)
        {
            this.attendanceModelArrayList.add(attendanceModelArrayList.get(i));
        }
        attendanceAdapter = new AttendanceAdapter(this,this.attendanceModelArrayList,this, findViewById(R.id.attendance_list_scrollview));
        ((RecyclerView)findViewById(R.id.activity_attendance_recycleview_id)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ((RecyclerView)findViewById(R.id.activity_attendance_recycleview_id)).setAdapter(attendanceAdapter);

        // This checks the parameter, which holds only the downloaded records, not the field list.
        // The field list always contains the placeholder, so it is never empty.
        if (attendanceModelArrayList.isEmpty())
        {
            findViewById(R.id.activity_attendance_no_data_found).setVisibility(View.VISIBLE);
        }

        else
        {
            findViewById(R.id.activity_attendance_no_data_found).setVisibility(View.GONE);
        }
    }

    /**
     * Stops the spinner only if it is running. It dismisses the dialog if it is visible and then
     * drops it.
     */
    @Override
    public void dismissProgressDialog() {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.activity_attendance_swipe_referesh_id);
        if (swipeRefreshLayout.isRefreshing()) {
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
     * Sends taps on the two date fields to their pickers. Clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_attendance_fromdate_id:
                opendatePickerToGetTheFromAttendanceDate();
            break;

            case R.id.activity_attendance_todate_id:
                opendatePickerToGetTheToAttendanceDate();
            break;


        }
    }
}
