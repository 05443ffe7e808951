/*
 * Shows one day's visit and meeting entries for an expense-claim screen. The presenter fetches the
 * list and reports back through the view callbacks, and a successful fetch installs a fresh
 * adapter and recomputes the distance and amount totals over the unclaimed rows. While binding,
 * each row decides from its coordinate and location text whether to show the edit-distance button.
 * That button posts the row's coordinates and resolved addresses to the server, and on success the
 * same fetch runs again, so the list and totals are rebuilt from server data. The claim button
 * opens the claim screen, and the fetch in onResume refreshes the list when the user returns.
 */
package com.jalrera.starcke.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.ClaimsVisitDetailsDataModel;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.mvp.presentor.ClaimsVisitDetailsPresentor;
import com.jalrera.starcke.mvp.presentorimp.ClaimsVisitDetailsPresentorImp;
import com.jalrera.starcke.mvp.views.ClaimVisitDetailsView;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the presenter's view, so the presenter drives the progress dialog and the success and
 * fail callbacks, and as the swipe-to-refresh listener for the list.
 */
public class ClaimsVisitDetailsAct extends SupportActivity implements ClaimVisitDetailsView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreate, which the lifecycle runs before onResume first uses it to fetch.
     */
    private ClaimsVisitDetailsPresentor claimsVisitDetailsPresentor = null;
    /**
     * Running totals for the summary bar. They are reset to zero and summed again on every
     * successful fetch, so repeated fetches never pile up.
     */
    public Double totalDistance = 0.0, totalAmount = 0.0;
    /**
     * Created lazily by showProgressDialog and set back to null on dismiss, so the next show
     * builds a new dialog.
     */
    private Dialog dialog = null;

    @Override
    public void showProgressDialog() {
        // Skips all UI work when the activity is no longer present, so a late call has no window
        // to attach the dialog to.
        if (CommonFunc.isActivityPresent(ClaimsVisitDetailsAct.this)) {
            if (dialog == null) {
                dialog = new Dialog(ClaimsVisitDetailsAct.this);
                // Not cancelable, so back presses and outside touches cannot close the loading
                // view; only dismissProgressDialog removes it.
                dialog.setCancelable(false);
                // A transparent window background leaves only the loading layout visible.
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.loaging_layout);
            }
            // Keeps a second call from showing the same dialog again while it is already up.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Parses the four strings as decimal degrees and returns Location.distanceTo, the distance in
     * metres as a float. Callers divide by 1000 for kilometres, e.g. 1500 m becomes 1.5.
     * Double.parseDouble throws NumberFormatException for non-numeric text, and this method does
     * not catch it.
     */
    private float CalculateDistanceFromLastLoc(String sLat, String sLng, String eLat, String eLng) {

        Location locationA = new Location("point A");

        locationA.setLatitude(Double.parseDouble(sLat));
        locationA.setLongitude(Double.parseDouble(sLng));

        Location locationB = new Location("point B");

        locationB.setLatitude(Double.parseDouble(eLat));
        locationB.setLongitude(Double.parseDouble(eLng));

        return locationA.distanceTo(locationB);

    }

    /**
     * Reverse-geocodes one point and returns the first address line of the first match. Any
     * exception, from parsing, the geocoder or an empty result list, is caught and turned into
     * "NA". That is also one of the values the adapter treats as an unknown location, so a failed
     * lookup looks the same as a missing one.
     */
    private String getaddress(Context ctx, String latitude, String longitude) {
        Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
        try {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            String address_line = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            return address_line;
        } catch (Exception e) {
            e.printStackTrace();
            return "NA";
        }
    }

    /**
     * JSON text of the last update-distance request, kept in a field so the asynchronous callbacks
     * can attach it to exception reports. The call itself sends the values as separate arguments,
     * not this text.
     */
    public String requestJson = null;

    /**
     * Sends the start and end coordinates and location text for one meeting. On success value 1 it
     * runs the same list fetch as onResume, which rebuilds the adapter and totals. Any other
     * outcome shows a dialog and reports the request to the server.
     */
    private void postTheCoordinatesToServerToGetUpdatedDistance(String uId, String meetingId, String eLat, String eLong, String sLat, String sLong, String sLocation, String eLocation) {
        APIService apiService = ApiUtils.getAPIService("https://accounts.example/app/api/user/PostManualUpdateDistance/");
        requestJson = String.format("{\"MeetingAttId\":\"%s\",\"EndLatitude\":\"%s\",\"EndLongitude\":\"%s\",\"Latitude\":\"%s\",\"Longitude\":\"%s\",\"Location\":\"%s\",\"EndLocation\":\"%s\"}",
                meetingId, eLat, eLong, sLat, sLong, sLocation, eLocation);
        // postUpdateDistance takes the start values before the end values, which is the reverse of
        // this method's parameter order. Keep the arguments matched by name when editing.
        Call<CommRespModel> call = apiService.postUpdateDistance(meetingId, sLat, sLong, sLocation, eLat, eLong, eLocation);
        call.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                // Called first in every branch of both callbacks, so the loading dialog never
                // outlives the request.
                dismissProgressDialog();
                // isSuccessful covers HTTP 2xx only. Inside that, a body success value of 1 means
                // the update was accepted, and anything else is treated as a refusal carrying a
                // server message.
                if (response.isSuccessful()) {
                    if (response.body().getSuccess() == 1) {
                        // Uses the same user id, the same "date" extra and the same anchor view as
                        // the fetch in onResume.
                        claimsVisitDetailsPresentor.reqToGetTheClaimsVisitDetails(ClaimsVisitDetailsAct.this, PreferenceUtils.getUserIdFromThePreference(ClaimsVisitDetailsAct.this), getIntent().getStringExtra("date"), ClaimsVisitDetailsAct.this, findViewById(R.id.fragment_leave_info_top_view));
                    } else {
                        // Shows the server's own message, then logs it together with requestJson.
                        CommonFunc.commonDialog(ClaimsVisitDetailsAct.this, getString(R.string.alert), response.body().getMsg(), false, ClaimsVisitDetailsAct.this, findViewById(R.id.fragment_leave_info_top_view));
                        new CommonExceptionHandler(ClaimsVisitDetailsAct.this, PreferenceUtils.getUserIdFromThePreference(ClaimsVisitDetailsAct.this), "PostManualUpdateDistance/", response.body().getMsg(), requestJson).saveExceptionToServer();
                    }
                } else {
                    // A non-2xx status has no usable body, so a generic error title and a fixed
                    // code text are shown instead.
                    CommonFunc.commonDialog(ClaimsVisitDetailsAct.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 85+", false, ClaimsVisitDetailsAct.this, findViewById(R.id.fragment_leave_info_top_view));
                    new CommonExceptionHandler(ClaimsVisitDetailsAct.this, PreferenceUtils.getUserIdFromThePreference(ClaimsVisitDetailsAct.this), "PostManualUpdateDistance/", "Response is unsuccessfull", requestJson).saveExceptionToServer();
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                dismissProgressDialog();
                // The dialog is shown for every failure. The exception is reported only when
                // NetworkUtils says the device is connected, so offline failures produce no
                // report.
                CommonFunc.commonDialog(ClaimsVisitDetailsAct.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 84", true, ClaimsVisitDetailsAct.this, findViewById(R.id.fragment_leave_info_top_view));
                if (NetworkUtils.isConnected(ClaimsVisitDetailsAct.this))
                    new CommonExceptionHandler(ClaimsVisitDetailsAct.this, PreferenceUtils.getUserIdFromThePreference(ClaimsVisitDetailsAct.this), "PostManualUpdateDistance/", t.getMessage(), requestJson).saveExceptionToServer();
            }
        });
    }

    @Override
    public void OnClaimVisitDetailsDownlodeFail(String message, String title, boolean isnointernet) {
        if (CommonFunc.isActivityPresent(ClaimsVisitDetailsAct.this)) {
            ArrayList<ClaimsVisitDetailsDataModel> claimsVisitDetailsDataModels = new ArrayList<>();
            findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.VISIBLE);
            ((AppCompatTextView) findViewById(R.id.fragment_leave_alert_textview_id)).setText(message);
            ((RecyclerView) findViewById(R.id.fragment_leave_recycleview_id)).setLayoutManager(new LinearLayoutManager(ClaimsVisitDetailsAct.this, LinearLayoutManager.VERTICAL, false));
            ((RecyclerView) findViewById(R.id.fragment_leave_recycleview_id)).setAdapter(new ClaimsVisitDetailsAdapter(claimsVisitDetailsDataModels));
        }
    }

    @Override
    public void OnClaimsVisitDetailsDOwnlodeSuccess(ArrayList<ClaimsVisitDetailsDataModel> claimsVisitDetailsDataModels) {
        // Reset before the activity check, so a fresh fetch always starts the sums from zero.
        totalDistance = totalAmount = 0.0;
        if (CommonFunc.isActivityPresent(ClaimsVisitDetailsAct.this)) {
            // Hides the alert text that a previous failure may have shown.
            findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.GONE);
            ((RecyclerView) findViewById(R.id.fragment_leave_recycleview_id)).setLayoutManager(new LinearLayoutManager(ClaimsVisitDetailsAct.this, LinearLayoutManager.VERTICAL, false));
            ((RecyclerView) findViewById(R.id.fragment_leave_recycleview_id)).setAdapter(new ClaimsVisitDetailsAdapter(claimsVisitDetailsDataModels));

            // Only rows whose claim flag is not "Claimed" count. For example, two unclaimed rows
            // of "12.5" and "3" km, each with base fare 4.0, give a totalDistance of 15.5 and a
            // totalAmount of 62.0. Those display as "15.50 kms" and the Rs string followed by
            // "62.00".
            for (ClaimsVisitDetailsDataModel claimsVisitDetailsDataModel : claimsVisitDetailsDataModels) {
                if (!claimsVisitDetailsDataModel.getClaimFlag().equals("Claimed")){
                if (claimsVisitDetailsDataModel.getDistanceTravelled().equals("")) {
                    // An empty distance text contributes nothing to either total and avoids
                    // parsing an empty string.
                    totalDistance = totalDistance + 0.0;
                    totalAmount = totalAmount + 0.0;
                } else {
                    totalDistance = totalDistance + Double.parseDouble(claimsVisitDetailsDataModel.getDistanceTravelled());
                    // The amount is the row's base fare times its parsed distance, summed over the
                    // rows.
                    totalAmount = totalAmount + (claimsVisitDetailsDataModel.getBaseFare() * Double.parseDouble(claimsVisitDetailsDataModel.getDistanceTravelled()));
                }
            }
            }

            ((AppCompatTextView) findViewById(R.id.distance_tv)).setText(new DecimalFormat("#0.00").format(totalDistance) + " kms");
            ((AppCompatTextView) findViewById(R.id.amount_tv)).setText(getString(R.string.Rs) + new DecimalFormat("#0.00").format(totalAmount));
        }
    }


    @Override
    public void dismissProgressDialog() {
        // Like showProgressDialog, does nothing once the activity is gone. Otherwise it closes the
        // dialog if it is showing and always drops the reference.
        if (CommonFunc.isActivityPresent(ClaimsVisitDetailsAct.this)) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.claims_visit_common_layout, relativeLayout);
        // The toolbar title is whatever string the launching intent carried as its action.
        getSupportActionBar().setTitle(getIntent().getAction());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // toolbar comes from SupportActivity. The up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The floating add button in the shared layout is hidden on this screen.
        findViewById(R.id.fragment_leave_add_leave_floatbutton).setVisibility(View.GONE);
        ((AppCompatTextView) findViewById(R.id.fragment_leave_alert_textview_id)).setText("");
        findViewById(R.id.fragment_leave_alert_textview_id).setVisibility(View.GONE);
        ((SwipeRefreshLayout) findViewById(R.id.fragment_leave_swipe_refresh_id)).setOnRefreshListener(ClaimsVisitDetailsAct.this);
        claimsVisitDetailsPresentor = new ClaimsVisitDetailsPresentorImp(ClaimsVisitDetailsAct.this);

    }

    @Override
    public void onRefresh() {
        ((SwipeRefreshLayout) findViewById(R.id.fragment_leave_swipe_refresh_id)).setRefreshing(false);
        claimsVisitDetailsPresentor.reqToGetTheClaimsVisitDetails(ClaimsVisitDetailsAct.this, PreferenceUtils.getUserIdFromThePreference(ClaimsVisitDetailsAct.this), getIntent().getStringExtra("date"), ClaimsVisitDetailsAct.this, findViewById(R.id.fragment_leave_info_top_view));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every return to the foreground, e.g. after the claim screen closes, so claim
        // flags, row distances and totals reflect the server.
        claimsVisitDetailsPresentor.reqToGetTheClaimsVisitDetails(ClaimsVisitDetailsAct.this, PreferenceUtils.getUserIdFromThePreference(ClaimsVisitDetailsAct.this), getIntent().getStringExtra("date"), ClaimsVisitDetailsAct.this, findViewById(R.id.fragment_leave_info_top_view));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The presenter is stopped together with the activity; the null check guards the call when
        // no presenter exists.
        if (claimsVisitDetailsPresentor != null) {
            claimsVisitDetailsPresentor.OnStopMvp();
        }
    }

    /**
     * Inner adapter that uses the enclosing activity as its Context and calls its helpers. It
     * holds the list it is given by reference.
     */
    public class ClaimsVisitDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ClaimsVisitDetailsDataModel> claimsVisitDetailsDataModels = null;

        public ClaimsVisitDetailsAdapter(ArrayList<ClaimsVisitDetailsDataModel> claimsVisitDetailsDataModels) {
            this.claimsVisitDetailsDataModels = claimsVisitDetailsDataModels;
        }

        @Override
        public int getItemCount() {
            return claimsVisitDetailsDataModels.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself; the parent is
            // passed only for layout params.
            View view = LayoutInflater.from(ClaimsVisitDetailsAct.this).inflate(R.layout.claims_visit_details_row, parent, false);
            return new ClaimsVisitDetailsHolder(view);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ClaimsVisitDetailsHolder claimsVisitDetailsHolder = (ClaimsVisitDetailsHolder) holder;
            // The model comes from getAdapterPosition, the holder's current position, rather than
            // the position argument.
            ClaimsVisitDetailsDataModel claimsVisitDetailsDataModel = claimsVisitDetailsDataModels.get(holder.getAdapterPosition());


            // A null company name hides the company, in-time, out-time, time-spent and phone rows.
            // Both branches set all five, so a recycled holder never keeps an earlier row's
            // visibility. Concatenating with "" turns a null field into the text "null".
            if (claimsVisitDetailsDataModel.getCompanyName() == null) {
                ClaimsVisitDetailsHolder.getCompanyNameLayout(claimsVisitDetailsHolder).setVisibility(View.GONE);
                ClaimsVisitDetailsHolder.getInTimeLayout(claimsVisitDetailsHolder).setVisibility(View.GONE);
                ClaimsVisitDetailsHolder.getOutTimeLayout(claimsVisitDetailsHolder).setVisibility(View.GONE);
                ClaimsVisitDetailsHolder.getTimeSpentLayout(claimsVisitDetailsHolder).setVisibility(View.GONE);
                ClaimsVisitDetailsHolder.getPhoneLayout(claimsVisitDetailsHolder).setVisibility(View.GONE);

            } else {
                ClaimsVisitDetailsHolder.getCompanyNameLayout(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                ClaimsVisitDetailsHolder.getInTimeLayout(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                ClaimsVisitDetailsHolder.getOutTimeLayout(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                ClaimsVisitDetailsHolder.getTimeSpentLayout(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                ClaimsVisitDetailsHolder.getPhoneLayout(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);

                ClaimsVisitDetailsHolder.getCompanyNameView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getCompanyName());
                ClaimsVisitDetailsHolder.getInTimeView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getInTime());
                ClaimsVisitDetailsHolder.getOutTimeView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getOutTime());
                ClaimsVisitDetailsHolder.getTimeSpentView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getTimeSpent());
                ClaimsVisitDetailsHolder.getPhoneView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getPhone());

            }

            ClaimsVisitDetailsHolder.getMeetingTypeView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getMeetingType());
            ClaimsVisitDetailsHolder.getModeOfTravelView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getModeOfTravel());
            ClaimsVisitDetailsHolder.getStatusView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getStatus());
            ClaimsVisitDetailsHolder.getStartLocView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getStartLocation());
            ClaimsVisitDetailsHolder.getEndLocView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getEndLocation());
            // Default distance text. The branches below may replace it with "0 km" or "0 Km".
            ClaimsVisitDetailsHolder.getDistanceView(claimsVisitDetailsHolder).setText("" + claimsVisitDetailsDataModel.getDistanceTravelled() + " kms");

            // A checkout with no end latitude hides the map and edit buttons and shows zero
            // distance. The claim-button label is set only in the else branch, not on this path.
            if (claimsVisitDetailsDataModel.getMeetingType().equalsIgnoreCase("checkout") && (claimsVisitDetailsDataModel.getEndLatitude() == null || claimsVisitDetailsDataModel.getEndLatitude().equals(""))) {
                ClaimsVisitDetailsHolder.getMapButton(claimsVisitDetailsHolder).setVisibility(View.GONE);
                ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.GONE);
                ClaimsVisitDetailsHolder.getDistanceView(claimsVisitDetailsHolder).setText("0" + " Km");
            } else {
                if (!claimsVisitDetailsDataModel.getMeetingID().equals("")) {
                    // Any empty coordinate, or one whose text is exactly "0.00", counts as
                    // missing. Text such as "0" or "0.0" does not match and is parsed later as a
                    // real coordinate.
                    if (claimsVisitDetailsDataModel.getEndLatitude().equals("") || claimsVisitDetailsDataModel.getEndLongitude().equals("") || claimsVisitDetailsDataModel.getEndLatitude().equals("0.00") || claimsVisitDetailsDataModel.getEndLongitude().equals("0.00") || claimsVisitDetailsDataModel.getStartLatitude().equals("") || claimsVisitDetailsDataModel.getStartLongitude().equals("") || claimsVisitDetailsDataModel.getStartLatitude().equals("0.00") || claimsVisitDetailsDataModel.getStartLongitude().equals("0.00")) {
                        // With coordinates missing and no distance, the row shows "0 km". The edit
                        // button hides only when both location texts are usable. When a distance
                        // is present, this path leaves the text and the button as they are.
                        if (claimsVisitDetailsDataModel.getDistanceTravelled().equals("")) {
                            ClaimsVisitDetailsHolder.getDistanceView(claimsVisitDetailsHolder).setText("0 km");
                            if (claimsVisitDetailsDataModel.getEndLocation() != null && !claimsVisitDetailsDataModel.getEndLocation().equals("") && !claimsVisitDetailsDataModel.getEndLocation().equals("NA") && !claimsVisitDetailsDataModel.getEndLocation().contains("Unable to get") && claimsVisitDetailsDataModel.getStartLocation() != null && !claimsVisitDetailsDataModel.getStartLocation().equals("") && !claimsVisitDetailsDataModel.getStartLocation().equals("NA") && !claimsVisitDetailsDataModel.getStartLocation().contains("Unable to get")) {
                                ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.GONE);
                            } else {
                                ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {

                        // An empty distance text is treated as 0.0 for the check below.
                        double dist = !claimsVisitDetailsDataModel.getDistanceTravelled().equals("") ? Double.parseDouble(claimsVisitDetailsDataModel.getDistanceTravelled()) : 0.0;

                        Double endLati = Double.parseDouble(claimsVisitDetailsDataModel.getEndLatitude());
                        Double sLati = Double.parseDouble(claimsVisitDetailsDataModel.getStartLatitude());
                        Double endLongi = Double.parseDouble(claimsVisitDetailsDataModel.getEndLongitude());
                        Double sLongi = Double.parseDouble(claimsVisitDetailsDataModel.getStartLongitude());
                        // Straight-line distance between start and end, in km
                        float calcDist = CalculateDistanceFromLastLoc(claimsVisitDetailsDataModel.getStartLatitude(), claimsVisitDetailsDataModel.getStartLongitude(), claimsVisitDetailsDataModel.getEndLatitude(), claimsVisitDetailsDataModel.getEndLongitude()) / 1000.0F;
                        new BigDecimal(calcDist).setScale(1, BigDecimal.ROUND_HALF_UP);

                        // The first test is true when the stored distance is positive. The second
                        // is true when the computed distance rounds to "0.00" km, i.e. under 5 m
                        // apart. Either way, the button hides only if both location texts are
                        // usable. Example: stored distance 0 with points 2 km apart gives "2.00",
                        // so the edit button is shown to let the distance be recomputed.
                        if (!(dist <= 0.0) || new DecimalFormat("#0.00").format(calcDist).equals("0.00")) {
                            if (claimsVisitDetailsDataModel.getEndLocation() == null || claimsVisitDetailsDataModel.getEndLocation().equals("") || claimsVisitDetailsDataModel.getEndLocation().equals("NA") || claimsVisitDetailsDataModel.getEndLocation().contains("Unable to get")) {
                                ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                            } else if (claimsVisitDetailsDataModel.getStartLocation() != null && !claimsVisitDetailsDataModel.getStartLocation().equals("") && !claimsVisitDetailsDataModel.getStartLocation().equals("NA") && !claimsVisitDetailsDataModel.getStartLocation().contains("Unable to get")) {
                                ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.GONE);
                            } else {
                                ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A zero or negative stored distance for two points that are
                            // measurably apart always shows the edit button.
                            ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                        }

                        // If both the latitudes and the longitudes match to six decimals, the
                        // shown distance is overwritten with "0 km". For example, 12.9716001 and
                        // 12.9716004 both format as "12.971600".
                        if (new DecimalFormat(
                                "#0.000000").format(endLati).equals(
                                new DecimalFormat("#0.000000").format(sLati)) &&
                                new DecimalFormat(
                                        "#0.000000").format(endLongi).equals(
                                        new DecimalFormat("#0.000000").format(sLongi))) {
                            ClaimsVisitDetailsHolder.getDistanceView(claimsVisitDetailsHolder).setText("0 km");
                            // Same usable-text rule as above: with matching coordinates the button
                            // hides only when both locations are usable.
                            if (claimsVisitDetailsDataModel.getEndLocation() == null || claimsVisitDetailsDataModel.getEndLocation().equals("") || claimsVisitDetailsDataModel.getEndLocation().equals("NA") || claimsVisitDetailsDataModel.getEndLocation().contains("Unable to get")) {
                                ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                            } else if (claimsVisitDetailsDataModel.getStartLocation() == null || claimsVisitDetailsDataModel.getStartLocation().equals("") || claimsVisitDetailsDataModel.getStartLocation().equals("NA") || claimsVisitDetailsDataModel.getStartLocation().contains("Unable to get")) {
                                ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                            } else {
                                ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (claimsVisitDetailsDataModel.getDistanceTravelled().equals("")) {
                    ClaimsVisitDetailsHolder.getDistanceView(claimsVisitDetailsHolder).setText("0 km");
                    if (claimsVisitDetailsDataModel.getEndLocation() == null || claimsVisitDetailsDataModel.getEndLocation().equals("") || claimsVisitDetailsDataModel.getEndLocation().equals("NA") || claimsVisitDetailsDataModel.getEndLocation().contains("Unable to get")) {
                        ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                    } else if (claimsVisitDetailsDataModel.getStartLocation() == null || claimsVisitDetailsDataModel.getStartLocation().equals("") || claimsVisitDetailsDataModel.getStartLocation().equals("NA") || claimsVisitDetailsDataModel.getStartLocation().contains("Unable to get")) {
                        ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.VISIBLE);
                    } else {
                        ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setVisibility(View.GONE);
                    }
                }

                // Label only; the click handler checks the claim flag again itself.
                if (claimsVisitDetailsDataModel.getClaimFlag().equals("Claimed")) {
                    ClaimsVisitDetailsHolder.getClaimButton(claimsVisitDetailsHolder).setText("Claimed");
                } else {
                    ClaimsVisitDetailsHolder.getClaimButton(claimsVisitDetailsHolder).setText("Claim Now");
                }
            }

            // Opens the route map with the four coordinate strings as they are. The client name is
            // "Checkout" for checkout rows and the company name otherwise.
            ClaimsVisitDetailsHolder.getMapButton(claimsVisitDetailsHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClaimsVisitDetailsAct.this, RouteMapActivity.class);
                    intent.putExtra("StartLatitude", claimsVisitDetailsDataModel.getStartLatitude());
                    intent.putExtra("StartLongitude", claimsVisitDetailsDataModel.getStartLongitude());
                    intent.putExtra("EndLongitude", claimsVisitDetailsDataModel.getEndLongitude());
                    intent.putExtra("EndLatitude", claimsVisitDetailsDataModel.getEndLatitude());
                    intent.putExtra("ClientName", claimsVisitDetailsDataModel.getMeetingType().equalsIgnoreCase("checkout") ? "Checkout" : claimsVisitDetailsDataModel.getCompanyName());
                    startActivity(intent);
                }
            });

            ClaimsVisitDetailsHolder.getEditDistanceButton(claimsVisitDetailsHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both location values default to "NA", which is what gets posted if a side is
                    // neither usable nor geocodable.
                    String availnloc = "NA", availsloc = "NA";
                    // An unusable start location is replaced by reverse geocoding. The row text
                    // updates right away, before the server responds.
                    if (claimsVisitDetailsDataModel.getStartLocation() == null || claimsVisitDetailsDataModel.getStartLocation().equals("NA") || claimsVisitDetailsDataModel.getStartLocation().equals("") || claimsVisitDetailsDataModel.getStartLocation().contains("Unable to get")) {
                        ClaimsVisitDetailsHolder.getStartLocView(claimsVisitDetailsHolder).setText(getaddress(ClaimsVisitDetailsAct.this, claimsVisitDetailsDataModel.getStartLatitude(), claimsVisitDetailsDataModel.getStartLongitude()));
                        availsloc = getaddress(ClaimsVisitDetailsAct.this, claimsVisitDetailsDataModel.getStartLatitude(), claimsVisitDetailsDataModel.getStartLongitude());
                    }

                    if (claimsVisitDetailsDataModel.getEndLocation() == null || claimsVisitDetailsDataModel.getEndLocation().equals("NA") || claimsVisitDetailsDataModel.getEndLocation().equals("") || claimsVisitDetailsDataModel.getEndLocation().contains("Unable to get")) {
                        ClaimsVisitDetailsHolder.getEndLocView(claimsVisitDetailsHolder).setText(getaddress(ClaimsVisitDetailsAct.this, claimsVisitDetailsDataModel.getEndLatitude(), claimsVisitDetailsDataModel.getEndLongitude()));
                        availnloc = getaddress(ClaimsVisitDetailsAct.this, claimsVisitDetailsDataModel.getEndLatitude(), claimsVisitDetailsDataModel.getEndLongitude());
                    }
                    // Usable stored text wins over any geocoded value, so only unusable sides are
                    // replaced by lookups.
                    if (claimsVisitDetailsDataModel.getStartLocation() != null && !(claimsVisitDetailsDataModel.getStartLocation().equals("")) && !(claimsVisitDetailsDataModel.getStartLocation().equals("NA")) && !(claimsVisitDetailsDataModel.getStartLocation().contains("Unable to get")))
                        availsloc = claimsVisitDetailsDataModel.getStartLocation();
                    if (claimsVisitDetailsDataModel.getEndLocation() != null && !(claimsVisitDetailsDataModel.getEndLocation().equals("NA")) && !(claimsVisitDetailsDataModel.getEndLocation().equals("")) && !(claimsVisitDetailsDataModel.getEndLocation().contains("Unable to get")))
                        availnloc = claimsVisitDetailsDataModel.getEndLocation();

                    // The row's user id is passed but not used by the update method. The server
                    // result triggers a full refetch on success.
                    postTheCoordinatesToServerToGetUpdatedDistance(claimsVisitDetailsDataModel.getUserId(), claimsVisitDetailsDataModel.getMeetingID(), claimsVisitDetailsDataModel.getEndLatitude(), claimsVisitDetailsDataModel.getEndLongitude(), claimsVisitDetailsDataModel.getStartLatitude(), claimsVisitDetailsDataModel.getStartLongitude(), availsloc, availnloc);
                }
            });


            ClaimsVisitDetailsHolder.getClaimButton(claimsVisitDetailsHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Decides whether the row can be claimed from its distance text. Empty or null
                    // text is refused outright.
                    if (claimsVisitDetailsDataModel.getDistanceTravelled() == null || claimsVisitDetailsDataModel.getDistanceTravelled().equals("")) {
                        CommonFunc.commonDialog(ClaimsVisitDetailsAct.this, getString(R.string.alert), "This route can not be claimed", false, ClaimsVisitDetailsAct.this, findViewById(R.id.fragment_leave_info_top_view));
                    } else if (Integer.valueOf(claimsVisitDetailsDataModel.getDistanceTravelled().replaceAll("[^0-9]", "").trim()) > 0) {
                        if (!claimsVisitDetailsDataModel.getClaimFlag().equals("Claimed")) {
                            Intent intent = new Intent(ClaimsVisitDetailsAct.this, ClaimKnowActivity.class);
                            // The action carries the next screen's title, e.g. "Claim Checkout's
                            // meeting" for checkout rows, matching how this screen reads its own
                            // title from the action.
                            intent.setAction(claimsVisitDetailsDataModel.getMeetingType().equalsIgnoreCase("checkout") ? "Claim " + "Checkout" + "'s meeting" : "Claim " + claimsVisitDetailsDataModel.getCompanyName() + "'s meeting");
                            intent.putExtra("ClaimsVisitDetailsDataModel", claimsVisitDetailsDataModel);
                            // Passes this screen's "date" extra on to the claim screen.
                            intent.putExtra("date", getIntent().getStringExtra("date"));
                            startActivity(intent);
                        } else {
                            CommonFunc.commonDialog(ClaimsVisitDetailsAct.this, getString(R.string.alert), "You have already claimed for this visit", false, ClaimsVisitDetailsAct.this, findViewById(R.id.fragment_leave_info_top_view));
                        }
                    } else {
                        // Reached when the digits parse to 0; the message repeats the original
                        // distance text.
                        CommonFunc.commonDialog(ClaimsVisitDetailsAct.this, getString(R.string.alert), (claimsVisitDetailsDataModel.getDistanceTravelled() + " Km cannot be claimed"), false, ClaimsVisitDetailsAct.this, findViewById(R.id.fragment_leave_info_top_view));
                    }
                }

            });
        }

        /**
         * Looks up every row view once, when the holder is created. The static accessors below
         * take the holder as their argument and return those cached views.
         */
        public class ClaimsVisitDetailsHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView textViewCompanyName = null;
            private AppCompatTextView textViewPhoneNo = null;
            private AppCompatTextView textViewInTime = null;
            private AppCompatTextView textViewOutTime = null;
            private AppCompatTextView textViewMeetingType = null;
            private AppCompatTextView textViewModeOfTravel = null;
            private AppCompatTextView textViewTimeSpent = null;
            private AppCompatTextView textViewStatus = null;
            private AppCompatTextView textViewStartLoc = null;
            private AppCompatTextView textViewEndLoc = null;
            private AppCompatTextView textViewDistTravelled = null;
            private AppCompatImageButton appCompatImageButtonUpdate = null;
            private AppCompatButton appCompatButtonSave = null;
            private AppCompatButton appCompatButtonMap = null;
            private LinearLayoutCompat linearLayoutCompatCompanyName = null;
            private LinearLayoutCompat linearLayoutWholeLayout = null;
            private LinearLayoutCompat linearLayoutCompatInTime = null;
            private LinearLayoutCompat linearLayoutCompatOutTime = null;
            private LinearLayoutCompat linearLayoutCompatTimeSpent = null;
            private LinearLayoutCompat linearLayoutCompatPhone = null;

            /**
             * findViewById returns null for any id missing from claims_visit_details_row, and the
             * matching accessor then returns null.
             */
            public ClaimsVisitDetailsHolder(View itemView) {
                super(itemView);
                textViewCompanyName = itemView.findViewById(R.id.claims_visit_details_row_company_name);
                textViewPhoneNo = itemView.findViewById(R.id.claims_visit_details_row_phone);
                textViewInTime = itemView.findViewById(R.id.claims_visit_details_in_time);
                textViewOutTime = itemView.findViewById(R.id.claims_visit_details_out_time);
                textViewMeetingType = itemView.findViewById(R.id.claims_visit_details_meeting_type);
                textViewModeOfTravel = itemView.findViewById(R.id.claims_visit_details_mode_of_travel);
                textViewTimeSpent = itemView.findViewById(R.id.claims_visit_details_time_spent);
                textViewStatus = itemView.findViewById(R.id.claims_visit_details_status);
                textViewStartLoc = itemView.findViewById(R.id.claims_visit_details_start_location);
                textViewEndLoc = itemView.findViewById(R.id.claims_visit_details_end_location);
                textViewDistTravelled = itemView.findViewById(R.id.claims_visit_details_distance_travelled);
                appCompatButtonSave = itemView.findViewById(R.id.claims_visit_details_row_claim_kn_button);
                appCompatButtonMap = itemView.findViewById(R.id.view_map_button);
                appCompatImageButtonUpdate = itemView.findViewById(R.id.edit_distance_button);
                linearLayoutCompatCompanyName = itemView.findViewById(R.id.claims_visit_details_row_company_name_layoutcompact);
                linearLayoutCompatInTime = itemView.findViewById(R.id.claims_visit_details_in_time_layoutcompact);
                linearLayoutCompatOutTime = itemView.findViewById(R.id.claims_visit_details_out_time_layoutcompact);
                linearLayoutCompatTimeSpent = itemView.findViewById(R.id.claims_visit_details_time_spent_layoutcompact);
                linearLayoutCompatPhone = itemView.findViewById(R.id.claims_visit_details_row_phone_layoutcompact);
                linearLayoutWholeLayout = itemView.findViewById(R.id.whole_layout);
            }

            public static LinearLayoutCompat getCompanyNameLayout(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.linearLayoutCompatCompanyName;
            }

            public static LinearLayoutCompat getInTimeLayout(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.linearLayoutCompatInTime;
            }

            public static AppCompatTextView getMeetingTypeView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewMeetingType;
            }

            public static AppCompatTextView getModeOfTravelView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewModeOfTravel;
            }

            public static AppCompatTextView getStatusView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewStatus;
            }

            public static AppCompatTextView getStartLocView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewStartLoc;
            }

            public static AppCompatTextView getEndLocView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewEndLoc;
            }

            public static AppCompatTextView getDistanceView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewDistTravelled;
            }

            public static AppCompatButton getMapButton(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.appCompatButtonMap;
            }

            public static AppCompatImageButton getEditDistanceButton(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.appCompatImageButtonUpdate;
            }

            public static AppCompatButton getClaimButton(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.appCompatButtonSave;
            }

            public static LinearLayoutCompat getOutTimeLayout(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.linearLayoutCompatOutTime;
            }

            public static LinearLayoutCompat getTimeSpentLayout(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.linearLayoutCompatTimeSpent;
            }

            public static LinearLayoutCompat getPhoneLayout(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.linearLayoutCompatPhone;
            }

            public static AppCompatTextView getCompanyNameView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewCompanyName;
            }

            public static AppCompatTextView getInTimeView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewInTime;
            }

            public static AppCompatTextView getOutTimeView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewOutTime;
            }

            public static AppCompatTextView getTimeSpentView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewTimeSpent;
            }

            public static AppCompatTextView getPhoneView(ClaimsVisitDetailsHolder claimsVisitDetailsHolder) {
                return claimsVisitDetailsHolder.textViewPhoneNo;
            }
        }

    }


}
