/*
 * Binds attendance records to rows showing date, check-in and check-out time and location.
 * onBindViewHolder treats a null element as the header: it prints fixed column titles in bold and
 * hides the two location views, while a real record is shown in normal weight with both locations
 * visible. The list is read live by index, so the caller must use the adapter's notify methods
 * after changing it.
 */
package com.jalrera.starcke.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.AttendanceModel;

import java.util.ArrayList;

/**
 * Attendance days, one attendance_row each. AttendanceActivity puts a null entry first; that
 * position is the column header.
 */
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceHolder> {

    /**
     * Used only to get a LayoutInflater for the rows.
     */
    private Context context;

    /**
     * The caller's own list; size and elements are read on every call, and null elements are
     * header markers.
     */
    private ArrayList<AttendanceModel> attendanceModels;

    /**
     * Caches the five text views of one attendance_row so binding does not search the view tree
     * each time.
     */
    public class AttendanceHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView dateText, checkInTimeText, checkInLocationText, checkOutTimeText, checkOutLocationText;

        public AttendanceHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.attendance_row_date_id);
            checkInTimeText = itemView.findViewById(R.id.attendance_row_check_in_time_id);
            checkInLocationText = itemView.findViewById(R.id.attendance_row_check_in_location_id);
            checkOutTimeText = itemView.findViewById(R.id.attendance_row_check_out_time_id);
            checkOutLocationText = itemView.findViewById(R.id.attendance_row_check_out_location_id);
        }
    }

    /**
     * The list is kept by reference. The activity and view are the caller's usual pair and are
     * not needed by the rows.
     */
    public AttendanceAdapter(Context context, ArrayList<AttendanceModel> attendanceModels,
                             AppCompatActivity activity, View view) {
        this.context = context;
        this.attendanceModels = attendanceModels;
    }

    @Override
    public AttendanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the row's layout params are resolved against it.
        return new AttendanceHolder(LayoutInflater.from(context).inflate(R.layout.attendance_row, parent, false));
    }

    @Override
    public void onBindViewHolder(AttendanceHolder holder, int position) {

        AttendanceModel attendanceModel = attendanceModels.get(position);
        // Both kinds are set on every bind, since a recycled row may have been the other kind.
        boolean isHeader = attendanceModel == null;
        // setTypeface(null, style) starts from the default typeface, so a row that was bold as a
        // header goes back to normal when rebound as data.
        int style = isHeader ? Typeface.BOLD : Typeface.NORMAL;

        holder.dateText.setText(isHeader ? "Date" : attendanceModel.getOnDate());
        holder.checkInTimeText.setText(isHeader ? "Check-in" : attendanceModel.getCheckInTime());
        holder.checkOutTimeText.setText(isHeader ? "Check-out" : attendanceModel.getCheckOutTime());
        holder.dateText.setTypeface(null, style);
        holder.checkInTimeText.setTypeface(null, style);
        holder.checkOutTimeText.setTypeface(null, style);

        // Header location views are GONE rather than blank, so they take no space in the header
        // row.
        holder.checkInLocationText.setVisibility(isHeader ? View.GONE : View.VISIBLE);
        holder.checkOutLocationText.setVisibility(isHeader ? View.GONE : View.VISIBLE);
        // Location text is written only for data rows; a header row may keep old text there, but
        // those views are hidden.
        if (!isHeader) {
            holder.checkInLocationText.setText(attendanceModel.getCheckInLocation());
            holder.checkOutLocationText.setText(attendanceModel.getCheckOutLocation());
        }
    }

    @Override
    public int getItemCount() {
        return attendanceModels.size();
    }
}
