/*
 * Shows a meeting list in which null entries become header rows and every other entry becomes a
 * data row with client name, time and status. getItemViewType marks nulls as title rows,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only data rows. A
 * tap or long press on a Pending or Started meeting goes to MeetingsFragment, while Completed,
 * Follow up and Cancelled meetings show an alert through CommonFunc.commonDialog. The row whose
 * meeting id matches the one PreferenceUtils stores for the started route is drawn in bold.
 */
package com.jalrera.starcke.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.starcke.R;
import com.jalrera.starcke.fragments.MeetingsFragment;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Objects;

public class MeetingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, read the alert title string, look up the stored route meeting id and
     * show alerts.
     */
    private Context context;

    /**
     * Only passed on to CommonFunc.commonDialog, together with appCompatActivity.
     */
    private View viewTop;

    /**
     * The two values only need to differ: getItemViewType returns one of them, and RecyclerView
     * passes it back to onCreateViewHolder as viewtype.
     */
    private int VIEW_TYPE_TITLE = 1, VIEW_TYPE_DATA = 2;

    private AppCompatActivity appCompatActivity;

    /**
     * Null elements are allowed and stand for header rows; each non-null element is one meeting.
     */
    private ArrayList<MeetingModel> meetingModels;

    /**
     * Receives the MeetingModel when an open meeting is tapped or long-pressed.
     */
    private MeetingsFragment meetingsFragment;

    /**
     * Holds no views because nothing in a header row is bound.
     */
    public class HolderMeetingTopRow extends RecyclerView.ViewHolder {

        public HolderMeetingTopRow(View itemView) {
            super(itemView);

        }
    }

    /**
     * Caches the row's three texts and the clickable layout that carries both listeners.
     */
    public class HolderMeetingDataRow extends RecyclerView.ViewHolder {

        public AppCompatTextView clientNameText = null, timeText = null, statusText = null;
        public LinearLayoutCompat meetingLinearLayout = null;

        public HolderMeetingDataRow(View itemView) {
            super(itemView);

            clientNameText = itemView
                    .findViewById(R.id.meeting_list_data_row_client_id);

            timeText = itemView
                    .findViewById(R.id.meeting_list_data_row_time_id);

            statusText = itemView
                    .findViewById(R.id.meeting_list_data_row_status_id);

            meetingLinearLayout = itemView
                    .findViewById(R.id.meeting_list_linear_layout);

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Header holders stay as inflated, so only data rows need a non-null element at their
        // position. The "" + concatenation turns each value into a String, so a null name, time or
        // status is shown as the text "null".
        if (holder instanceof HolderMeetingDataRow) {

            ((HolderMeetingDataRow) holder).clientNameText
                    .setText(""+meetingModels.get(holder.getAdapterPosition())
                    .getFullName());

            ((HolderMeetingDataRow) holder).timeText
                    .setText(""+meetingModels.get(holder.getAdapterPosition())
                    .getOnTime());

            ((HolderMeetingDataRow) holder).statusText
                    .setText(""+meetingModels.get(holder.getAdapterPosition())
                    .getStatus());

            ((HolderMeetingDataRow) holder).meetingLinearLayout
                    .setOnClickListener(new View.OnClickListener() {
                        // The status and model are read at the holder's current adapter position
                        // when tapped, so the tap acts on whatever meeting that row holds at that
                        // moment.
                        @Override
                        public void onClick(View v) {

                            // Trimmed so that a status with stray spaces still matches the cases
                            // below.
                            @SuppressWarnings("ConstantConditions")
                            String status = meetingModels.get(holder.getAdapterPosition())
                                    .getStatus().trim();

                            // Matching is exact and case-sensitive, so any other status, for
                            // example "pending", makes the tap do nothing.
                            switch (Objects.requireNonNull(status)) {

                                // Pending and Started share one branch: both are still open, so
                                // the tap is forwarded to the fragment.
                                case "Pending":
                                case "Started":

                                    meetingsFragment
                                            .onMeetingListClick(meetingModels
                                                    .get(holder.getAdapterPosition()));

                                    break;

                                case "Completed":

                                    CommonFunc
                                            .commonDialog(context,
                                            context.getString(R.string.alert),
                                            "This meeting is already completed",
                                                    false, appCompatActivity,
                                                    viewTop);

                                    break;

                                // A "Follow up" status is reported to the user as a rescheduled
                                // meeting.
                                case "Follow up":

                                    CommonFunc
                                            .commonDialog(context,
                                                context.getString(R.string.alert),
                                                "This meeting is already rescheduled",
                                                    false, appCompatActivity,
                                                    viewTop);
                                    break;

                                case "Cancelled":

                                    CommonFunc
                                            .commonDialog(context,
                                                context.getString(R.string.alert),
                                                "This meeting is already cancelled",
                                                    false, appCompatActivity,
                                                    viewTop);
                                    break;
                            }

                        }
                    });

            ((HolderMeetingDataRow) holder).meetingLinearLayout
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        // A long press follows the same status rules as a tap but calls
                        // onMeetingLongClick instead.
                        @Override
                        public boolean onLongClick(View v) {

                            @SuppressWarnings("ConstantConditions")
                            String status = meetingModels.get(holder.getAdapterPosition())
                                    .getStatus().trim();

                            switch (Objects.requireNonNull(status)) {

                                case "Pending":
                                case "Started":

                                    meetingsFragment
                                            .onMeetingLongClick(meetingModels
                                                    .get(holder.getAdapterPosition()));
                                    break;

                                case "Completed":

                                    CommonFunc
                                            .commonDialog(context,
                                                context.getString(R.string.alert),
                                                "This meeting is already completed",
                                                    false, appCompatActivity,
                                                    viewTop);

                                    break;

                                case "Follow up":

                                    CommonFunc.commonDialog(context,
                                            context.getString(R.string.alert),
                                            "This meeting is already rescheduled",
                                                    false, appCompatActivity,
                                                    viewTop);
                                    break;

                                case "Cancelled":

                                    CommonFunc.commonDialog(context,
                                            context.getString(R.string.alert),
                                            "This meeting is already cancelled",
                                                    false, appCompatActivity,
                                                    viewTop);
                                    break;

                            }

                            // Returning true consumes the long press, so the click listener does
                            // not fire as well.
                            return true;
                        }
                    });


                // The null check comes first because equals is called on the stored id; with no
                // stored id, every row gets normal weight. Each branch sets all three typefaces
                // because a recycled holder may still be bold from another meeting. If the stored
                // id is "M7", only the row whose meeting id is "M7" is bold.
                if (PreferenceUtils.getMeetingIdFromStartRoutePreference(context)!=null && PreferenceUtils
                    .getMeetingIdFromStartRoutePreference(context)
                    .equals(meetingModels.get(holder.getAdapterPosition())
                        .getMeetingID())) {

                        ((HolderMeetingDataRow) holder).clientNameText
                            .setTypeface(null, Typeface.BOLD);

                        ((HolderMeetingDataRow) holder).timeText
                            .setTypeface(null, Typeface.BOLD);

                        ((HolderMeetingDataRow) holder).statusText
                            .setTypeface(null, Typeface.BOLD);

                }
                else
                {

                    ((HolderMeetingDataRow) holder).clientNameText
                        .setTypeface(null, Typeface.NORMAL);

                    ((HolderMeetingDataRow) holder).timeText
                        .setTypeface(null, Typeface.NORMAL);

                    ((HolderMeetingDataRow) holder).statusText
                        .setTypeface(null, Typeface.NORMAL);
                }
        }
    }

    /**
     * Stores the arguments as given; the list may already contain null header entries.
     */
    public MeetingAdapter(Context context,
                          ArrayList<MeetingModel> meetingModels,
                          MeetingsFragment meetingsFragment,
                          AppCompatActivity appCompatActivity,
                          View viewTop) {

        this.context = context;
        this.meetingModels = meetingModels;
        this.meetingsFragment = meetingsFragment;
        this.appCompatActivity = appCompatActivity;
        this.viewTop = viewTop;
    }

    @Override
    public int getItemCount() {

        // The count includes header rows, since they are null elements of the same list.
        return meetingModels.size();
    }

    @Override
    public int getItemViewType(int position) {

        // For example, [null, m1, m2] gives types 1, 2 and 2: one header and two meetings, with a
        // count of 3.
        if (meetingModels.get(position) == null) {
            return VIEW_TYPE_TITLE;
        }

        return VIEW_TYPE_DATA;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewtype) {

        // Any type other than VIEW_TYPE_TITLE falls through to the data row layout.
        if (viewtype == VIEW_TYPE_TITLE) {

            View view = LayoutInflater.from(context).inflate(
                    R.layout.meeting_list_top_row, parent, false);
            return (new HolderMeetingTopRow(view));
        }
        View view = LayoutInflater.from(context).inflate(
                R.layout.meeting_list_data_row, parent, false);

        return (new HolderMeetingDataRow(view));
    }
}
