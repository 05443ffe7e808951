/*
 * Renders leave requests as rows and lets the user cancel one that is still pending.
 * onCreateViewHolder inflates a row and LeaveListHolder caches its views. onBindViewHolder then
 * picks the single-day or date-range layout from the day count, colours the status text by status,
 * and shows the cancel button only for "Requested" leaves. Pressing cancel opens a YES/NO dialog,
 * and YES hands the leave id to LeaveInfo through OnCancelButtonClick.
 */
package com.jalrera.starcke.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.starcke.R;
import com.jalrera.starcke.activities.LeaveInfo;
import com.jalrera.starcke.model.LeaveDataModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * There is one row type, so onBindViewHolder can cast every holder to LeaveListHolder, which is
 * the only holder onCreateViewHolder creates.
 */
public class LeaveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, read colours and build the confirmation dialog, so it needs to be a
     * context that can show a dialog, such as an Activity.
     */
    private Context context;

    /**
     * Kept by reference and read on every count, bind and click, so any change to this list needs
     * a RecyclerView notify call for the rows to match.
     */
    private ArrayList<LeaveDataModel> leaveDataModels;

    /**
     * Receives the leave id when a cancel is confirmed; the adapter makes no other use of it.
     */
    private LeaveInfo leaveInfo;


    /**
     * Looks up the row's views once, when the row is created, so binding a recycled row only sets
     * text, colours and visibility.
     */
    public class LeaveListHolder extends RecyclerView.ViewHolder {

        /**
         * After binding, exactly one of these two layouts is visible: moreDaysLayout for leaves
         * longer than one day, singleDayLayout otherwise.
         */
        public LinearLayoutCompat moreDaysLayout = null, singleDayLayout = null;

        public AppCompatTextView leaveTypeText = null,

                noOfDaysText = null,

                remarkText = null,

                statusText = null,

                fromDateText = null,

                toDateText = null,
                singleDayDateText = null;

        /**
         * Shown only when the trimmed status is "Requested"; the other handled statuses hide it.
         */
        public AppCompatButton cancelButton = null;

        /**
         * Each id must exist in leave_fragment_row, because findViewById returns null for a
         * missing id and the bind code uses these fields directly.
         */
        public LeaveListHolder(View itemView) {
            super(itemView);

            moreDaysLayout = itemView
                    .findViewById(R.id.leave_fragment_row_more_days_layout);

            singleDayLayout = itemView
                    .findViewById(R.id.leave_fragment_row_single_day_layout);

            leaveTypeText = itemView
                    .findViewById(R.id.leave_fragment_row_leave_type_id);

            noOfDaysText = itemView
                    .findViewById(R.id.leave_fragment_row_no_of_days_id);

            remarkText = itemView
                    .findViewById(R.id.leave_fragment_row_remark_id);

            statusText = itemView
                    .findViewById(R.id.leave_fragment_row_status_id);

            fromDateText = itemView
                    .findViewById(R.id.leave_fragment_row_from_textview_id);

            toDateText = itemView
                    .findViewById(R.id.leave_fragment_row_to_textview_id);

            singleDayDateText = itemView
                    .findViewById(R.id.leave_fragment_row_single_day_date_textview_id);

            cancelButton = itemView
                    .findViewById(R.id.leave_fragment_row_cancel_button_id);

        }
    }

    // Suppress warning because with respect to Android documentation we have to
    // use "getColor(int resourceId, Theme)" to get the color because
    // "getColor(int resourceId)" is depracated as of API level 23 but
    // "getColor(int resourceId, Theme)" is available after API level 23.
    // So we have used this @SuppressWarnings tag here.
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // A leave of 3 days shows the range layout with both dates, while a leave of 1 day, or a
        // count of zero or below, shows only the from date. Both visibilities are set in each
        // branch because a recycled row may still carry the other layout's state.
        if (leaveDataModels.get(holder.getAdapterPosition()).getDaysOnLeave() > 1) {

            ((LeaveListHolder) holder).singleDayLayout
                    .setVisibility(View.GONE);
            ((LeaveListHolder) holder).moreDaysLayout
                    .setVisibility(View.VISIBLE);

            ((LeaveListHolder) holder).fromDateText
                    .setText(leaveDataModels.get(holder.getAdapterPosition())
                            .getFromDate());

            ((LeaveListHolder) holder).toDateText
                    .setText(leaveDataModels.get(holder.getAdapterPosition())
                            .getToDate());

        }
        else {

            ((LeaveListHolder) holder).moreDaysLayout
                    .setVisibility(View.GONE);
            ((LeaveListHolder) holder).singleDayLayout
                    .setVisibility(View.VISIBLE);

            ((LeaveListHolder) holder).singleDayDateText
                    .setText(leaveDataModels.get(holder.getAdapterPosition())
                            .getFromDate());
        }

        ((LeaveListHolder) holder).leaveTypeText
                .setText(leaveDataModels.get(holder.getAdapterPosition())
                        .getType());

        ((LeaveListHolder) holder).noOfDaysText
                .setText("" + leaveDataModels.get(holder.getAdapterPosition())
                        .getDaysOnLeave());

        ((LeaveListHolder) holder).remarkText
                .setText(leaveDataModels.get(holder.getAdapterPosition())
                        .getRemarks());

        // The trimmed status decides the colour and the button, but the text shown below is the
        // untrimmed getStatus() value. So " Approved " matches "Approved" yet is displayed with
        // its spaces.
        @SuppressWarnings("ConstantConditions")
        String leaveStatus = leaveDataModels.get(holder.getAdapterPosition())
                .getStatus().trim();


        // Matching on the string is exact and case-sensitive, so a status such as "approved"
        // matches no case and leaves the colour and cancel button as they were.
        switch (Objects.requireNonNull(leaveStatus)) {

            // Cancelled and Rejected fall through to one branch, which sets the deadRead colour
            // and hides the cancel button.
            case "Cancelled":
            case "Rejected":

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    ((LeaveListHolder) holder).statusText
                            .setTextColor(context.getResources()
                                    .getColor(R.color.deadRead, null));
                }
                else {

                    ((LeaveListHolder) holder).statusText
                            .setTextColor(context.getResources()
                                    .getColor(R.color.deadRead));
                }

                ((LeaveListHolder) holder).cancelButton
                        .setVisibility(View.GONE);
                break;

            // An approved leave gets logo_colour and no cancel button, so it cannot be cancelled
            // from this list.
            case "Approved":

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    ((LeaveListHolder) holder).statusText
                            .setTextColor(context.getResources()
                                    .getColor(R.color.logo_colour, null));
                }
                else {

                    ((LeaveListHolder) holder).statusText
                            .setTextColor(context.getResources()
                                    .getColor(R.color.logo_colour));
                }

                ((LeaveListHolder) holder).cancelButton
                        .setVisibility(View.GONE);
                break;

            // This is the only status that shows the cancel button, so "Requested" is the one
            // state from which a cancel can start.
            case "Requested":

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    ((LeaveListHolder) holder).statusText
                            .setTextColor(context.getResources()
                                    .getColor(R.color.orangered, null));
                }
                else {

                    ((LeaveListHolder) holder).statusText
                            .setTextColor(context.getResources()
                                    .getColor(R.color.orangered));
                }

                ((LeaveListHolder) holder).cancelButton
                        .setVisibility(View.VISIBLE);
                break;

        }

        ((LeaveListHolder) holder).statusText
                .setText(leaveDataModels.get(holder.getAdapterPosition())
                        .getStatus());

        ((LeaveListHolder) holder).cancelButton
                .setOnClickListener(new View.OnClickListener() {

                    // The leave id is read when the button is pressed, using the holder's current
                    // adapter position rather than the bound position, so it follows the row if the
                    // list shifted after binding, and YES cancels that leave even if the list
                    // changes while the dialog is open.
                    @Override
                    public void onClick(View v) {

                        final String leaveId = leaveDataModels.get(holder.getAdapterPosition()).getLeaveID();

                        // The dialog is not cancelable, so it closes only through YES or NO, and
                        // only YES forwards the leave id to leaveInfo.
                        AlertDialog alertDialog = new AlertDialog
                                .Builder(context)
                                .setTitle("Alert!!")
                                .setMessage("Do you want to cancel the requested leave ?")
                                .setCancelable(false)
                                .setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(final DialogInterface dialog,
                                                                final int which) {

                                                // The dialog is closed first, so it is gone before
                                                // LeaveInfo handles the cancel.
                                                dialog.dismiss();

                                                // Passes the id captured when the button was
                                                // pressed; the adapter itself neither changes the
                                                // list nor removes the row here.
                                                leaveInfo
                                                        .OnCancelButtonClick(leaveId);

                                            }
                                        })
                                .setNegativeButton("NO",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(final DialogInterface dialog,
                                                                final int which) {

                                                // NO only closes the dialog; the leave and its row
                                                // stay as they are.
                                                dialog.dismiss();

                                            }
                                        }).create();

                        alertDialog.show();

                    }
                });

    }

    /**
     * Stores the three arguments without checks, and all three are used later, so none may be null
     * when rows are bound or clicked.
     */
    public LeaveListAdapter(Context context,
                            ArrayList<LeaveDataModel> leaveDataModels,
                            LeaveInfo leaveInfo) {

        this.context = context;
        this.leaveDataModels = leaveDataModels;
        this.leaveInfo = leaveInfo;
    }

    @Override
    public int getItemCount() {

        return leaveDataModels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewtype) {

        // Passing parent with attachToRoot false lets the row's XML layout params apply, while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(
                R.layout.leave_fragment_row, parent, false);
        return (new LeaveListHolder(view));
    }

}
