/*
 * Collects a leave request: a leave type from a spinner, from and to dates from date pickers, and
 * a remark, and hands them to LeaveApplyPresentorImp. onResume asks the presenter for the leave
 * types. They come back through afterLeaveTypesDownlodeSuccess, which fills the spinner and the
 * parallel leaveTypeIds list. Submitting first runs the presenter's validation;
 * afterLeaveApplyValidationSuccess then checks the remark and the date order, using fromDateKey
 * and toDateKey, before asking the presenter to post. Failures arrive as dialogs, and onStop stops
 * the presenter and closes the progress dialog.
 */
package com.jalrera.starcke.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.LeaveTypeDataModel;
import com.jalrera.starcke.mvp.presentor.LeaveApplyPresentor;
import com.jalrera.starcke.mvp.presentorimp.LeaveApplyPresentorImp;
import com.jalrera.starcke.mvp.views.LeaveApplyView;
import com.jalrera.starcke.utils.CommonFunc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Leave request form, opened from the LeaveInfo button. On a successful post it finishes, and
 * LeaveInfo reloads its list on resume.
 */
public class ApplyForLeave extends SupportActivity implements LeaveApplyView, View.OnClickListener {

    /**
     * Created in onCreate and used by every later click and lifecycle call.
     */
    private LeaveApplyPresentor leaveApplyPresentor = null;


    // Spinner position 0 is "Select" with an empty id, so the presenter refuses it.
    private final ArrayList<String> leaveTypeIds = new ArrayList<>();

