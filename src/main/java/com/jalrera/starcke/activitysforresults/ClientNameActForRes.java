/*
 * Lets the user pick a client from a list stored on the device and hands the chosen client back to
 * the calling screen as an activity result. Each onResume, and onCreate when a client is passed
 * in, starts AttachTheClientToView, which reads the clients from OfflineDatabase off the UI
 * thread, fills the full and filtered lists and binds CustomerAdapter; typing in the search view
 * narrows the filtered list. A client whose latitude or longitude is "0.0" must be tagged first:
 * the place picker's result goes to tagTheClient, then getTheUpdatedList fetches server changes,
 * AddNewDataToDatabase writes them to the database and the tagged client is returned.
 * Swipe-to-refresh runs the same sync with no client, so it ends by reloading the list instead of
 * finishing.
 */
package com.jalrera.starcke.activitysforresults;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.CustomerModel;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientNameActForRes extends SupportActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    private SearchView searchView = null;
    /**
     * Kept so onStop can cancel the tagging request if it is still in flight.
     */
    private Call<CommRespModel> CallToTagTheUser = null;
    /**
     * Kept so onStop can cancel the change-list request if it is still in flight.
     */
    private Call<CustomerModel> customerDataModelCallToUpdate = null;
    /**
     * The newest sync task, kept so that a later sync can cancel it while it is pending or
     * running.
     */
    private AddNewDataToDatabase addNewDataToDatabaseAsyncTask = null;
    /**
     * Rows from the last non-empty change-list answer; each AddNewDataToDatabase copies this list
     * when it is constructed, so it must be filled before the task is created.
     */
    private ArrayList<CustomerDataModel> customerDataModelsToPassNewelyAddedDataToAsynctask = new ArrayList<>();
    /**
     * One shared progress dialog for every background step; showProgressDialog creates it lazily
     * and dismissProgressDialog sets it back to null.
     */
    private Dialog dialogProgress = null;
    /**
     * Client parcelled back by another activity and returned straight to the caller.
     */
    private CustomerDataModel customerDataModel = null;
    /**
     * The rows the adapter shows: the subset of customerDataModelsGlobel whose names match the
     * current search text.
     */
    private ArrayList<CustomerDataModel> customerDataModelsInAdapter = new ArrayList<>();
    /**
     * Every client read from the database; search filtering always starts again from this list.
     */
    private ArrayList<CustomerDataModel> customerDataModelsGlobel = new ArrayList<>();
    private CustomerAdapter customerAdapter = null;
    /**
     * The client whose location is being picked, set before the picker opens because the picker's
     * result carries only a location.
     */
    private CustomerDataModel tempCustomerDataModelForTag = null;
    /**
     * The search view's inner text field, used for text colour and to prefill a search passed in
     * by the caller.
     */
    private TextView textViewForSearch = null;
    private OfflineDatabase offlineDatabase = null;
    /**
     * The current database load, kept so that a newer load can cancel it.
     */
    private AttachTheClientToView attachTheClientToView = null;
    /**
     * JSON text of the last tagging request, attached to the error reports sent to the server.
     */
    private String Data = null;

    /**
     * Value of the caller's "CalledElement" extra, handed to setTheRes with each returned client.
     */
    private String PassedElement = null;
    /**
     * Name of a client passed in by the caller; once the list has loaded it is written into the
     * search field as the first filter.
     */
    private String PassedSearchClient = null;


    /**
     * Request code that onActivityResult uses to recognise the place picker's result.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;
    /**
     * Request code under which onActivityResult accepts a parcelled client from another activity
     * and returns it at once.
     */
    private final int REQ_CODE_TO_GET_THE_ClIENT_DATA = 11;

    /**
     * Context.getDrawable(int), used for the toolbar button below, exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated into the content container that SupportActivity provides, not set
        // with setContentView.
        RelativeLayout rl = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_business_add_products, rl);

        getSupportActionBar().setTitle("Select client name");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Extra toolbar button; tapping it finishes with the "NearbyClients" flag instead of a
        // client.
        ImageButton nearByClients = new ImageButton(this);
        nearByClients.setImageDrawable(getDrawable(R.drawable.ic_near_loc));
        nearByClients.setBackgroundColor(getResources().getColor(R.color.transparent));
        toolbar.addView(nearByClients);
        nearByClients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTheResForNearbyClients();
            }
        });

        // The search view must be set up before any load finishes, because AttachTheClientToView
        // writes PassedSearchClient into textViewForSearch.
        settingTheSearchView();
        PassedElement = getIntent().getStringExtra("CalledElement");

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.activity_business_add_products_swip_refresh_id);
        swipeRefreshLayout.setOnRefreshListener(this);

        offlineDatabase = new OfflineDatabase(ClientNameActForRes.this);


        // When the caller passes a client under "BUNDLE", its name becomes the starting filter and
        // the list is loaded here; onResume, which follows onCreate, starts a load again.
        boolean getClient = getIntent().hasExtra("BUNDLE");
        if (getClient) {
            CustomerDataModel passedClient = getIntent().getBundleExtra("BUNDLE").getParcelable("ARRAYLIST");
            PassedSearchClient = passedClient.getCustomerName();
            getTheCustomerListFromTheServer();
        }

    }

    /**
     * Starts a fresh database load; a load that is still pending or running is cancelled first,
     * and cancel(true) keeps its onPostExecute from running, so only the newest load fills the
     * lists. Every branch ends with a new task running.
     */
    private void getTheCustomerListFromTheServer() {


        if (attachTheClientToView != null) {
            if ((attachTheClientToView.getStatus() == AsyncTask.Status.PENDING || attachTheClientToView.getStatus() == AsyncTask.Status.RUNNING)) {
                attachTheClientToView.cancel(true);
                attachTheClientToView = null;
                attachTheClientToView = new AttachTheClientToView();
                attachTheClientToView.execute();
            } else {
                attachTheClientToView = new AttachTheClientToView();
                attachTheClientToView.execute();
            }
        } else {
            attachTheClientToView = new AttachTheClientToView();
            attachTheClientToView.execute();
        }
    }


    /**
     * Loads all clients from the offline database in the background, then on the UI thread
     * refreshes both lists and attaches a new adapter.
     */
    public class AttachTheClientToView extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<CustomerDataModel> customerDataModelsTemp = null;

        private AttachTheClientToView() {
        }

        @Override
        public final Boolean doInBackground(Void... params) {

            Boolean flagToIndicate = false;

            // Runs on the background thread; nothing shown on screen is touched here.
            customerDataModelsTemp = offlineDatabase.getClientsFromDB();

            // Only a non-empty result counts as found; on null or empty the lists keep their
            // previous contents, though a new adapter is still bound to them.
            if (customerDataModelsTemp != null && !customerDataModelsTemp.isEmpty()) {
                flagToIndicate = true;
            }
            return flagToIndicate;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public final void onPostExecute(Boolean flagToIndicate) {
            super.onPostExecute(flagToIndicate);
            dismissProgressDialog();
            // The lists the shown adapter reads are replaced here, on the UI thread.
            if (flagToIndicate) {
                customerDataModelsGlobel.clear();
                customerDataModelsInAdapter.clear();
                customerDataModelsGlobel.addAll(customerDataModelsTemp);
                customerDataModelsInAdapter.addAll(customerDataModelsGlobel);
            }

            // A new layout manager and adapter are attached on every load, so the list is drawn
            // again from its first row.
            RecyclerView customerRecycleView = findViewById(R.id.activity_business_add_products_recycleview_id);
            customerRecycleView.setLayoutManager(new LinearLayoutManager(ClientNameActForRes.this, LinearLayoutManager.VERTICAL, false));
            customerAdapter =
                    new CustomerAdapter();
            customerRecycleView.setAdapter(customerAdapter);

            // Setting the text fires onQueryTextChange, which narrows the fresh list to names
            // containing the passed client's name.
            if (PassedSearchClient != null) {
                textViewForSearch.setText(PassedSearchClient);
            }
        }
    }

    private void settingTheSearchView() {
        searchView = findViewById(R.id.activity_business_add_products_searchview_id);
        searchView.setQueryHint(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml("<font color = #0000>" + "Search by client name" + "</font>", Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml("<font color = #0000>" + "Search by client name" + "</font>"));
        // The platform id "android:id/search_src_text" is looked up by name to reach the search
        // view's inner text field, which has no public getter.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        textViewForSearch = searchView.findViewById(id);
        textViewForSearch.setTextColor(Color.BLACK);
        searchView.setOnQueryTextListener(this);
    }


    /**
     * Reads customerDataModelsInAdapter directly with no copy of its own, so any change to that
     * list must be followed by notifyDataSetChanged or a new adapter.
     */
    public class CustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectionHolder(LayoutInflater.from(ClientNameActForRes.this).inflate(R.layout.selection_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            // Coordinates are compared as text; if either one is exactly "0.0" the client counts
            // as untagged. For example latitude "12.97" with longitude "0.0" shows "Tag", while
            // both non-zero shows "Re-tag".
            if (customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLatitude().equals("0.0") || customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLongitude().equals("0.0")) {
                (((SelectionHolder) holder).appCompatTextViewTag).setText("Tag");
            } else {
                (((SelectionHolder) holder).appCompatTextViewTag).setText("Re-tag");
            }

            (((SelectionHolder) holder).linearLayoutCompatTag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so a row that has moved since
                    // binding still opens the picker for the right client.
                    openPlacePicker(holder.getAdapterPosition());
                }
            });
            (((SelectionHolder) holder).textView).setText("" + customerDataModelsInAdapter.get(holder.getAdapterPosition()).getCustomerName());
            (((SelectionHolder) holder).mobiletextview).setText("" + customerDataModelsInAdapter.get(holder.getAdapterPosition()).getMobile());
            (((SelectionHolder) holder).contactptextview).setText("" + customerDataModelsInAdapter.get(holder.getAdapterPosition()).getContactperson());
            (((SelectionHolder) holder).locationtextview).setText("" + customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLocation());
            if (customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLandline() != null) {
                // A landline is shown only when its trimmed text is longer than 7 characters: "080
                // 1234" (8 characters) is shown, while "1234567" (7) or an empty string hides the
                // row.
                if (customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLandline().trim().length() > 7) {
                    (((SelectionHolder) holder).landlinetextview).setText("" + customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLandline());
                    (((SelectionHolder) holder).linearLayoutLandline).setVisibility(View.VISIBLE);
                } else {
                    (((SelectionHolder) holder).linearLayoutLandline).setVisibility(View.GONE);
                }
            } else {
                (((SelectionHolder) holder).linearLayoutLandline).setVisibility(View.GONE);
            }
            (((SelectionHolder) holder).linearLayoutRow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Untagged clients cannot be returned; the dialog offers to tag them first,
                    // and tagged clients go straight back to the caller.
                    if (customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLatitude().equals("0.0") || customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLongitude().equals("0.0")) {
                        new AlertDialog.Builder(ClientNameActForRes.this).setTitle("Alert!!").setMessage(customerDataModelsInAdapter.get(holder.getAdapterPosition()).getCustomerName() + "'s location is not tagged. Please tag to continue.").setCancelable(true).setPositiveButton("Tag", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                openPlacePicker(holder.getAdapterPosition());
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        setTheRes(customerDataModelsInAdapter.get(holder.getAdapterPosition()), PassedElement);
                    }
                }
            });
        }

        /**
         * Caches the row's views once per inflated row so that binding does not search the layout
         * again.
         */
        public class SelectionHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView textView = null;
            private AppCompatTextView appCompatTextViewTag = null;
            private AppCompatTextView mobiletextview = null;
            private AppCompatTextView landlinetextview = null;
            private AppCompatTextView contactptextview = null;
            private AppCompatTextView locationtextview = null;
            private LinearLayoutCompat linearLayoutCompatTag = null;
            private LinearLayoutCompat linearLayoutRow = null;
            private LinearLayoutCompat linearLayoutLandline = null;

            public SelectionHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.selection_row_textview_id);
                mobiletextview = itemView.findViewById(R.id.selection_mobile_textview_id);
                landlinetextview = itemView.findViewById(R.id.selection_landline_textview_id);
                contactptextview = itemView.findViewById(R.id.selection_contact_person_textview_id);
                locationtextview = itemView.findViewById(R.id.selection_location_textview_id);
                linearLayoutCompatTag = itemView.findViewById(R.id.selection_row_tag_loc_button);
                linearLayoutRow = itemView.findViewById(R.id.row_layout);
                linearLayoutLandline = itemView.findViewById(R.id.landline_layout);
                appCompatTextViewTag = itemView.findViewById(R.id.selection_row_tag_textview);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so the count drops as the search narrows.
            return customerDataModelsInAdapter.size();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A missing coordinate extra defaults to 0, which String.valueOf turns into "0.0",
                // the same text the list treats as untagged.
                double selectLatitude = data.getDoubleExtra("SELECT_LOCATION_LATITUDE", 0);
                double selectLongitude = data.getDoubleExtra("SELECT_LOCATION_LONGITUDE", 0);
                // String.valueOf turns a missing address into the text "null", which is sent as
                // the location.
                tagTheClient(String.valueOf(data.getStringExtra("PLACE_PICKER_ADDRESS")), String.valueOf(selectLatitude), String.valueOf(selectLongitude), tempCustomerDataModelForTag);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQ_CODE_TO_GET_THE_ClIENT_DATA && resultCode == RESULT_OK) {
            // A client delivered under "cust_model" is passed straight back to this activity's own
            // caller.
            customerDataModel = data.getParcelableExtra("cust_model");
            setTheRes(customerDataModel, PassedElement);
        }
    }

    private void openPlacePicker(int position) {
        // Two checks must pass before the picker opens: the user has checked in manually, and
        // location permission is granted. If either fails the method returns without opening
        // anything.
        if (!PreferenceUtils.getIsUserCheckedInManually(ClientNameActForRes.this, true, ClientNameActForRes.this, (findViewById(R.id.activity_business_top_view_id)), getString(R.string.please_check_in), getString(R.string.checkin_button_name))) {
            return;
        }
        if (!PermissionUtils.checkLoactionPermission(ClientNameActForRes.this)) {
            PermissionUtils.openPermissionDialog(ClientNameActForRes.this, "Please grant location permission");
            return;
        }

        try {
            // Remembered here because onActivityResult needs to know which client the picked
            // location belongs to.
            tempCustomerDataModelForTag = customerDataModelsInAdapter.get(position);
            Intent intent = new Intent(ClientNameActForRes.this, PlacePickMap.class);
            intent.putExtra("GOOGLE_MAPS_KEY", PreferenceUtils.getGoogleAPIKey1(ClientNameActForRes.this));
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (Exception e) {
            CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.alert), "Google play service is not available", false, ClientNameActForRes.this, findViewById(R.id.activity_business_top_view_id));
        }
    }

    private void tagTheClient(String location, final String latitude, final String longitude, final CustomerDataModel customerDataModel) {
        showProgressDialog();

        // Before sending, backslashes in the location are doubled and double quotes removed, so
        // a\b "x" goes out as a\\b x; note that longitude is passed before latitude.
        CallToTagTheUser = ApiUtils.getAPIService("https://api.example/app/api/user/PostTagClient/").postToTagTheClient(location.replace("\\", "\\\\").replace("\"", ""), longitude, latitude, String.valueOf(customerDataModel.getCustomerID()), String.valueOf(PreferenceUtils.getUserIdFromThePreference(ClientNameActForRes.this)));
        // The report copy is built from the raw location, not the escaped one, with the client id
        // and the stored user id.
        Data = String.format("{" +
                        "\"Location\":\"%s\"," +
                        "\"Longitude\":\"%s\"," +
                        "\"Latitude\":\"%s\"," +
                        "\"ClientID\":\"%s\"," +
                        "\"UserId\":\"%s\"" +
                        "}",
                location, longitude, latitude, String.valueOf(customerDataModel.getCustomerID()), String.valueOf(PreferenceUtils.getUserIdFromThePreference(ClientNameActForRes.this)));
        CallToTagTheUser.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // On success the same model object that sits in the list is updated, so the
                    // row reflects the new location, and the sync then finishes by returning this
                    // client.
                    if (response.body().getSuccess() == 1) {
                        customerDataModel.setLatitude(latitude);
                        customerDataModel.setLongitude(longitude);
                        customerDataModel.setLocation(location);
                        getTheUpdatedList(customerDataModel);
                    } else {
                        CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.alert), response.body().getMsg(), false, ClientNameActForRes.this, findViewById(R.id.activity_business_top_view_id));
                        // A rejected request shows the server's message and sends it, with the
                        // request text, as an error report.
                        new CommonExceptionHandler(ClientNameActForRes.this, PreferenceUtils.getUserIdFromThePreference(ClientNameActForRes.this), "PostTagClient/", response.body().getMsg(), Data).saveExceptionToServer();
                    }
                } else {
                    // An HTTP-level failure shows error code 115 and is reported with the request
                    // text.
                    CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 115", false, ClientNameActForRes.this, findViewById(R.id.activity_business_top_view_id));
                    new CommonExceptionHandler(ClientNameActForRes.this, PreferenceUtils.getUserIdFromThePreference(ClientNameActForRes.this), "PostTagClient/", "Response is unsuccessfull", Data).saveExceptionToServer();
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                dismissProgressDialog();
                CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 114", true, ClientNameActForRes.this, findViewById(R.id.activity_business_top_view_id));
                // A transport failure is reported to the server only when a connection is present.
                if (NetworkUtils.isConnected(ClientNameActForRes.this)) {
                    new CommonExceptionHandler(ClientNameActForRes.this, PreferenceUtils.getUserIdFromThePreference(ClientNameActForRes.this), "PostTagClient/", t.getMessage(), Data).saveExceptionToServer();
                }
            }
        });
    }

    /**
     * Fetches the clients that changed on the server and applies them to the database. A non-null
     * client, after tagging, ends in setTheRes; null, from swipe-to-refresh, ends in a database
     * reload. The request carries the current timestamp, the user id and the subscription id.
     */
    private void getTheUpdatedList(final CustomerDataModel customerDataModel) {
        showProgressDialog();
        customerDataModelCallToUpdate = ApiUtils.getAPIService("https://api.example/app/api/user/PostUpdatedAddedClientList/").postToGetTheUpdatedList(String.valueOf(CommonFunc.getCurrentSystemTimeStamp()), PreferenceUtils.getUserIdFromThePreference(this), PreferenceUtils.getsubscriptionIdFromThePreference(this));
        customerDataModelCallToUpdate.enqueue(new Callback<CustomerModel>() {
            @Override
            public void onResponse(Call<CustomerModel> call, Response<CustomerModel> response) {
                if (response.isSuccessful()) {
                    // This endpoint reports success as the string "1", unlike the number that the
                    // tagging response uses.
                    if (response.body().getSuccess().equals("1")) {
                        if (response.body().getData() != null) {
                            if (!response.body().getData().isEmpty()) {
                                // Filled before the task is constructed, because the task copies
                                // this list in its field initialiser.
                                customerDataModelsToPassNewelyAddedDataToAsynctask.clear();
                                customerDataModelsToPassNewelyAddedDataToAsynctask.addAll(response.body().getData());
                                // A sync still pending or running is cancelled so that two tasks
                                // do not end the flow twice; either way the new task receives the
                                // client, which comes back to onPostExecute.
                                if (addNewDataToDatabaseAsyncTask != null) {
                                    if (addNewDataToDatabaseAsyncTask.getStatus() == AsyncTask.Status.RUNNING || addNewDataToDatabaseAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
                                        addNewDataToDatabaseAsyncTask.cancel(true);
                                        addNewDataToDatabaseAsyncTask = null;
                                        addNewDataToDatabaseAsyncTask = new AddNewDataToDatabase();
                                        addNewDataToDatabaseAsyncTask.execute(customerDataModel);
                                    } else {
                                        addNewDataToDatabaseAsyncTask = new AddNewDataToDatabase();
                                        addNewDataToDatabaseAsyncTask.execute(customerDataModel);
                                    }
                                } else {
                                    addNewDataToDatabaseAsyncTask = new AddNewDataToDatabase();
                                    addNewDataToDatabaseAsyncTask.execute(customerDataModel);
                                }
                            } else {
                                // When the server returns no changes there is nothing to sync, so
                                // the tagged client is returned, or the list reloaded, at once.
                                dismissProgressDialog();
                                if (customerDataModel != null) {
                                    setTheRes(customerDataModel, PassedElement);
                                } else {
                                    getTheCustomerListFromTheServer();
                                }
                            }
                        } else {
                            // A successful answer with no data list shows error code 130.
                            dismissProgressDialog();
                            CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 130", false, ClientNameActForRes.this, findViewById(R.id.activity_business_top_view_id));
                        }
                    } else {
                        // A failure flagged by the server shows its own error message.
                        dismissProgressDialog();
                        CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.internalError), response.body().getErrorMsg(), false, ClientNameActForRes.this, findViewById(R.id.activity_business_top_view_id));
                    }
                } else {
                    // An HTTP-level failure shows error code 129.
                    dismissProgressDialog();
                    CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 129", false, ClientNameActForRes.this, findViewById(R.id.activity_business_top_view_id));
                }
            }

            @Override
            public void onFailure(Call<CustomerModel> call, Throwable t) {
                // The progress dialog stays open only on the branch that starts
                // AddNewDataToDatabase, whose onPostExecute closes it; every other path closes it
                // here or above.
                dismissProgressDialog();
                CommonFunc.commonDialog(ClientNameActForRes.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 128", true, ClientNameActForRes.this, findViewById(R.id.activity_business_top_view_id));
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Both network calls are cancelled when the screen stops and the progress dialog is
        // closed; the database tasks are not cancelled here.
        if (CallToTagTheUser != null) {
            CallToTagTheUser.cancel();
        }
        if (customerDataModelCallToUpdate != null) {
            customerDataModelCallToUpdate.cancel();
        }
        dismissProgressDialog();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's default handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match against the full list: "ram" matches both "Ramesh" and
        // "Vikram", and empty text keeps every client, because contains("") is true.
        customerDataModelsInAdapter.clear();

        for (int i = 0; i < customerDataModelsGlobel.size(); i++) {
            if (customerDataModelsGlobel.get(i).getCustomerName().toLowerCase().contains(newText.toLowerCase())) {
                customerDataModelsInAdapter.add(customerDataModelsGlobel.get(i));
            }
        }
        // The adapter may not exist yet if no load has finished; in that case it is built and
        // attached here.
        if (customerAdapter != null) {
            customerAdapter.notifyDataSetChanged();
        } else {
            customerAdapter = new CustomerAdapter();
            RecyclerView customerRecycleView = findViewById(R.id.activity_business_add_products_recycleview_id);
            customerRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            customerRecycleView.setAdapter(customerAdapter);
        }

        return false;
    }

    @Override
    public void onRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.activity_business_add_products_swip_refresh_id);
        // The swipe spinner is stopped at once; the progress dialog shows the sync instead.
        swipeRefreshLayout.setRefreshing(false);
        // With no client to return, the sync ends by reloading the list from the database rather
        // than finishing.
        getTheUpdatedList(null);
    }

    // Applies the server's new, updated and removed clients to the offline database
    public class AddNewDataToDatabase extends AsyncTask<CustomerDataModel, Void, CustomerDataModel> {
        // The rows as they were when this task was made: the next answer refills the screen's list
        // while a cancelled task may still be going through its own.
        private final ArrayList<CustomerDataModel> customerDataModelsToPassNewelyAddedDataToAsynctask = new ArrayList<>(ClientNameActForRes.this.customerDataModelsToPassNewelyAddedDataToAsynctask);

        private AddNewDataToDatabase() {
        }

        @Override
        public final CustomerDataModel doInBackground(CustomerDataModel... params) {
            for (int i = 0; i < customerDataModelsToPassNewelyAddedDataToAsynctask.size(); i++) {
                // Rows are handled by flag: "NewClient" is inserted only if its id is not already
                // stored, so repeated rows are skipped; "UpdatedClient" with status "0" is
                // deleted, otherwise its coordinates and location are updated; any other flag is
                // ignored.
                if (customerDataModelsToPassNewelyAddedDataToAsynctask.get(i).getFlag().equals("NewClient")) {
                    boolean is_clientid_present = offlineDatabase.isClientNameAlreadyPresent(customerDataModelsToPassNewelyAddedDataToAsynctask.get(i).getCustomerID());
                    if (!is_clientid_present) {
                        offlineDatabase.addClientToDatabase(customerDataModelsToPassNewelyAddedDataToAsynctask.get(i));
                    }
                } else if (customerDataModelsToPassNewelyAddedDataToAsynctask.get(i).getFlag().equals("UpdatedClient")) {
                    if (customerDataModelsToPassNewelyAddedDataToAsynctask.get(i).getStatus().equals("0")) {
                        offlineDatabase.deleteSingleClient(customerDataModelsToPassNewelyAddedDataToAsynctask.get(i).getCustomerID());
                    } else {
                        offlineDatabase.updateClientsLatLngAndLoc(customerDataModelsToPassNewelyAddedDataToAsynctask.get(i));
                    }
                }
            }
            // Hands back the client given to execute, which is null when the sync came from
            // swipe-to-refresh.
            return params[0];
        }

        @Override
        public final void onPostExecute(CustomerDataModel customerDataModel) {
            super.onPostExecute(customerDataModel);
            dismissProgressDialog();
            // A non-null client finishes the screen with it; null reloads the list so that the
            // database changes appear.
            if (customerDataModel != null) {
                setTheRes(customerDataModel, PassedElement);
            } else {
                getTheCustomerListFromTheServer();
            }
        }
    }


    /**
     * Reuses the dialog while it exists; it cannot be cancelled by the user and shows the loading
     * layout over a transparent window.
     */
    public void showProgressDialog() {
        if (dialogProgress == null) {
            dialogProgress = new Dialog(this);
            dialogProgress.setCancelable(false);
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogProgress.setContentView(R.layout.loaging_layout);
        }
        if (!dialogProgress.isShowing()) {
            dialogProgress.show();
        }
    }

    /**
     * The reference is cleared after dismissing, so the next showProgressDialog builds a new
     * dialog.
     */
    public void dismissProgressDialog() {
        if (dialogProgress != null) {
            if (dialogProgress.isShowing()) {
                dialogProgress.dismiss();
            }
            dialogProgress = null;
        }
    }


    /**
     * Finishes with RESULT_OK and the client under "cust_model", the same key that
     * onActivityResult reads from other activities.
     */
    private void setTheRes(CustomerDataModel customerDataModel, String element) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("cust_model", customerDataModel);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Lets the caller switch to nearby clients; the result holds only the "NearbyClients" flag and
     * no client.
     */
    private void setTheResForNearbyClients() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("NearbyClients", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database every time the screen comes to the front, including on return
        // from the place picker.
        getTheCustomerListFromTheServer();
    }

}
