/*
 * Shows one month of the user's expense claims in a swipe-to-refresh list, fetched from a remote
 * claims service. The month field's text supplies each request's MonthYear value: onResume,
 * pull-to-refresh and becoming visible all post that text, while the month picker first writes a
 * new label into the field and then requests it. Each request turns on the refresh spinner and a
 * blocking progress dialog, and the Retrofit callback clears both before it fills the list through
 * ClaimMonthlyAdapter or shows a message in the alert text view. onStop cancels the pending call
 * and dismisses the dialog.
 */
package com.jalrera.starcke.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalrera.starcke.R;
import com.jalrera.starcke.activities.LocalClaimsDates;
import com.jalrera.starcke.model.ClaimMonthlyDataModel;
import com.jalrera.starcke.model.ClaimMonthlyModel;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both listener interfaces itself, so onClick dispatches on view id and onRefresh
 * handles the swipe gesture.
 */
public class ClaimsFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds only the most recently started request; each reqToDownlodeClaims overwrites it, so
     * onStop can cancel only that one.
     */
    private Call<ClaimMonthlyModel> claimMonthlyModelCall = null;
    /**
     * Root view from onCreateView; the lifecycle and callback code finds its widgets through it,
     * and it stays null until the view is first created, which setUserVisibleHint checks.
     */
    private View viewFragment = null;
    /**
     * Picker month plus one and picker year, stored as strings by selectMonthANYear.
     */
    private String selectedMonthTemp = "", selectedYearTemp = "";
    /**
     * Loading dialog built on demand; it is null whenever none is on screen, and
     * showProgressDialog uses that to decide whether to build one.
     */
    private Dialog dialogProgress = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.activity_claim_monthly, container, false);
        // Both the add button and the month field route to this fragment's onClick. The month
        // field is then prefilled with today's month and year, so the first onResume has a value
        // to post.
        viewFragment.findViewById(R.id.activity_claim_monthly_add_claims).setOnClickListener(this);
        viewFragment.findViewById(R.id.activity_claim_monthly_editetxt_month).setOnClickListener(this);
        ((AppCompatEditText) viewFragment.findViewById(R.id.activity_claim_monthly_editetxt_month)).setText(CommonFunc.getTodayMonthAndYear());
        ((SwipeRefreshLayout) viewFragment.findViewById(R.id.activity_claim_monthly_swiperefresh_id)).setOnRefreshListener(this);
        return viewFragment;
    }

    @Override
    public void onRefresh() {
        ((SwipeRefreshLayout) viewFragment.findViewById(R.id.activity_claim_monthly_swiperefresh_id)).setRefreshing(false);
        // The spinner is cleared just above, but showProgressDialog turns it back on at once, so
        // it stays on until the response or failure dismisses it.
        reqToDownlodeClaims(((AppCompatEditText) viewFragment.findViewById(R.id.activity_claim_monthly_editetxt_month)).getText().toString());
    }


    /**
     * Posts the month label and the stored user id as form fields and fills the list from the
     * reply. The label is sent exactly as it appears in the month field, so the server receives
     * whatever format getTodayMonthAndYear, decodeMonth or the period dialog wrote there.
     */
    @SuppressLint("WrongConstant")
    private void reqToDownlodeClaims(String monthYear) {
        // Shown before the call is built, so the spinner and blocking dialog cover the whole round
        // trip.
        showProgressDialog();
        APIService mAPIService = ApiUtils.getAPIService("https://accounts.claims.example/app/api/user/PostClaimDetails/");
        HashMap<String, String> postAsForm = new HashMap<>();
        postAsForm.put("MonthYear", monthYear);
        System.out.println("fffffffffff-------------123------------" + PreferenceUtils.getUserIdFromThePreference(getActivity()));
        postAsForm.put("UserId", PreferenceUtils.getUserIdFromThePreference(getActivity()));
        // Kept in the field so onStop can cancel it.
        claimMonthlyModelCall = mAPIService.postToGetTheClaimByMonth(postAsForm);
        // Retrofit runs the request off the main thread and delivers these callbacks on the main
        // thread on Android, so they can update views directly.
        claimMonthlyModelCall.enqueue(new Callback<ClaimMonthlyModel>() {


            @Override
            public void onResponse(Call<ClaimMonthlyModel> call, Response<ClaimMonthlyModel> response) {
                System.out.println("fffffffffff-------------response------------" + response);
                // Dismissed first, so each outcome below leaves the loading state cleared.
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // A success flag of 1 means data arrived. The alert is hidden, and a new
                    // vertical layout manager and adapter replace whatever list was shown before.
                    if (response.body().getSuccess().intValue() == 1) {
                        showAlert(ClaimsFragment.this,false,"");
                        ((RecyclerView) getViewFragment(ClaimsFragment.this).findViewById(R.id.activity_claim_monthly_recycleview_id)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
                        ((RecyclerView) getViewFragment(ClaimsFragment.this).findViewById(R.id.activity_claim_monthly_recycleview_id)).setAdapter(new ClaimMonthlyAdapter((ArrayList<ClaimMonthlyDataModel>) response.body().getData()));
                        System.out.println("bbbbbbbbbbbbbbbb----------Gson-----" + new Gson().toJson(response.body().getData()));
                    } else {
                        // Any other flag shows the server's message and swaps in an empty adapter,
                        // so rows from a previously loaded month are cleared.
                        ArrayList<ClaimMonthlyDataModel> claimMonthlyDataModels = new ArrayList<> ();
                        showAlert(ClaimsFragment.this,true,response.body ().getMessage ());
                        ((RecyclerView) getViewFragment(ClaimsFragment.this).findViewById(R.id.activity_claim_monthly_recycleview_id)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
                        ((RecyclerView) getViewFragment(ClaimsFragment.this).findViewById(R.id.activity_claim_monthly_recycleview_id)).setAdapter(new ClaimMonthlyAdapter(claimMonthlyDataModels));
                    }

                } else {
                    // An HTTP error status shows a generic message and leaves the current list as
                    // it was.
                    showAlert(ClaimsFragment.this,true,getString(R.string.internalError));
                }
            }

            @Override
            public void onFailure(Call<ClaimMonthlyModel> call, Throwable t) {
                // Retrofit also calls onFailure when the call is cancelled, as onStop does; the
                // no-connection alert appears only while the fragment is visible.
                dismissProgressDialog();
                if(isVisible()) {
                    showAlert(ClaimsFragment.this,true,getString(R.string.noInternetMessage));
                }
            }
        });

    }

    /**
     * Shows the message in the alert text view. When shouldShow is false, the message is ignored
     * and the view is set to GONE, so it takes no space. The "" + concatenation turns a null
     * message into the text null.
     */
    private void showAlertMessage(boolean shouldShow,String message){
        if(shouldShow){
            viewFragment.findViewById(R.id.activity_claim_monthly_alert_textview_id).setVisibility(View.VISIBLE);
            ((AppCompatTextView) viewFragment.findViewById(R.id.activity_claim_monthly_alert_textview_id)).setText(""+message);
        } else {
            viewFragment.findViewById(R.id.activity_claim_monthly_alert_textview_id).setVisibility(View.GONE);
        }
    }


    /**
     * Period picker dialog with a year wheel pinned to 2018 and a month wheel from 1 to 12. Done
     * maps the month number to a three-letter label with the year 2018, for example 3 gives Mar
     * 2018, then writes it to the month field and requests that month.
     */
    private void showPeriodPickerDialog() {
        final Dialog dialog = new Dialog(getActivity());
        // Outside taps leave it open; only the close icon or Done closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.period_dialog2);
        dialog.findViewById(R.id.period_dialog_close_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final NumberPicker yearNumberPicker = dialog.findViewById(R.id.period_dialog_year_numpicker);
        final NumberPicker monthNumberPicker = dialog.findViewById(R.id.period_dialog_month_numpicker);
        // Max and min are both 2018, so the year wheel offers a single value.
        yearNumberPicker.setMaxValue(2018);
        yearNumberPicker.setMinValue(2018);
        monthNumberPicker.setMaxValue(12);
        monthNumberPicker.setMinValue(1);
        yearNumberPicker.setFocusable(false);
        monthNumberPicker.setFocusable(false);
        yearNumberPicker.setFocusableInTouchMode(false);
        monthNumberPicker.setFocusableInTouchMode(false);
        dialog.findViewById(R.id.period_dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String value = "";
                // The month wheel's range is 1 to 12, so each value it can return matches one case
                // and value is never left empty.
                switch (monthNumberPicker.getValue()) {
                    case 1:
                        value = "Jan 2018";
                        break;
                    case 2:
                        value = "Feb 2018";
                        break;
                    case 3:
                        value = "Mar 2018";
                        break;
                    case 4:
                        value = "Apr 2018";
                        break;
                    case 5:
                        value = "May 2018";
                        break;
                    case 6:
                        value = "Jun 2018";
                        break;
                    case 7:
                        value = "Jul 2018";
                        break;
                    case 8:
                        value = "Aug 2018";
                        break;
                    case 9:
                        value = "Sep 2018";
                        break;
                    case 10:
                        value = "Oct 2018";
                        break;
                    case 11:
                        value = "Nov 2018";
                        break;
                    case 12:
                        value = "Dec 2018";
                        break;
                }
                System.out.println("bbbbbbbbbbbb-----value-------" + value);
                ((AppCompatEditText) getViewFragment(ClaimsFragment.this).findViewById(R.id.activity_claim_monthly_editetxt_month)).setText(value);
                requestClaims(ClaimsFragment.this, value);
            }
        });
        dialog.show();
    }

    /**
     * Can be called when nothing is showing, because a null dialog is skipped. Nulling the field
     * afterwards makes the next showProgressDialog build a new dialog instead of reusing a
     * dismissed one. The swipe spinner is stopped in both cases.
     */
    public void dismissProgressDialog() {
        ((SwipeRefreshLayout) viewFragment.findViewById(R.id.activity_claim_monthly_swiperefresh_id)).setRefreshing(false);
        if (dialogProgress != null) {
            if (dialogProgress.isShowing()) {
                dialogProgress.dismiss();
            }
            dialogProgress = null;
        }
    }

    /**
     * Builds the dialog only when none exists. If a request starts while another's dialog is still
     * up, the same dialog is shown again, and the first response to arrive dismisses it for both.
     */
    public void showProgressDialog() {
        ((SwipeRefreshLayout) viewFragment.findViewById(R.id.activity_claim_monthly_swiperefresh_id)).setRefreshing(true);
        if (dialogProgress == null) {
            dialogProgress = new Dialog(getActivity());
            // Not cancelable, so the back key cannot remove it; only dismissProgressDialog does.
            dialogProgress.setCancelable(false);
            dialogProgress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogProgress.setContentView(R.layout.loaging_layout);
        }
        dialogProgress.show();
    }


    /**
     * Opens a month-year picker that starts at the current month and is limited to January through
     * December of last year and this year. A month later than the current one in the current year
     * is refused with a toast, and nothing is requested. Otherwise the pick is stored, written to
     * the month field as decodeMonth's label plus the year, and requested.
     */
    private void selectMonthANYear() {
        new MonthPickerDialog.Builder(getActivity(), new MonthPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int selectedMonth, int selectedYear) {
                // For example, if getCurrentMonth returns 5 and the user picks month 7 of the
                // current year, the pick is refused. Month 7 of the previous year passes because
                // the year test fails.
                if( selectedMonth>CommonFunc.getCurrentMonth() && selectedYear==CommonFunc.getCurrentYear()){
                    Toast.makeText(getActivity(), "You can not claim for upcoming month", Toast.LENGTH_SHORT).show();
                } else {
                    // Stored as the picker month plus one, so a picker value of 2 is saved as "2"
                    // + 1, that is "3".
                    setSelectedMonthTemp(ClaimsFragment.this, String.valueOf(selectedMonth + 1));
                    setSelectedYearTemp(ClaimsFragment.this, String.valueOf(selectedYear));
                    System.out.println("bbbbbbbbbbbb-----value-------" + CommonFunc.decodeMonth(selectedMonth) + " " + getSelectedYearTemp(ClaimsFragment.this));
                    ((AppCompatEditText) getViewFragment(ClaimsFragment.this).findViewById(R.id.activity_claim_monthly_editetxt_month)).setText(CommonFunc.decodeMonth(selectedMonth) + " " + getSelectedYearTemp(ClaimsFragment.this));
                    requestClaims(ClaimsFragment.this, CommonFunc.decodeMonth(selectedMonth) + " " + getSelectedYearTemp(ClaimsFragment.this));
                }
            }
        }, CommonFunc.getCurrentYear(), CommonFunc.getCurrentMonth())
                .setMonthAndYearRange(Calendar.JANUARY, Calendar.DECEMBER,CommonFunc.getCurrentYear()-1,CommonFunc.getCurrentYear())
                .build()
                .show();
    }

    /**
     * The add button opens LocalClaimsDates with the action string Local claims, and the month
     * field opens the month picker. Clicks on any other id do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_claim_monthly_add_claims:
                Intent intent = new Intent(getActivity(), LocalClaimsDates.class);
                intent.setAction("Local claims");
                startActivity(intent);
                break;
            case R.id.activity_claim_monthly_editetxt_month:
                selectMonthANYear();
                break;
            default:
                break;
        }
    }

    /**
     * Binds one claim per row from the list it was given. The list is kept by reference and never
     * changed here, so each response builds a new adapter instead of updating this one.
     */
    public class ClaimMonthlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ClaimMonthlyDataModel> claimMonthlyDataModels;

        public ClaimMonthlyAdapter(ArrayList<ClaimMonthlyDataModel> claimMonthlyDataModels) {
            this.claimMonthlyDataModels = claimMonthlyDataModels;
        }

        @Override
        public int getItemCount() {
            return claimMonthlyDataModels.size();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against parent with attachToRoot false, so the row gets the RecyclerView's
            // layout params while RecyclerView itself attaches the row.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.claim_monthly_row, parent, false);
            return new ClaimHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ClaimHolder claimHolder = (ClaimHolder) holder;
            // Reads the holder's current adapter position instead of the position argument. Each
            // field is prefixed with "", so numbers become text and a null field shows as null.
            ClaimMonthlyDataModel claimMonthlyDataModel = claimMonthlyDataModels.get(holder.getAdapterPosition());
            claimHolder.getTextViewStatus().setText("" + claimMonthlyDataModel.getStatus());
            claimHolder.getTextViewStartLoc().setText("" + claimMonthlyDataModel.getStartLocation());
            claimHolder.getTextViewEndLoc().setText("" + claimMonthlyDataModel.getEndLocation());
            claimHolder.getTextViewDistanceTravelled().setText("" + claimMonthlyDataModel.getDistanceTravelled());
            claimHolder.getTextViewModeOfTravell().setText("" + claimMonthlyDataModel.getModeOfTravel());
            claimHolder.getTextViewBaseFare().setText("" + claimMonthlyDataModel.getBaseFare());
            claimHolder.getTextViewAmount().setText("" + claimMonthlyDataModel.getAmount());
            claimHolder.getTextViewOtherExpence().setText("" + claimMonthlyDataModel.getOtherExpenses());
            claimHolder.getTextViewOnDate().setText("" + claimMonthlyDataModel.getOnDate());
            claimHolder.getTextViewClaimAmount().setText("" + claimMonthlyDataModel.getClaimAmount());
            claimHolder.getTextViewRemark().setText("" + claimMonthlyDataModel.getRemarks());
            claimHolder.getLinearLayoutCompat().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

       /**
        * Looks up a row's views once when the row is inflated, so rebinding a recycled row only
        * sets text.
        */
       public class ClaimHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView textViewStatus = null;
            private AppCompatTextView textViewStartLoc = null;
            private AppCompatTextView textViewEndLoc = null;
            private AppCompatTextView textViewDistanceTravelled = null;
            private AppCompatTextView textViewModeOfTravell = null;
            private AppCompatTextView textViewBaseFare = null;
            private AppCompatTextView textViewAmount = null;
            private AppCompatTextView textViewOtherExpence = null;
            private AppCompatTextView textViewOnDate = null;
            private AppCompatTextView textViewClaimAmount = null;
            private AppCompatTextView textViewRemark = null;
            /**
             * The row's root layout, which receives the per-row click listener.
             */
            private LinearLayoutCompat linearLayoutCompat = null;

            public ClaimHolder(View itemView) {
                super(itemView);
                textViewStatus = itemView.findViewById(R.id.claims_row_status_id);
                textViewStartLoc = itemView.findViewById(R.id.claims_row_start_location_id);
                textViewEndLoc = itemView.findViewById(R.id.claims_row_end_location_id);
                textViewDistanceTravelled = itemView.findViewById(R.id.claims_row_distance_travelled_id);
                textViewModeOfTravell = itemView.findViewById(R.id.claims_row_mode_of_travel_id);
                textViewBaseFare = itemView.findViewById(R.id.claims_row_base_fare_id);
                textViewAmount = itemView.findViewById(R.id.claims_row_amount_id);
                textViewOtherExpence = itemView.findViewById(R.id.claims_row_other_expences_id);
                textViewOnDate = itemView.findViewById(R.id.claims_row_on_date_id);
                textViewClaimAmount = itemView.findViewById(R.id.claims_row_claim_amount_id);
                textViewRemark = itemView.findViewById(R.id.claims_row_remark);
                linearLayoutCompat = itemView.findViewById(R.id.claim_monthly_row_linear_layout_id);
            }

            public AppCompatTextView getTextViewStatus() {
                return textViewStatus;
            }

            public AppCompatTextView getTextViewStartLoc() {
                return textViewStartLoc;
            }

            public AppCompatTextView getTextViewEndLoc() {
                return textViewEndLoc;
            }

            public AppCompatTextView getTextViewDistanceTravelled() {
                return textViewDistanceTravelled;
            }

            public AppCompatTextView getTextViewModeOfTravell() {
                return textViewModeOfTravell;
            }

            public AppCompatTextView getTextViewBaseFare() {
                return textViewBaseFare;
            }

            public AppCompatTextView getTextViewAmount() {
                return textViewAmount;
            }

            public AppCompatTextView getTextViewOtherExpence() {
                return textViewOtherExpence;
            }

            public AppCompatTextView getTextViewOnDate() {
                return textViewOnDate;
            }

            public AppCompatTextView getTextViewClaimAmount() {
                return textViewClaimAmount;
            }

            public AppCompatTextView getTextViewRemark() {
                return textViewRemark;
            }

            public LinearLayoutCompat getLinearLayoutCompat() {
                return linearLayoutCompat;
            }
        }
    }

    /**
     * Reloads on every resume from the month currently in the field, so coming back from
     * LocalClaimsDates fetches that month again.
     */
    @Override
    public void onResume() {
        super.onResume();
        reqToDownlodeClaims(((AppCompatEditText) viewFragment.findViewById(R.id.activity_claim_monthly_editetxt_month)).getText().toString());
    }

    /**
     * Cancels the pending request and clears the loading state, so no progress dialog stays up
     * after the fragment stops. The cancelled call then ends in onFailure.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (claimMonthlyModelCall != null) {
            claimMonthlyModelCall.cancel();
        }
        dismissProgressDialog();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the page turns visible to the user, for example when it is paged to in
        // a pager. Before the view exists there is nothing to reload into; onResume loads it then.
        if (isVisibleToUser && viewFragment != null) {
            reqToDownlodeClaims(((AppCompatEditText) viewFragment.findViewById(R.id.activity_claim_monthly_editetxt_month)).getText().toString());
        }
    }

    /**
     * These static helpers take the fragment explicitly; the anonymous listeners above call
     * through them to reach its private fields and methods. This one returns the value it stored.
     */
    public static String setSelectedMonthTemp(ClaimsFragment claimsFragment, String selectedMonthTemp) {
        claimsFragment.selectedMonthTemp = selectedMonthTemp;
        return selectedMonthTemp;
    }

    public static String setSelectedYearTemp(ClaimsFragment claimsFragment, String selectedYearTemp) {
        claimsFragment.selectedYearTemp = selectedYearTemp;
        return selectedYearTemp;
    }

    public static void showAlert(ClaimsFragment claimsFragment, boolean shouldShow, String message) {
        claimsFragment.showAlertMessage(shouldShow, message);
    }

    /**
     * Returns null until onCreateView has run.
     */
    public static  View getViewFragment(ClaimsFragment claimsFragment) {
        return claimsFragment.viewFragment;
    }

    public static String getSelectedYearTemp(ClaimsFragment claimsFragment) {
        return claimsFragment.selectedYearTemp;
    }

    /**
     * Same as calling reqToDownlodeClaims directly, including showing the progress dialog and
     * spinner.
     */
    public static void requestClaims(ClaimsFragment claimsFragment, String monthYear) {
        claimsFragment.reqToDownlodeClaims(monthYear);
    }

}