    // Picked dates as yyyyMMdd numbers, only to compare them; 0 while not picked.
    private int fromDateKey = 0, toDateKey = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        RelativeLayout mainContentView = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_apply_for_leave, mainContentView);

        getSupportActionBar().setTitle("Apply for leave");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.activity_apply_for_leave_from_date_id).setOnClickListener(this);
        findViewById(R.id.activity_apply_for_leave_to_date_id).setOnClickListener(this);
        findViewById(R.id.activity_apply_for_leave_submit_button_id).setOnClickListener(this);

        // Built in onCreate, so the presenter exists before onResume first asks it for the leave
        // types.
        leaveApplyPresentor = new LeaveApplyPresentorImp(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The types are loaded once; onStop cancels an unfinished load, so it is asked again here.
        if (leaveTypeIds.isEmpty()) {
            leaveApplyPresentor.reqToGetTheLeaveTypes(this, this, findViewById(R.id.activity_apply_for_leave_top_view_id));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (leaveApplyPresentor != null) {
            leaveApplyPresentor.reqToMVPOnStop();
        }
        // The progress dialog is closed here too, so none is left showing over a stopped screen.
        dismissProgressDialog();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.activity_apply_for_leave_from_date_id) {

            openDatePicker(true);

        } else if (view.getId() == R.id.activity_apply_for_leave_to_date_id) {

            openDatePicker(false);

        } else if (view.getId() == R.id.activity_apply_for_leave_submit_button_id) {

            // The type id and the trimmed field texts go to the presenter, so a field holding only
            // spaces counts as empty. When the presenter's check passes, it calls
            // afterLeaveApplyValidationSuccess for the rest.
            leaveApplyPresentor.validateLeaveApply(this, getSelectedLeaveTypeId(), getFieldText(R.id.activity_apply_for_leave_from_date_id),
                    getFieldText(R.id.activity_apply_for_leave_to_date_id), getFieldText(R.id.activity_apply_for_leave_remark_id),
                    this, findViewById(R.id.activity_apply_for_leave_top_view_id));
        }
    }

    private void openDatePicker(final boolean isFromDate) {

        Calendar calendar = Calendar.getInstance();

        // The picker always opens on today's date, not on a date picked earlier.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // Months are zero-based; the text is dd/MM/yyyy like the other date fields.
                String date = String.format(Locale.US, "%02d/%02d/%d", day, month + 1, year);
                // Example: year 2024, month index 2 and day 5 give 2024*10000 + 3*100 + 5 =
                // 20240305, and the text reads 05/03/2024. Year, month and day keep their order in
                // the digits, so comparing the integers compares the dates.
                int key = year * 10000 + (month + 1) * 100 + day;

                if (isFromDate) {
                    fromDateKey = key;
                    ((AppCompatEditText) findViewById(R.id.activity_apply_for_leave_from_date_id)).setText(date);
                } else {
                    toDateKey = key;
                    ((AppCompatEditText) findViewById(R.id.activity_apply_for_leave_to_date_id)).setText(date);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private String getFieldText(int id) {
        // The id must name an AppCompatEditText; the two date fields are edit texts that open
        // pickers when clicked.
        return ((AppCompatEditText) findViewById(id)).getText().toString().trim();
    }

    private String getSelectedLeaveTypeId() {
        int position = ((AppCompatSpinner) findViewById(R.id.activity_apply_for_leave_type_spinner_id)).getSelectedItemPosition();
        // Position 0, any position past the loaded ids, and the -1 an empty spinner reports all
        // give an empty id.
        return position > 0 && position < leaveTypeIds.size() ? leaveTypeIds.get(position) : "";
    }



    @Override
    public void afterLeaveTypesDownlodeSuccess(ArrayList<LeaveTypeDataModel> leaveTypeList) {

        ArrayList<String> leaveTypeNames = new ArrayList<>();
        // Cleared so that a second load does not append to the first load's ids and shift every
        // position.
        leaveTypeIds.clear();

        leaveTypeNames.add("Select");
        leaveTypeIds.add("");
        for (LeaveTypeDataModel leaveTypeDataModel : leaveTypeList) {
            leaveTypeNames.add(leaveTypeDataModel.getType());
            leaveTypeIds.add(leaveTypeDataModel.getTypeID());
        }

        // leaveTypeNames and leaveTypeIds are built in the same order, so one spinner position
        // indexes both.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, leaveTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((AppCompatSpinner) findViewById(R.id.activity_apply_for_leave_type_spinner_id)).setAdapter(adapter);
    }

    @Override
    public void afterLeaveTypeDownlodeFail(String errorMessage, String errorTitle, boolean isShowTryAgain) {

        // The title, message and try-again flag come from the presenter unchanged.
        CommonFunc.commonDialog(this, errorTitle, errorMessage, isShowTryAgain, this, findViewById(R.id.activity_apply_for_leave_top_view_id));
    }

    /**
     * The presenter has checked the type and the from date; the remark and the order of the dates
     * are checked here before posting.
     */
    @Override
    public void afterLeaveApplyValidationSuccess() {

        // The remark is read again from the field here; an empty or spaces-only remark stops the
        // post with an alert.
        if (getFieldText(R.id.activity_apply_for_leave_remark_id).isEmpty()) {

            CommonFunc.commonDialog(this, getString(R.string.alert), "Please enter the remark", false, this, findViewById(R.id.activity_apply_for_leave_top_view_id));

        } else if (!getFieldText(R.id.activity_apply_for_leave_to_date_id).isEmpty() && toDateKey < fromDateKey) {

            // An empty to date skips this check. Otherwise a to key smaller than the from key,
            // such as 20240304 against 20240305, is refused.
            CommonFunc.commonDialog(this, getString(R.string.alert), "To date can not be before the from date", false, this, findViewById(R.id.activity_apply_for_leave_top_view_id));

        } else {

            // Every field is read again rather than reusing the values sent for validation. An
            // empty to date goes as an empty string.
            leaveApplyPresentor.reqToApplyForLeave(this, getSelectedLeaveTypeId(), getFieldText(R.id.activity_apply_for_leave_from_date_id),
                    getFieldText(R.id.activity_apply_for_leave_to_date_id), getFieldText(R.id.activity_apply_for_leave_remark_id),
                    this, findViewById(R.id.activity_apply_for_leave_top_view_id));
        }
    }

    @Override
    public void afterLeaveApplySuccess(String message, String title, boolean isShowTryAgain) {

        // Only the message is shown; the title and try-again flag are not used on success.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void afterLeaveApplyFail(String errorMessage, String errorTitle, boolean isShowTryAgain) {

        CommonFunc.commonDialog(this, errorTitle, errorMessage, isShowTryAgain, this, findViewById(R.id.activity_apply_for_leave_top_view_id));
    }
}
