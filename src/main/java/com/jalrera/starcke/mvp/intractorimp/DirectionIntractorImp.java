/*
 * Starts or ends a route for a meeting when its route button is tapped, depending on which meeting
 * id the start-route preference holds. A tap stores its arguments in the Route fields and starts
 * an AsyncTask that reverse-geocodes the tapped position through the Google Geocoding endpoint.
 * When the lookup finishes, onPostExecute sends the start or end post, which enqueues a Retrofit
 * call and reports the outcome through the caller's OnRouteButtonClickResponse. The shared fields
 * are read only after the lookup, so each tap overwrites what a pending lookup will post.
 * getTheButtonText applies the same preference test to label the button, and onStopMvpIntractor
 * cancels pending work.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrera.starcke.R;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.mvp.intractor.DirectionIntractor;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DirectionIntractorImp implements DirectionIntractor {
	
	/**
	 * Handles of the last enqueued start and end posts, kept so onStopMvpIntractor can cancel
	 * them.
	 */
	private Call<CommRespModel> CallpostUserCoordinatesToServerInActivityForStarted = null;
	private Call<CommRespModel> CallpostUserCoordinatesToServerInActivityForEnded = null;
	/**
	 * Text copy of the last post's values, passed only to CommonExceptionHandler when that post
	 * fails.
	 */
	private String Data = null;
	private OfflineDatabase offlineDatabase = null;
	
	/**
	 * At most one lookup runs at a time; see startAsynctaskToGetTheAddress.
	 */
	private AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;
	
	/**
	 * Arguments of the latest tap, read later by onPostExecute and the post methods instead of
	 * being passed along; isStartRoute chooses which post runs.
	 */
	private Context RouteContext = null;
	private LatLng RouteLatLng = null;
	private String RouteMeetingId = null;
	private DirectionIntractor.OnRouteButtonClickResponse RouteOnRouteButtonClickResponse = null;
	private boolean isStartRoute = false;
	
	/**
	 * Starts empty and is replaced only by a non-empty geocode result, so a failed lookup sends
	 * the address left by an earlier lookup, or an empty string on the first one.
	 */
	private String RouteCurrentAddress = "";
	private String RouteMOT = null;
	private String RouteClientName = null;
	
	
	
	private boolean RouteisMockLocEnabled = false;
	private int RouteMOT_Id=0;
	
	/**
	 * Builds the reverse-geocode URL from the raw coordinates, e.g. latitude 12.5 and longitude
	 * 77.25 give latlng=12.5,77.25.
	 */
	private void startAsynctaskToGetTheAddress(LatLng pLatLng) {
		String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+pLatLng.latitude+","+pLatLng.longitude;
		
		// While a lookup is still running no second one starts; because the tap has already
		// overwritten the fields, the running task posts the newer tap's values when it completes.
		if (asyncTaskToGetTheAddress != null) {
			if(asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
				asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
				asyncTaskToGetTheAddress.execute(url);
			}
		}else{
			asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
			asyncTaskToGetTheAddress.execute(url);
		}
	}
	

	/**
	 * Runs the GET off the main thread in doInBackground and handles the body on the main thread
	 * in onPostExecute, which is where the server post is triggered.
	 */
	public class AsyncTaskToGetTheAddress extends AsyncTask<String, Void, String> {

		private AsyncTaskToGetTheAddress() {}

		@Override
		protected String doInBackground(String... urls) {
			return makeserverConnection(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// dealing with result
			if (result != null) {
				try {
					// makeserverConnection returns an empty string rather than null on failure, so
					// this parse throws JSONException; it is caught and the post below still runs.
					JSONObject obj = new JSONObject(result);
					JSONArray array = obj.getJSONArray("results");
					if (array.length() > 0) {
						// Only the first geocode result's formatted_address is used.
						String formatted_address = array.getJSONObject(0).getString("formatted_address");
						if ((formatted_address != null) && (!formatted_address.isEmpty())) {
							RouteCurrentAddress = formatted_address;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Runs whether or not an address was found, so every completed lookup is followed by a
			// route post; a cancelled task skips onPostExecute and posts nothing.
			postTheRouteToTheServer();
		}
	}


	@Override
	public void OnRouteButtonClick(Context context, LatLng latlng, String meetingid,
                                   DirectionIntractor.OnRouteButtonClickResponse response, String mot, String clientName,
								   boolean isMockLocEnabled, int mot_id) {
		
		// Any stored meeting id means a route is under way: the same meeting ends it, a different
		// one is refused with error code 43 and no request, and no stored id starts a new route.
		if (PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(context) && PreferenceUtils.getMeetingIdFromStartRoutePreference(context) != null) {
			if (PreferenceUtils.getMeetingIdFromStartRoutePreference(context).equals(meetingid)) {
				performEndRouteAsyncTask(context,latlng, meetingid,response,isMockLocEnabled,mot_id);
			}else {
				Toast.makeText(context, context.getString(R.string.justErrorCode)+ " 43", Toast.LENGTH_SHORT).show();
			}
		}else {
			performStartRouteAsyncTask(context,latlng, meetingid,response, mot,clientName,isMockLocEnabled,mot_id);
		}
	}


	  /**
	   * Reads the sticky battery broadcast by registering a null receiver and turns level over
	   * scale into a truncated percentage, e.g. level 87 and scale 100 give 0.87, then 87, then
	   * "87%".
	   */
	  public static String batterylevel(Context context) {
	        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	        float batteryPct = level / (float) scale;
	        int value= (int) (batteryPct * 100);
	        Integer val=value;

	        System.out.println("batteryPct"+value+"%");
	        if(val==0) {
	            return "0%";
	        } else {
	            return val + "%";
	        }
	    }

	private void performEndRouteAsyncTask(Context context,LatLng latlng, String meetingid, DirectionIntractor.OnRouteButtonClickResponse response
										  , boolean isMockLocEnabled, int mot_id) {
		// An already-ended route is answered at once with a success carrying the
		// already_ended_route message, with no lookup or request.
		if (!PreferenceUtils.isStartedRouteEnded(context)) {
			RouteContext = context;
			RouteLatLng = latlng;
			RouteMeetingId = meetingid;
			RouteOnRouteButtonClickResponse = response;
			isStartRoute = false;
			RouteisMockLocEnabled = isMockLocEnabled;
			RouteMOT_Id=mot_id;

			startAsynctaskToGetTheAddress(latlng);
			
		}else {
			response.OnRouteButtonEndRouteSuccess(context.getString(R.string.already_ended_route));
		}
	}

	private void performStartRouteAsyncTask(Context context, LatLng latlng, String meetingid, 
			DirectionIntractor.OnRouteButtonClickResponse response, String mot, String clientName, boolean isMockLocEnabled,int mot_id) {
		
		// Unlike the end path, this also stores the mode-of-transport name and client name, which
		// the start success handler writes into the start-route preference.
		RouteContext = context;
		RouteLatLng = latlng;
		RouteMeetingId = meetingid;
		RouteOnRouteButtonClickResponse = response;
		isStartRoute = true;
		RouteMOT = mot;
		RouteClientName = clientName;
		RouteisMockLocEnabled = isMockLocEnabled;
		RouteMOT_Id=mot_id;
		startAsynctaskToGetTheAddress(latlng);
	}
	
	
	/**
	 * Posts the end point: the tapped position and geocoded address, flagged StartPoint No and
	 * EndPoint Yes, with battery level, latest signal status, meeting id and whether mock location
	 * was on.
	 */
	private void postTheEndRouteToTheServer() {

		offlineDatabase=new OfflineDatabase(RouteContext);
		String isMockLoc = "No";
		if (RouteisMockLocEnabled==true) {
			isMockLoc = "Yes";
		}
		// The round trip through String leaves the value unchanged; it only yields a boxed Double
		// for DecimalFormat.
		Double lon = Double.valueOf(String.valueOf(RouteLatLng.longitude));
		Double lat = Double.valueOf(String.valueOf(RouteLatLng.latitude));



		// "#0.000000" keeps six decimals, e.g. 12.3456789 becomes "12.345679", always with a dot
		// whatever the device's locale.
		CallpostUserCoordinatesToServerInActivityForEnded = ApiUtils.getAPIService("https://api.example/tracker/api/user/PostUserGetCordinates/").postUserCoordinatesToServerInActivityForEnded(
				PreferenceUtils.getUserIdFromThePreference(RouteContext),
				new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lon),
				new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lat),
				batterylevel(RouteContext),
				PreferenceUtils.getlatestSignalStatus(RouteContext), RouteCurrentAddress,
				RouteMeetingId, "No",
				"Yes",isMockLoc);// End
		// Rebuilds the same values by hand as JSON text so an error report can include what was
		// sent.
		Data = "{" + "\"UserId\":\"" + PreferenceUtils.getUserIdFromThePreference(RouteContext)
				+ "\",\"Longitude\":\"" + new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lon)
				+ "\",\"Latitude\":\"" + new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lat)
				+ "\",\"BatteryStrength\":\"" + batterylevel(RouteContext)
				+ "\",\"MobileNetwork\":\"" + PreferenceUtils.getlatestSignalStatus(RouteContext)
				+ "\",\"Location\":\"" + RouteCurrentAddress + "\",\"MeetingID\":\""
				+ RouteMeetingId + "\",\"StartPoint\":\"No"
				+ "\",\"EndPoint\":\"Yes"
				+ "\",\"MockLocation\":\"" + isMockLoc
				+ "\"}";

		CallpostUserCoordinatesToServerInActivityForEnded.enqueue(new Callback<CommRespModel>() {

			@Override
			public void onFailure(Call<CommRespModel> call, Throwable t) {
				// The true flag sets this network failure apart from the server-side failures
				// below, which pass false; a call cancelled by onStopMvpIntractor also ends up
				// here.
				RouteOnRouteButtonClickResponse.OnRouteButtonEndRouteFail(RouteContext.getString(R.string.noInternetMessage)
								+ " 49", RouteContext.getString(R.string.noInternetAlert), true);
				new CommonExceptionHandler(RouteContext, PreferenceUtils.getUserIdFromThePreference(RouteContext)
						, "PostUserGetCordinates/", t.getMessage(), Data).saveExceptionToServer();
			}
			
			@Override
			public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
				if (response.isSuccessful()) {
					// Only a body whose success field is 1 counts as success; any other value
					// shows the server's message and is reported as an exception.
					if (response.body().getSuccess() == 1) {
						// The last submitted address stays the route's start point: the distance
						// request (DistanceTravelled) sends it as its start.
						offlineDatabase=new OfflineDatabase(RouteContext);
						offlineDatabase.deleteAllLastLoc();
						offlineDatabase.insertLastLocValue(RouteCurrentAddress,
								String.valueOf(RouteLatLng.latitude),String.valueOf(RouteLatLng.longitude));
						// The caller hears of success only if the preference update returns true;
						// otherwise no callback fires at all.
						boolean isSuccessfullyCleared= PreferenceUtils.setStartedRouteEnded(RouteContext);
						if (isSuccessfullyCleared) {
							RouteOnRouteButtonClickResponse.OnRouteButtonEndRouteSuccess(response.body().getMsg());
						}
					} else {
						RouteOnRouteButtonClickResponse.OnRouteButtonEndRouteFail(response.body().getMsg(),
								RouteContext.getString(R.string.alert), false);
						new CommonExceptionHandler(RouteContext, PreferenceUtils.getUserIdFromThePreference(RouteContext)
								, "PostUserGetCordinates/", response.body().getMsg(), Data).saveExceptionToServer();
					}
				}else {
					RouteOnRouteButtonClickResponse.OnRouteButtonEndRouteFail(RouteContext.getString(R.string.justErrorCode) + " 48",
							RouteContext.getString(R.string.internalError), false);
					new CommonExceptionHandler(RouteContext, PreferenceUtils.getUserIdFromThePreference(RouteContext)
							, "PostUserGetCordinates/", "Response is unsucessfull", Data).saveExceptionToServer();
				}
			}
		});
	}
	
	private void postTheRouteToTheServer() {
		
		// isStartRoute was set by whichever perform method ran last.
		if (isStartRoute) {
			postTheStartRouteToTheServer();
		} else {
			postTheEndRouteToTheServer();
		}
	}

	
	
	
	/**
	 * Posts the start point, but its coordinates and address come from the last submitted address
	 * in preferences, not from the tapped position; the geocoded RouteCurrentAddress appears only
	 * in Data. It also sends Status Started.
	 */
	private void postTheStartRouteToTheServer() {

		offlineDatabase=new OfflineDatabase(RouteContext);
		String isMockLoc = "No";
		if (RouteisMockLocEnabled==true) {
			isMockLoc = "Yes";
		}
		// The stored strings must parse as numbers, since Double.valueOf throws
		// NumberFormatException otherwise.
		Double lat = Double.valueOf(PreferenceUtils.getThelastSubmitedAddress(RouteContext).getLastSubmitedAddressLat());
		Double lon = Double.valueOf(PreferenceUtils.getThelastSubmitedAddress(RouteContext).getLastSubmitedAddressLng());
		CallpostUserCoordinatesToServerInActivityForStarted = ApiUtils.getAPIService("https://api.example/tracker/api/user/PostUserGetCordinates/").postUserCoordinatesToServerInActivityForStarted(
				PreferenceUtils.getUserIdFromThePreference(RouteContext),
				new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lon),
				new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lat),
				batterylevel(RouteContext),
				PreferenceUtils.getlatestSignalStatus(RouteContext),
				PreferenceUtils.getThelastSubmitedAddress(RouteContext).getLastSubmitedAddress(),
				RouteMeetingId, "Yes",
				"No","Started",isMockLoc);// Start
		Data = "{" + "\"UserId\":\"" + PreferenceUtils.getUserIdFromThePreference(RouteContext)
				+ "\",\"Longitude\":\"" + new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lon)
				+ "\",\"Latitude\":\"" + new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lat)
				+ "\",\"BatteryStrength\":\"" + batterylevel(RouteContext)
				+ "\",\"MobileNetwork\":\"" + PreferenceUtils.getlatestSignalStatus(RouteContext)
				+ "\",\"Location\":\"" + RouteCurrentAddress + "\",\"MeetingID\":\""
				+ RouteMeetingId + "\",\"StartPoint\":\"Yes"
				+ "\",\"EndPoint\":\"No"
				+ "\",\"Status\":\"Started"
				+ "\",\"MockLocation\":\"" + isMockLoc
				+ "\"}";

		
		CallpostUserCoordinatesToServerInActivityForStarted.enqueue(new Callback<CommRespModel>() {

			@Override
			public void onFailure(Call<CommRespModel> call, Throwable t) {
				RouteOnRouteButtonClickResponse.OnRouteButtonStartRouteFail(RouteContext.getString(R.string.noInternetMessage)
                        + " 46"
						, RouteContext.getString(R.string.noInternetAlert), true);
				new CommonExceptionHandler(RouteContext, PreferenceUtils.getUserIdFromThePreference(RouteContext)
						, "PostUserGetCordinates/", t.getMessage(), Data).saveExceptionToServer();
			}
			
			@Override
			public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
				if (response.isSuccessful()) {
					if (response.body().getSuccess() == 1) {
						// Saves meeting id, mode of transport, client name and its id so later
						// taps and getTheButtonText treat the route as started; success is
						// reported only if this save returns true.
						boolean isSuccessfullyAdded = PreferenceUtils.addMeetingIdToTheStaredRoute(RouteContext
								, RouteMeetingId, RouteMOT, RouteClientName, RouteMOT_Id);
						if (isSuccessfullyAdded) {
							RouteOnRouteButtonClickResponse.OnRouteButtonStartRouteSuccess(response.body().getMsg());
						}

					} else {
						RouteOnRouteButtonClickResponse.OnRouteButtonStartRouteFail(response.body().getMsg(),
								RouteContext.getString(R.string.alert), false);
						new CommonExceptionHandler(RouteContext, PreferenceUtils.getUserIdFromThePreference(RouteContext)
								, "PostUserGetCordinates/", response.body().getMsg(), Data).saveExceptionToServer();
					}
				}else {
					// A non-2xx response reports error code 45 with the internal-error title, and
					// the exception report carries a fixed message because there is no usable
					// body.
					RouteOnRouteButtonClickResponse.OnRouteButtonStartRouteFail(RouteContext.getString(R.string.justErrorCode) + " 45",
							RouteContext.getString(R.string.internalError), false);
					new CommonExceptionHandler(RouteContext, PreferenceUtils.getUserIdFromThePreference(RouteContext)
							, "PostUserGetCordinates/", "Response is unsucessfull", Data).saveExceptionToServer();
				}
			}
		});
	}
	


	@Override
	public void getTheButtonText(Context context, DirectionIntractor.ButtonTextLodeLisner lodeLisner) {
		
		// Same test as OnRouteButtonClick, so the label reads End Route while any meeting's route
		// is started, including another meeting's, whose tap is then refused.
		if (PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(context) && PreferenceUtils.getMeetingIdFromStartRoutePreference(context) != null) {
			lodeLisner.OnButtontextLodeSuccess("End Route");
	    }else { 
	    	lodeLisner.OnButtontextLodeSuccess("Start Route");
	    }
	}
	
	/**
	 * Returns the whole body as one string with line breaks dropped, or an empty string when the
	 * status is not 200 or any exception occurs; connect and read each time out after 60 seconds.
	 */
	public String makeserverConnection(String url) {

		String result = "";
		try {
			// The connection is wrapped by Firebase Performance Monitoring so the request is
			// measured.
			HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			urlConnection.setReadTimeout(60 * 1000);
			urlConnection.setConnectTimeout(60 * 1000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setDoOutput(false);

			int responseCode = urlConnection.getResponseCode();
			if (responseCode == 200) { // 200 - success response code
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				reader.close();
			}
			urlConnection.disconnect();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onStopMvpIntractor() {
		// cancel(true) interrupts the background GET, and a cancelled AsyncTask never calls
		// onPostExecute, so no post follows.
		if (asyncTaskToGetTheAddress!= null && asyncTaskToGetTheAddress.getStatus() == AsyncTask.Status.RUNNING) {
			asyncTaskToGetTheAddress.cancel(true);
		}
		
		// A call still in flight is reported through onFailure when cancelled, so the caller still
		// receives a fail callback.
		if (CallpostUserCoordinatesToServerInActivityForStarted != null) {
			CallpostUserCoordinatesToServerInActivityForStarted.cancel();
		}
		
		if (CallpostUserCoordinatesToServerInActivityForEnded != null) {
			CallpostUserCoordinatesToServerInActivityForEnded.cancel();
		}
	}
}
