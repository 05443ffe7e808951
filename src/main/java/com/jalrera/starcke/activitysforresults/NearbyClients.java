/*
 * Shows the client records from the offline database that lie within 10 km of the device, and
 * hands the one the user picks back to the calling screen as the activity result. On create and on
 * each resume it connects to Google Play services, checks location settings and takes a fused
 * location fix. It then shows the fix's address and loads the clients in a background task that
 * computes distances and fills two pairs of index-aligned lists read by the adapter. Tagging a
 * client opens a map picker and posts the chosen place, then pulls server changes into the local
 * database before returning the tagged client. One shared progress dialog is created on demand and
 * cleared on dismissal, while a second, blocking dialog covers start-up until the first list
 * arrives or location setup fails.
 */
package com.jalrera.starcke.activitysforresults;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.CustomerModel;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the search listener to filter loaded rows by name and the refresh listener to pull
 * server changes. Exits through setTheRes carry the chosen client back as the result with
 * RESULT_OK.
 */
public class NearbyClients extends SupportActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Request code for the map place picker; onActivityResult matches on it to start tagging the
	 * saved row.
	 */
	private int					  PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;
	private SearchView	     searchView                      = null;
	private Location         locationOfUserCurrentLoc        = null;
	/**
	 * Recorded from each fix's isFromMockProvider flag.
	 */
	private boolean          isMockLocEnabled                = false;
	/**
	 * Built by checkForLocationSettings and read by getLastLocation, so the settings check has to
	 * run before updates are requested.
	 */
	private LocationRequest  locationRequest                 = null;
	private FusedLocationProviderClient mFusedLocationClient = null;
	private Call<CommRespModel>       CallToTagTheUser                    = null;
	private Call<CustomerModel>       customerDataModelCallToUpdate       = null;
	private AddNewDataToDatabase      addNewDataToDatabaseAsyncTask       = null;
	/**
	 * Server changes from the last successful sync; each AddNewDataToDatabase copies this list
	 * when it is constructed.
	 */
	private ArrayList<CustomerDataModel>customerDataModelsToPassNewelyAddedDataToAsynctask = new ArrayList<>();
	/**
	 * The shared progress dialog, created lazily by showProgressDialog and set back to null by
	 * dismissProgressDialog, so a show after a dismissal builds a fresh dialog.
	 */
	private Dialog dialogProgress             = null;
	/**
	 * Rows the adapter shows; index-aligned with displayDistances.
	 */
	private ArrayList<CustomerDataModel>customerDataModelsInAdapter       = new ArrayList<>();
	/**
	 * Every client found within 10 km on the last load, index-aligned with distancesFromCurrent;
	 * the search filter reads from this list.
	 */
	private ArrayList<CustomerDataModel>customerDataModelsGlobel          = new ArrayList<>();
	private CustomerAdapter               customerAdapter                      = null;
	/**
	 * The row whose tag button was pressed, kept across the place picker so onActivityResult knows
	 * which client to tag.
	 */
	private CustomerDataModel  tempCustomerDataModelForTag = null;
	/**
	 * The SearchView's internal text field, used to colour the query and to prefill it with the
	 * clientName extra.
	 */
	private TextView textViewForSearch               = null;
	private OfflineDatabase    offlineDatabase       = null;
	private AttachTheClientToView attachTheClientToView = null;
	/**
	 * JSON-style copy of the last tag request, attached to error reports.
	 */
	private String    Data                              = null;
	/**
	 * Both start at 0.0, since the second initializer assigns Currentlat as well. They hold the
	 * latest fix and are the origin for every distance.
	 */
	private  Double Currentlat, CurrentLng = Currentlat = 0.0;
	private GoogleApiClient googleApiClient	= null;
	private boolean     isGettingLocToCalDistanceFromCurrentPlace       = false;
	/**
	 * Built by dialogprogress and dismissed by dialogprogresscancel; separate from the shared
	 * progress dialog.
	 */
	private Dialog      dialog                                          = null;
	/**
	 * Blocking start-up dialog, shown in onCreate and dismissed when the first list is attached or
	 * location setup fails.
	 */
	private ProgressDialog thedialog = null;
	private Location currentLocation  = null;
	private AsyncTaskToGetTheAddress   asyncTaskToGetTheAddress        = null;
	private ReverseGeocodingTask       reverseGeocodingTask            = null;
	/**
	 * Distances in km as strings, index-aligned with customerDataModelsGlobel.
	 */
	public ArrayList<String>     distancesFromCurrent            = new ArrayList<>();
	/**
	 * Distances for the rows currently shown, index-aligned with customerDataModelsInAdapter; the
	 * adapter reads them by position.
	 */
	public ArrayList<String>     displayDistances                = new ArrayList<>();
	/**
	 * The CalledElement intent extra, passed on to setTheRes.
	 */
	private String	      PassedElement					= null;
	
	public NearbyClients() {
	}
	
	/**
	 * Receives fused location batches. Each location becomes the current position, starts an
	 * address lookup and updates the label. It then stops updates, which also reloads the client
	 * list, so a batch holding several fixes loads the list once per fix.
	 */
	private LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			for (Location location : locationResult.getLocations()) {
				locationOfUserCurrentLoc = location;
				isMockLocEnabled         = locationOfUserCurrentLoc.isFromMockProvider();

				// Starts with the platform Geocoder; ReverseGeocodingTask retries through the web
				// geocoding service when that yields NA.
				decodeAddress(new LatLng(locationOfUserCurrentLoc.getLatitude(), locationOfUserCurrentLoc.getLongitude()), "ANDROID_API");
				Currentlat = locationOfUserCurrentLoc.getLatitude();
				CurrentLng = locationOfUserCurrentLoc.getLongitude();

				// With a network the label gets getaddress's text, without one it shows raw
				// coordinates; the address task started above can replace this text when it
				// finishes.
				if(NetworkUtils.isConnected(NearbyClients.this))
					((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText(getaddress(NearbyClients.this, null, null));
				else
					((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("\nLatitude: "+Currentlat+"\nLongitude: "+CurrentLng);

				// Called inside the loop, so updates end after the first fix and the list loads
				// from that position.
				stopLocationUpdates();
			}
		}
	};

	/**
	 * Starts one of two address lookups for the point. GOOGLE_API fetches the web Geocoding JSON,
	 * and any other name runs the platform Geocoder. If a lookup of the same kind is still
	 * running, this call does nothing, so the newer position is dropped rather than queued; a
	 * finished or pending task is replaced by a new one.
	 */
	private void decodeAddress(LatLng latLng, String ApiName) {
		final String	   URL;

		// Built for both branches but passed only to the GOOGLE_API task; the key comes from
		// preferences.
		URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latLng.latitude+","+latLng.longitude+"&key="+PreferenceUtils.getGoogleAPIKey1(NearbyClients.this);

		if(ApiName.equals("GOOGLE_API")) {
			if(asyncTaskToGetTheAddress != null) {
				if(asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
					asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
					asyncTaskToGetTheAddress.execute(URL);
				}
				else
					return;
			}
			else {
				asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
				asyncTaskToGetTheAddress.execute(URL);
			}
		}
		else {
			if(reverseGeocodingTask == null) {
				reverseGeocodingTask = new ReverseGeocodingTask();
				reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
			}
			else {
				if(reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
					reverseGeocodingTask = new ReverseGeocodingTask();
					reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
				}
				else
					return;
			}
		}
	}
	
	/**
	 * Builds a non-cancellable, transparent dialog with the loading layout into the dialog field
	 * without showing it.
	 */
	public void dialogprogress() {
		dialog = new Dialog(NearbyClients.this);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.loaging_layout);
	}

    /**
     * Puts this screen's layout inside the support activity's content area, wires the search view,
     * shows the start-up dialog and begins the location flow. The client list loads once a
     * location fix arrives.
     */
    @Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout top = findViewById(R.id.content_support);
		getLayoutInflater().inflate(R.layout.activity_nearby_clients, top);
		getSupportActionBar().setTitle("Nearby Clients (< 10 kms)");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Must run before any list load, because AttachTheClientToView writes into
		// textViewForSearch.
		settingTheSearchView();
		
		// Non-cancellable, so the screen stays blocked until AttachTheClientToView, a
		// location-settings failure, a connection failure or missing Play services dismisses it.
		thedialog = new ProgressDialog(NearbyClients.this);
		thedialog.setCancelable(false);
		thedialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		thedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		thedialog.setContentView(R.layout.loaging_layout);
		thedialog.show();
		
		PassedElement         = getIntent().getStringExtra("CalledElement");
		connectToGoogleApiClientAndGetTheAddress(false);
		
		((SwipeRefreshLayout)findViewById(R.id.activity_business_add_products_swip_refresh_id)).setOnRefreshListener(this);
		offlineDatabase = new OfflineDatabase(NearbyClients.this);
	}

	/**
	 * Shows the shared dialog, creating it first if dismissProgressDialog has cleared it; a second
	 * call while it is showing does nothing.
	 */
	public void showProgressDialog() {
		if(dialogProgress == null) {
			dialogProgress = new Dialog(NearbyClients.this);
			dialogProgress.setCancelable(false);
			dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogProgress.setContentView(R.layout.loaging_layout);
		}
		if (!dialogProgress.isShowing()) {
			dialogProgress.show();
		}
	}


	/**
	 * Asks Play services whether device settings meet a high-accuracy request, and on success
	 * requests location updates. When the device can resolve the problem, the system dialog opens.
	 * The flag only picks which request code comes back with the user's answer; OnGpsStatusChange
	 * maps those same two codes back to the flag.
	 */
	private void checkForLocationSettings(boolean isMeetingManaual) {
		// Stored in the field because getLastLocation reads it after the check succeeds.
		locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);
		SettingsClient settingsClient = LocationServices.getSettingsClient(NearbyClients.this);
		Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());
		task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
			@Override
			public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
				try {
					// getResult rethrows a failed check as ApiException, which routes it to the
					// catch below.
					LocationSettingsResponse response = task.getResult(ApiException.class);
					getLastLocation();
				} catch (ApiException exception) {
					// The progress dialogs are dismissed before any resolution dialog or error
					// message appears.
					dismissProgressDialog();
					thedialog.dismiss();
					switch (exception.getStatusCode()) {
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							try {
								// A status of RESOLUTION_REQUIRED carried by a non-resolvable
								// exception lands in the ClassCastException handler below, with
								// the same message as a failed launch.
								ResolvableApiException resolvable  = (ResolvableApiException) exception;
								if(isMeetingManaual)
									resolvable.startResolutionForResult(NearbyClients.this, ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_ADD_NEW_CLIENT);
								else
									resolvable.startResolutionForResult(NearbyClients.this, ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_DIRECT_VISIT);
							} catch (IntentSender.SendIntentException e) {
								CommonFunc.commonDialog(NearbyClients.this, "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode)+" 99", false, NearbyClients.this, findViewById(R.id.activity_nearbyclients_top_view_id));
								break;
							} catch (ClassCastException ex) {
								CommonFunc.commonDialog(NearbyClients.this, "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode)+" 99", false, NearbyClients.this, findViewById(R.id.activity_nearbyclients_top_view_id));
								break;
							}
							break;
						// SETTINGS_CHANGE_UNAVAILABLE gets its own message and error number. Any other status
						// code falls through with no message.
						case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							CommonFunc.commonDialog(NearbyClients.this, "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode)+" 87", false, NearbyClients.this, findViewById(R.id.activity_nearbyclients_top_view_id));
							break;
					}
				}
			}
		});
	}
	
	/**
	 * Each call builds and connects a new client and overwrites the field; onConnectionSuspended
	 * does nothing.
	 */
	private void connectGoogleApiClient() {
		// Once connected, the settings check runs with the flag false. On failure the client
		// reference is cleared and the progress dialogs dismissed.
		googleApiClient = new GoogleApiClient.Builder(NearbyClients.this).addApi(LocationServices.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			
			@Override
			public void onConnected(@Nullable Bundle bundle) {
				checkForLocationSettings(false);
			}
			
			@Override
			public void onConnectionSuspended(int cause) {
			}
		}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			
			@Override
			public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
				Toast.makeText(NearbyClients.this, "Google play service not responding... please refresh your mobile", Toast.LENGTH_LONG).show();
				googleApiClient = null;
				dismissProgressDialog();
				thedialog.dismiss();
			}
		}).build();
		googleApiClient.connect();
	}
	
	/**
	 * Without Play Services the distance flag is reset, the blocking dialog closed and no location
	 * is requested.
	 */
	private void connectToGoogleApiClientAndGetTheAddress(boolean isGettingLocForDistance) {
		isGettingLocToCalDistanceFromCurrentPlace = isGettingLocForDistance;
		if (CommonFunc.isGooglePlayServicesAvailable(NearbyClients.this)) {
			connectGoogleApiClient();
		}
		else {
		  	isGettingLocToCalDistanceFromCurrentPlace = false;
			thedialog.dismiss();
		}
	}
	
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	/* This function converts radians to decimal degrees */
	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
	
	/**
	 * Spherical law of cosines on degree inputs. The central angle in degrees times 60 gives
	 * nautical miles, times 1.1515 gives statute miles and times 1.609344 kilometres, so one degree
	 * of arc returns 60 × 1.1515 × 1.609344 = 111.19.
	 */
	private double distance(double lat1, double lon1, double lat2,
			double lon2) {
    // theta is the longitude difference. For identical points the sum is 1, acos(1) is 0 and the
    // distance is 0. Two points on the equator 0.09 degrees of longitude apart give 0.09 × 111.19
    // ≈ 10.01 km.
    double theta = lon1 - lon2;
    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
    dist = Math.acos(dist);
    dist = rad2deg(dist);
    dist = dist * 60 * 1.1515 * 1.609344;
	return (dist);
	}  

	/**
	 * Requests updates with the stored high-accuracy request. locationCallback removes them after
	 * its first batch, so in effect one fix is taken. checkForLocationSettings must have set
	 * locationRequest first.
	 */
	private void getLastLocation() {
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(NearbyClients.this);
		mFusedLocationClient.requestLocationUpdates(this.locationRequest, this.locationCallback, null);
	}

	/**
	 * Reads from the offline database, not the network. A pending or running AttachTheClientToView
	 * is cancelled and a new one started. A cancelled AsyncTask skips onPostExecute, so only the
	 * newest task refills the shared lists.
	 */
	private void getTheCustomerListFromTheServer() {
		if(attachTheClientToView != null) {
			if(attachTheClientToView.getStatus() == AsyncTask.Status.PENDING || attachTheClientToView.getStatus() == AsyncTask.Status.RUNNING) {
				attachTheClientToView.cancel(true);
				attachTheClientToView = null;
			}
			
			attachTheClientToView = new AttachTheClientToView();
			attachTheClientToView.execute();
		}
		else {
			attachTheClientToView = new AttachTheClientToView();
			attachTheClientToView.execute();
		}
	}
	
	/**
	 * Posts the current timestamp, user id and subscription id to fetch server changes. Non-empty
	 * changes are written to the local database by AddNewDataToDatabase, which then returns
	 * newlyAddedClient as the result, or reloads the list when it is null, as on a
	 * pull-to-refresh. Empty changes do the same at once. Other outcomes show error dialogs
	 * numbered 128 to 130.
	 */
	private void getTheUpdatedList(CustomerDataModel newlyAddedClient) {
		showProgressDialog();
		customerDataModelCallToUpdate = ApiUtils.getAPIService("https://accounts.service.example/app/api/user/PostUpdatedAddedClientList/").postToGetTheUpdatedList(String.valueOf(CommonFunc.getCurrentSystemTimeStamp()), PreferenceUtils.getUserIdFromThePreference(NearbyClients.this), PreferenceUtils.getsubscriptionIdFromThePreference(NearbyClients.this));
		customerDataModelCallToUpdate.enqueue(new Callback<CustomerModel>() {
			@Override
			public void onResponse(Call<CustomerModel> call, Response<CustomerModel> response) {
				if(response.isSuccessful()) {
					if(response.body().getSuccess().equals("1")) {
						if(response.body().getData() != null) {
							if(!response.body().getData().isEmpty()) {
								// Refilled before the task is constructed, because its constructor
								// copies this list.
								customerDataModelsToPassNewelyAddedDataToAsynctask.clear();
								customerDataModelsToPassNewelyAddedDataToAsynctask.addAll(response.body().getData());
								if(addNewDataToDatabaseAsyncTask != null) {
									if((addNewDataToDatabaseAsyncTask.getStatus() != AsyncTask.Status.RUNNING) && (addNewDataToDatabaseAsyncTask.getStatus() != AsyncTask.Status.PENDING)) {
										addNewDataToDatabaseAsyncTask = new AddNewDataToDatabase();
										addNewDataToDatabaseAsyncTask.execute(newlyAddedClient);
									}
									else {
										// A running or pending write is cancelled and replaced;
										// the cancelled task's onPostExecute does not run, so only
										// the new task finishes the flow.
										addNewDataToDatabaseAsyncTask.cancel(true);
										addNewDataToDatabaseAsyncTask = null;
										addNewDataToDatabaseAsyncTask = new AddNewDataToDatabase();
										addNewDataToDatabaseAsyncTask.execute(newlyAddedClient);
									}
								}
								else {
									addNewDataToDatabaseAsyncTask = new AddNewDataToDatabase();
									addNewDataToDatabaseAsyncTask.execute(newlyAddedClient);
								}
							}
							else {
								// No changes leave nothing to sync: the tagged client is returned, or
								// the list reloaded, at once.
								dismissProgressDialog();
								if(newlyAddedClient != null)
									setTheRes(newlyAddedClient, PassedElement);
								else
									getTheCustomerListFromTheServer();
							}
						}
						else {
							dismissProgressDialog();
							CommonFunc.commonDialog(NearbyClients.this, getString(R.string.internalError), getString(R.string.justErrorCode)+" 130", false, NearbyClients.this, findViewById(R.id.activity_nearbyclients_top_view_id));
						}
					}
					else {
						dismissProgressDialog();
						CommonFunc.commonDialog(NearbyClients.this, getString(R.string.internalError), response.body().getErrorMsg(), false, NearbyClients.this, findViewById(R.id.activity_nearbyclients_top_view_id));
					}
				}
				else {
					dismissProgressDialog();
					CommonFunc.commonDialog(NearbyClients.this, getString(R.string.internalError), getString(R.string.justErrorCode)+" 129", false, NearbyClients.this, findViewById(R.id.activity_nearbyclients_top_view_id));
				}
			}
			
			@Override
			public void onFailure(Call<CustomerModel> call, Throwable t) {
				dismissProgressDialog();
				CommonFunc.commonDialog(NearbyClients.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage)+" 128", true, NearbyClients.this, findViewById(R.id.activity_nearbyclients_top_view_id));
			}
		});
	}
	
	/**
	 * Asks the platform Geocoder for at most one address at the parsed coordinates and returns its
	 * first line. Any exception, whether from parsing the strings, the lookup or an empty result
	 * list, is printed and leaves NA; a null list also leaves NA.
	 */
	private String getaddress(Context mContext, String lat, String lng) {
		String city;
		String add = "NA";
		Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
		List<Address> addresses;
		try {
			addresses = gcd.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);

			if (addresses != null) {
				add = addresses.get(0).getAddressLine(0);
				city= addresses.get(0).getLocality();
				String state= addresses.get(0).getAdminArea();
				String country= addresses.get(0).getCountryName();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return add;
	}

	/**
	 * Proceeds only when the manual check-in helper returns true. It then needs location
	 * permission, and asks for it when missing. The row's model is saved before the picker opens
	 * so onActivityResult can tag it.
	 */
	private void openPlacePicker(int position) {
		if(PreferenceUtils.getIsUserCheckedInManually(this, true, this, findViewById(R.id.activity_nearbyclients_top_view_id), getString(R.string.please_check_in), getString(R.string.checkin_button_name))) {
			if (PermissionUtils.checkLoactionPermission(NearbyClients.this)) {
				try {
					tempCustomerDataModelForTag = customerDataModelsInAdapter.get(position);
					Intent intent = new Intent(NearbyClients.this, PlacePickMap.class);
					// The picker receives the Maps key under GOOGLE_MAPS_KEY and reports back
					// under PLACE_AUTOCOMPLETE_REQUEST_CODE.
					intent.putExtra("GOOGLE_MAPS_KEY", PreferenceUtils.getGoogleAPIKey1(this));
					startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

				} catch (Exception e) {
					CommonFunc.commonDialog(NearbyClients.this, getString(R.string.alert), "Google play service is not available", false, NearbyClients.this, findViewById(R.id.activity_nearbyclients_top_view_id));
				}
			} else {
				PermissionUtils.openPermissionDialog(NearbyClients.this, "Please grant location permission");
			}
		}
	}

	/**
	 * Hands the model back under cust_model with RESULT_OK and closes the screen.
	 */
	private void setTheRes(CustomerDataModel customerDataModel, String activityName) {
		Intent intent = new Intent();
		intent.putExtra("cust_model", customerDataModel);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void settingTheSearchView() {
		searchView = findViewById(R.id.activity_business_add_products_searchview_id);
		// Html.fromHtml with a mode flag exists from API 24 (N); older devices use the
		// one-argument form.
		searchView.setQueryHint(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml("<font color = #0000>Search by client name</font>", Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml("<font color = #0000>Search by client name</font>"));
		// Looks up the SearchView's internal text field by the platform id
		// android:id/search_src_text so its text can be coloured and later prefilled.
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		textViewForSearch = searchView.findViewById(id);
		textViewForSearch.setTextColor(Color.BLACK);
		searchView.setOnQueryTextListener(this);
	}

	/**
	 * Removing the callback ends the fused updates; the reload here ties each fix to a fresh list
	 * load.
	 */
	private void stopLocationUpdates() {
		if(mFusedLocationClient != null)
			mFusedLocationClient.removeLocationUpdates(locationCallback);
		getTheCustomerListFromTheServer();
	}

	/**
	 * Posts the picked place for one client. In the request, backslashes are doubled and double
	 * quotes removed, so A "B" \ C becomes A B \\ C, while Data keeps the raw text for error
	 * reports. On success the in-memory model takes the new place, and getTheUpdatedList syncs the
	 * database and returns the model as the result.
	 */
	private void tagTheClient(String address, String latitude, String longitude, CustomerDataModel customerDataModel) {
		showProgressDialog();
		CallToTagTheUser = ApiUtils.getAPIService("https://accounts.service.example/app/api/user/PostTagClient/").postToTagTheClient(address.replace("\\", "\\\\").replace("\"", ""), longitude, latitude, String.valueOf(customerDataModel.getCustomerID()), String.valueOf(PreferenceUtils.getUserIdFromThePreference(NearbyClients.this)));
		Data = String.format("{\"Location\":\"%s\",\"Longitude\":\"%s\",\"Latitude\":\"%s\",\"ClientID\":\"%s\",\"UserId\":\"%s\"}", address, longitude, latitude, String.valueOf(customerDataModel.getCustomerID()), String.valueOf(PreferenceUtils.getUserIdFromThePreference(NearbyClients.this)));
		CallToTagTheUser.enqueue(new Callback<CommRespModel>() {
			@Override
			public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
				// Dismissed first because getTheUpdatedList shows a new dialog on success.
				dismissProgressDialog();
				CommonExceptionHandler commonExceptionHandler = null;
				if (response.isSuccessful()) {
					if (response.body().getSuccess() == 1) {
						customerDataModel.setLatitude(latitude);
						customerDataModel.setLongitude(longitude);
						customerDataModel.setLocation(address);
						getTheUpdatedList(customerDataModel);
						return;
					} else {
						CommonFunc.commonDialog(NearbyClients.this, getString(R.string.alert), response.body().getMsg(), false, NearbyClients.this,  findViewById(R.id.activity_nearbyclients_top_view_id));
						commonExceptionHandler = new CommonExceptionHandler(NearbyClients.this, PreferenceUtils.getUserIdFromThePreference(NearbyClients.this), "PostTagClient/", response.body().getMsg(), Data);
					}
				} else {
					CommonFunc.commonDialog(NearbyClients.this, getString(R.string.internalError), getString(R.string.justErrorCode)+" 115", false, NearbyClients.this,  findViewById(R.id.activity_nearbyclients_top_view_id));
					commonExceptionHandler = new CommonExceptionHandler(NearbyClients.this, PreferenceUtils.getUserIdFromThePreference(NearbyClients.this), "PostTagClient/", "Response is unsuccessfull", Data);
				}
				// Both failure branches assign a handler, so the report is sent for each of them;
				// the success branch returns before reaching it.
				commonExceptionHandler.saveExceptionToServer();
			}
			
			@Override
			public void onFailure(Call<CommRespModel> call, Throwable t) {
				dismissProgressDialog();
				CommonFunc.commonDialog(NearbyClients.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage)+" 114", true, NearbyClients.this,  findViewById(R.id.activity_nearbyclients_top_view_id));
				// Failures are reported to the server only when the device still has a connection.
				if (NetworkUtils.isConnected(NearbyClients.this))
					new CommonExceptionHandler(NearbyClients.this, PreferenceUtils.getUserIdFromThePreference(NearbyClients.this), "PostTagClient/", t.getMessage(), Data).saveExceptionToServer();
			}
		});
	}

	// for onActivityResult call back func
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Only the place-picker result is handled here; other request codes go to the superclass
		// alone.
		if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Missing coordinates default to 0.0. String.valueOf gives "0.0", the same string
				// the adapter reads as untagged.
				double latitude 	= data.getDoubleExtra("SELECT_LOCATION_LATITUDE", 0.0);
				double longitude 	= data.getDoubleExtra("SELECT_LOCATION_LONGITUDE", 0.0);
				// String.valueOf turns a missing address into the text null.
				tagTheClient(String.valueOf(data.getStringExtra("PLACE_PICKER_ADDRESS")), String.valueOf(latitude), String.valueOf(longitude), tempCustomerDataModelForTag);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(NearbyClients.this, "Cancelled", Toast.LENGTH_SHORT).show();
			}
		}
    }

	/**
	 * Binds customerDataModelsInAdapter with the distance at the same index in displayDistances,
	 * so the two lists must change together.
	 */
	public class CustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    	public class SelectionHolder extends RecyclerView.ViewHolder {
    		private AppCompatTextView     textView                  = null;
    		private AppCompatTextView     appCompatTextViewTag      = null;
		    private AppCompatTextView     mobiletextview,landlinetextview,contactptextview,locationtextview,distancetextview     = null;
    		private LinearLayoutCompat    linearLayoutCompatTag     = null;
		    private LinearLayoutCompat    linearLayoutRow = null,linearLayoutDistance,linearLayoutLandline = null;

    		public SelectionHolder(View itemView) {
    			super(itemView);
    			textView                					= itemView.findViewById(R.id.selection_row_textview_id);
				mobiletextview = itemView.findViewById(R.id.selection_mobile_textview_id);
				landlinetextview = itemView.findViewById(R.id.selection_landline_textview_id);
				contactptextview  = itemView.findViewById(R.id.selection_contact_person_textview_id);
				locationtextview = itemView.findViewById(R.id.selection_location_textview_id);
				distancetextview = itemView.findViewById(R.id.selection_distance_textview_id);
    			linearLayoutCompatTag       				= itemView.findViewById(R.id.selection_row_tag_loc_button);
    			linearLayoutRow = itemView.findViewById(R.id.row_layout);
				linearLayoutDistance = itemView.findViewById(R.id.distance_layout);
				linearLayoutLandline = itemView.findViewById(R.id.landline_layout);
				appCompatTextViewTag = itemView.findViewById(R.id.selection_row_tag_textview);
    		}
    	}
    	
		@Override
		public int getItemCount() {
			return customerDataModelsInAdapter.size();
		}

		@Override
		public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
			// A latitude or longitude stored as the string 0.0 marks an untagged client; any other
			// text, such as 0, counts as tagged.
			if(customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLatitude().equals("0.0") || customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLongitude().equals("0.0")) {
				((SelectionHolder) holder).appCompatTextViewTag.setText("Tag");
			} else
				((SelectionHolder) holder).appCompatTextViewTag.setText("Re-tag");
			((SelectionHolder) holder).linearLayoutCompatTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position at click time, because rows may have moved since binding.
					openPlacePicker(holder.getAdapterPosition());
				}
			});
			((SelectionHolder) holder).textView.setText(""+customerDataModelsInAdapter.get(holder.getAdapterPosition()).getCustomerName());
			((SelectionHolder) holder).mobiletextview.setText(""+customerDataModelsInAdapter.get(holder.getAdapterPosition()).getMobile());
			((SelectionHolder) holder).contactptextview.setText(""+customerDataModelsInAdapter.get(holder.getAdapterPosition()).getContactperson());
			((SelectionHolder) holder).locationtextview.setText(""+customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLocation());

			// Landlines are shown only when more than 7 characters remain after trimming.
			if (customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLandline() != null && customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLandline().trim().length() > 7) {
				((SelectionHolder) holder).landlinetextview.setText(""+customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLandline());
				((SelectionHolder) holder).linearLayoutLandline.setVisibility(View.VISIBLE);
			} else
				((SelectionHolder) holder).linearLayoutLandline.setVisibility(View.GONE);

			// Rounds to two significant digits, so 3.456 becomes 3.5 and shows 3.5 Kms, and 12.34
			// becomes 12 and shows 12.0 Kms. Below 0.001, Double.toString uses E notation: 0.00034
			// becomes 3.4E-4, which the check shows as 0 Km.
			BigDecimal SemiResult = new BigDecimal(Double.parseDouble(displayDistances.get(holder.getAdapterPosition()) )).round(new MathContext(2));
			double result = SemiResult.doubleValue();
			if (String.valueOf(result).contains("E"))
				((SelectionHolder) holder).distancetextview.setText("0 Km");
			else
				((SelectionHolder) holder).distancetextview.setText(result+" Kms");

			((SelectionHolder) holder).linearLayoutDistance.setVisibility(View.VISIBLE);
			((SelectionHolder) holder).linearLayoutRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Untagged rows cannot be returned, so the dialog offers to tag the client
					// instead; tagged rows go straight back to the caller.
					if (customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLatitude().equals("0.0") || customerDataModelsInAdapter.get(holder.getAdapterPosition()).getLongitude().equals("0.0")) {
						AlertDialog alertDialog = new AlertDialog.Builder(NearbyClients.this)
								.setTitle("Alert!!")
								.setMessage(customerDataModelsInAdapter.get(holder.getAdapterPosition()).getCustomerName()+"'s location is not tagged. Please tag to continue.")
								.setCancelable(true)
								.setPositiveButton("Tag", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										openPlacePicker(holder.getAdapterPosition());
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create();
						alertDialog.show();
					} else {
						setTheRes(customerDataModelsInAdapter.get(holder.getAdapterPosition()), PassedElement);
					}
				}
			});

		}
		
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(NearbyClients.this).inflate(R.layout.selection_row, parent, false);
			return new SelectionHolder(view);
		}
	}

	/**
	 * Applies server changes to the offline database in the background, then either returns the
	 * given client as the result or reloads the list.
	 */
	public class AddNewDataToDatabase extends AsyncTask<CustomerDataModel, String, CustomerDataModel> {
		// The rows as they were when this task was made: the next answer refills the screen's list
		// while a cancelled task may still be going through its own.
		private final ArrayList<CustomerDataModel> customerDataModelsToPassNewelyAddedDataToAsynctask = new ArrayList<>(NearbyClients.this.customerDataModelsToPassNewelyAddedDataToAsynctask);

		private AddNewDataToDatabase() {
			super();
		}

		@Override
		public final CustomerDataModel doInBackground(CustomerDataModel... customerDataModel) {
			// NewClient rows are added only if their id is absent. UpdatedClient rows with status
			// 0 are deleted, and other UpdatedClient rows get their coordinates and location
			// updated. Any other flag is skipped.
			for(int index = 0; index < customerDataModelsToPassNewelyAddedDataToAsynctask.size(); index++) {
				if(customerDataModelsToPassNewelyAddedDataToAsynctask.get(index).getFlag().equals("NewClient")) {
					if (!offlineDatabase.isClientNameAlreadyPresent(customerDataModelsToPassNewelyAddedDataToAsynctask.get(index).getCustomerID()))
						offlineDatabase.addClientToDatabase(customerDataModelsToPassNewelyAddedDataToAsynctask.get(index));
				}
				else if(customerDataModelsToPassNewelyAddedDataToAsynctask.get(index).getFlag().equals("UpdatedClient")) {
					if(customerDataModelsToPassNewelyAddedDataToAsynctask.get(index).getStatus().equals("0"))
						offlineDatabase.deleteSingleClient(customerDataModelsToPassNewelyAddedDataToAsynctask.get(index).getCustomerID());
					else
						offlineDatabase.updateClientsLatLngAndLoc(customerDataModelsToPassNewelyAddedDataToAsynctask.get(index));
				}
			}
			// Every execute call here passes exactly one argument, possibly null, so index 0
			// exists; null comes from a refresh.
			return customerDataModel[0];
		}

		@Override
		public final void onPostExecute(CustomerDataModel customerDataModel) {
			super.onPostExecute(customerDataModel);
			dismissProgressDialog();
			if(customerDataModel != null) {
				setTheRes(customerDataModel, PassedElement);
			} else
				getTheCustomerListFromTheServer();
		}
	}

	/**
	 * Fetches the Geocoding web response off the main thread and writes
	 * results[0].formatted_address into the address label, or NA when there are no results.
	 * makeserverConnection returns an empty string on failure, not null, so that string fails to
	 * parse and the label keeps its previous text.
	 */
	public class AsyncTaskToGetTheAddress extends AsyncTask<String, String, String> {
		private AsyncTaskToGetTheAddress() {
			super();
		}

		@Override
		public final String doInBackground(String... urlLink) {
			return makeserverConnection(urlLink[0]);
		}

		@Override
		public final void onPostExecute(String stringedJSONObjectResponse) {
			dismissProgressDialog();
			if (stringedJSONObjectResponse != null){
				try {
					JSONObject jsonObject = new JSONObject(stringedJSONObjectResponse);
					JSONArray array = jsonObject.getJSONArray("results");
					if (array.length() > 0) {
						JSONObject childChildObject = array.getJSONObject(0);
						String childObjectValue = childChildObject.getString("formatted_address");
						if(childObjectValue != null && !childObjectValue.isEmpty())
							((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText(childObjectValue);
						else
							((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("NA");
					} else
						((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("NA");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("NA");
		}

	}
	/**
	 * Runs the platform Geocoder for one point and joins every address line with the system line
	 * separator. The point is kept in the public fields so onPostExecute can retry it through the
	 * web service when the result is NA.
	 */
	public class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
		public double latitude = 0.0d;
		public double longitude = 0.0d;

		private ReverseGeocodingTask() {
			super();
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public final String doInBackground(LatLng... latLngs) {
			Geocoder geocoder = new Geocoder(NearbyClients.this);
			List<Address> addresses = null;
			String addressText = "NA";
			latitude = latLngs[0].latitude;
			longitude = latLngs[0].longitude;

			try {
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
			} catch (IOException e) {
				// An I/O failure is treated like an empty result and so ends as NA.
				addresses = null;
			}

			if(addresses != null && addresses.size() != 0) {
				Address address = addresses.get(0);
				ArrayList<String> addressFragments = new ArrayList<>();
				// getMaxAddressLineIndex is inclusive, hence the <=. It is -1 when there are no
				// lines, which leaves the list empty and the joined text blank rather than NA, so
				// no fallback follows.
				for(int i = 0; i <= address.getMaxAddressLineIndex(); i++)
					addressFragments.add(address.getAddressLine(i));
				addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);
			}
			return addressText;
		}



		@Override
		public final void onPostExecute(String addressLine) {
			dismissProgressDialog();
			System.out.println("-------aaaaaaaaaaaaaa------meeeting details----"+addressLine);
			if(addressLine.equals("NA"))
				decodeAddress(new LatLng(latitude, longitude), "GOOGLE_API");
			else
				((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText(addressLine);
		}
	}


	/**
	 * Loads every stored client off the main thread. Then, on the main thread, it keeps those
	 * under 10 km from the current position and rebuilds the adapter.
	 */
	public class AttachTheClientToView extends AsyncTask<Void, String, Boolean> {
		private ArrayList<CustomerDataModel> customerDataModelsFromDB = null;

		private AttachTheClientToView() {
			super();
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public final Boolean doInBackground(Void... voids) {
			customerDataModelsFromDB    = offlineDatabase.getClientsFromDB();
			// True only when at least one client is stored; an empty or null result leaves the
			// previous lists as they were.
			return customerDataModelsFromDB != null && !customerDataModelsFromDB.isEmpty();
		}

		@Override
		public final void onPostExecute(Boolean hasClients) {
			super.onPostExecute(hasClients);
			// The lists the shown adapter reads are replaced here, on the UI thread.
			if (hasClients) {
				customerDataModelsGlobel.clear();
				customerDataModelsInAdapter.clear();
				distancesFromCurrent.clear();
				displayDistances.clear();
				
				for (CustomerDataModel temp : customerDataModelsFromDB) {
					// Each client's stored coordinate strings are parsed. A point 0.09 degrees of
					// longitude from a device on the equator comes to about 10.01 km and is left
					// out.
					double distFrom = distance(Double.parseDouble(temp.getLatitude()), Double.parseDouble(temp.getLongitude()), Currentlat, CurrentLng);
					if (distFrom < 10) {
						customerDataModelsGlobel.add(temp);
						distancesFromCurrent.add(String.valueOf(distance(Double.parseDouble(temp.getLatitude()), Double.parseDouble(temp.getLongitude()), Currentlat, CurrentLng)));
					}
				}
				// The shown lists start as copies of the full results, which keeps both pairs
				// index-aligned.
				customerDataModelsInAdapter.addAll(customerDataModelsGlobel);
				displayDistances.addAll(distancesFromCurrent);
			}
			if(thedialog.isShowing())
				thedialog.dismiss();
			dismissProgressDialog();
			((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setLayoutManager(new LinearLayoutManager(NearbyClients.this, LinearLayoutManager.VERTICAL, false));
			// Replaces any previous adapter; afterwards onQueryTextChange only has to notify it.
			customerAdapter = new CustomerAdapter();
			((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setAdapter(customerAdapter);
			// The SearchView watches this field, so setting it runs onQueryTextChange and narrows
			// the list to that name.
			if (getIntent().getStringExtra("clientName") != null && !getIntent().getStringExtra("clientName").isEmpty())
				textViewForSearch.setText(getIntent().getStringExtra("clientName"));
		}
	}

	/**
	 * Rebuilds the shown pair from the full pair by case-insensitive substring match, and an empty
	 * query matches every client. With full names Cedar, Birch and Larch, the query ar keeps Cedar
	 * and Larch together with the distances at indexes 0 and 2.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		customerDataModelsInAdapter.clear();
		// distances are kept parallel to the filtered client list
		displayDistances.clear();
		for(int index = 0; index < customerDataModelsGlobel.size(); index++) {
			if (customerDataModelsGlobel.get(index).getCustomerName().toLowerCase().contains(query.toLowerCase())) {
				customerDataModelsInAdapter.add(customerDataModelsGlobel.get(index));
				displayDistances.add(distancesFromCurrent.get(index));
			}
		}
		if(customerAdapter != null)
			customerAdapter.notifyDataSetChanged();
		else {
			customerAdapter = new CustomerAdapter();
			((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setLayoutManager(new LinearLayoutManager(NearbyClients.this, LinearLayoutManager.VERTICAL, false));
			((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setAdapter(customerAdapter);
		}
		// Returning false lets the SearchView carry out its default handling as well.
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submission adds nothing beyond the live filtering in onQueryTextChange.
		return false;
	}

	/**
	 * The swipe spinner is stopped at once and the shared progress dialog covers the sync, which
	 * reloads the list because no client is passed.
	 */
	@Override
	public void onRefresh() {
		((SwipeRefreshLayout)findViewById(R.id.activity_business_add_products_swip_refresh_id)).setRefreshing(false);
		getTheUpdatedList(null);
	}

	/**
	 * Runs after onCreate as well, so every return to the foreground repeats the Play services
	 * connection, settings check and location fix.
	 */
	@Override
	public void onResume() {
		super.onResume();
        connectToGoogleApiClientAndGetTheAddress(false);
	}
	
	/**
	 * Cancels in-flight tag and sync requests and closes the shared dialog once the screen is no
	 * longer visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(CallToTagTheUser != null)
			CallToTagTheUser.cancel();
        if(customerDataModelCallToUpdate != null)
            customerDataModelCallToUpdate.cancel();
        dismissProgressDialog();
    }

	/**
	 * gpsStatus 0 reruns the settings check, with the flag recovered from the request code, and an
	 * unknown code does nothing. Any other status shows progress and requests location straight
	 * away.
	 */
	public void OnGpsStatusChange(int gpsStatus, int callingCode) {
		if(gpsStatus == 0) {
			dismissProgressDialog();
			boolean isMeetingManaual;
			if (callingCode == ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_ADD_NEW_CLIENT)
				isMeetingManaual = true;
			else if (callingCode == ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_DIRECT_VISIT)
				isMeetingManaual = false;
			else
				return;
			checkForLocationSettings(isMeetingManaual);
		} else {
			showProgressDialog();
			getLastLocation();
		}
	}

	/**
	 * dialogprogress must have run first, because the dialog field starts as null.
	 */
	public void dialogprogresscancel() {
		dialog.dismiss();

	}

	/**
	 * Sets the field to null after dismissing so that showProgressDialog builds a new dialog next
	 * time; with no dialog it does nothing.
	 */
	public void dismissProgressDialog() {
		if(this.dialogProgress != null) {
			if (dialogProgress.isShowing())
				dialogProgress.dismiss();
			dialogProgress = null;
		}
	}


	/**
	 * Performs a blocking GET with 60-second connect and read timeouts, wrapped by Firebase
	 * Performance monitoring. It returns the body with line breaks dropped, or an empty string,
	 * never null, on a non-200 status or any exception. Android forbids network calls on the main
	 * thread, so callers run it from a background task.
	 */
	public String makeserverConnection(String urlLink) {
		String response = "";
		try {
			URL url = new URL(urlLink);
			HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());// open connection between my app and server
			urlConnection.setReadTimeout(60000);
			urlConnection.setConnectTimeout(60000);

			urlConnection.setRequestMethod("GET");

			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			urlConnection.setDoOutput(false);

			int status = urlConnection.getResponseCode();
			//if our request is ok, data is being retrieved...
			if (status == HttpURLConnection.HTTP_OK) {
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				String inputLine;

				// readLine strips line endings, so lines are joined directly; a JSON body still
				// parses.
				while ((inputLine = bufferReader.readLine()) != null)
					response+= inputLine;

			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * A platform LocationListener. On each change it geocodes the fix on the calling thread and
	 * stores it as the current position. It then shows the first address line, or null when none
	 * is found, and reloads the list.
	 */
	public class MyLocationListener implements LocationListener {
		private MyLocationListener() {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Builds the dialog field without showing it.
			dialogprogress();
			((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("");
			Log.v("Longitude", "Longitude: " + location.getLongitude());
			Log.v("Latitude", "Latitude: " + location.getLatitude());
			Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
			String addressLine = null;
			try {
				List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses.size() > 0) {
					System.out.println(addresses.get(0).getLocality());
					addressLine = addresses.get(0).getAddressLine(0);
					addresses.get(0).getLocality();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Currentlat = location.getLatitude();
			CurrentLng = location.getLongitude();
			((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText(addressLine);
			getTheCustomerListFromTheServer();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

}
