/*
 * Uploads the check-ins, check-outs and direct visits stored in OfflineDatabase to the server,
 * with one endpoint for each kind. Each of the three request methods reads all rows of its kind
 * and turns every row with a non-empty user id into a JSONObject. It wraps those objects under one
 * list key and posts the body asynchronously through Retrofit. The callback clears the local rows
 * and reports success only when the reply has an HTTP success status and a success flag of 1.
 * Every other outcome goes to the matching fail listener, and server replies and connected
 * failures are also passed to CommonExceptionHandler with the payload kept in Data.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrera.starcke.R;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.dbModels.CheckInModels;
import com.jalrera.starcke.model.dbModels.CheckOutModels;
import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel;
import com.jalrera.starcke.mvp.intractor.SyncActivityInteractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds one Retrofit call for each upload kind and the payload of the latest upload. The callbacks
 * run after the request method has returned, so they read these fields at that later time.
 */
public class SyncActivityInteractorImp implements SyncActivityInteractor {


    /**
     * The latest call of each kind; each request method replaces it.
     */
    private Call<CommRespModel> callpostToPerformCheckIn = null;
    private Call<CommRespModel> callpostToPerformCheckOut = null;
    private Call<CommRespModel> callpostToPerformDirectVisit = null;
     /**
      * Payload of the latest request on this instance. It is briefly the tag "CI", "CO" or "DV"
      * while rows are read, then the full JSON body just before the call is enqueued. Callbacks
      * read it only when the response arrives, so if another upload on the same instance starts
      * first, the error report carries that later body.
      */
     private String Data=null;


    /**
     * Static accessor that the anonymous callbacks call with SyncActivityInteractorImp.this. It
     * reads the field when it is called, not when the request was built.
     */
    public static String getData(SyncActivityInteractorImp syncActivityInteractorImp) {
        return syncActivityInteractorImp.Data;
    }

    /**
     * The database read and the JSON building run on the caller's thread, and only the HTTP
     * exchange and the listener calls happen later. An empty table still sends {"CheckInList":[]},
     * and a success reply then clears with a count of zero.
     */
    @Override
    public void reqToPerformCheckInFromServer(final SyncCheckinReports checkinReports, final Context context) {

        String urlToPerformCheckIn = "https://accounts.example/app/api/user/PostCheckIn/";
        APIService mAPIService = ApiUtils.getAPIService(urlToPerformCheckIn);
        // Final so the callback can use the same database object to clear rows after the reply.
        final OfflineDatabase offlineDatabase= new OfflineDatabase(context);
        Data="CI";
        JSONArray jsonArray = new JSONArray();
        // A local copy that the callback captures; its size at this point is the count later
        // passed to deleteAllCheckIn.
        ArrayList<CheckInModels> checkInModels = new ArrayList<>();
        checkInModels.addAll(offlineDatabase.getUserCheckIn());
        System.out.println("aaaaaaaaaaa----------checkInModels------"+new Gson().toJson(checkInModels));
        for(CheckInModels checkInModel: checkInModels)
        {
            // Rows with a null or empty user id are left out of the batch. A successful sync still
            // removes them through deleteAllCheckIn, which counts every row read here.
            if (checkInModel.getUserId()!=null){
                if (!checkInModel.getUserId().isEmpty()){
                    JSONObject jsonObject=new JSONObject();
                    try {
                        // Latitude and longitude must be numeric text. Otherwise parseDouble
                        // throws NullPointerException or NumberFormatException, which the
                        // JSONException catch below does not handle, so the exception leaves this
                        // method before any request is made.
                        Double latitude = Double.parseDouble(checkInModel.getLatitude());
                        Double longitude = Double.parseDouble(checkInModel.getLongitude());
                        // Uses exactly six decimals and a dot separator whatever the device
                        // locale. For example, 12.3456789 becomes "12.345679", 7.5 becomes
                        // "7.500000" and 0.25 becomes "0.250000". The coordinates go to the server
                        // as strings, not as JSON numbers.
                        jsonObject.put("Latitude", new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(latitude));
                        jsonObject.put("Longitude", new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(longitude));
                        String location=checkInModel.getLocation();
                        // Backslashes are doubled before quotes are escaped, so the backslashes
                        // added in front of quotes are not doubled again: a"b\c becomes a\"b\\c.
                        // In the reverse order it would become a\\"b\\c.
                        String newString = location.replace("\\", "\\\\").replace("\"","\\\"");
                        jsonObject.put("Location", newString);
                        jsonObject.put("CheckInRefNo", checkInModel.getCheckInRefNo());
                        jsonObject.put("UserId", checkInModel.getUserId());
                        jsonObject.put("MockLocation", checkInModel.getMockloocationenabled());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        // A row whose object cannot be built is shown as a short toast and left
                        // out, and the loop goes on with the next row.
                        Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }

        // The body has the shape {"CheckInList":[{...},...]}.
        JSONObject jsonObjectcheckIn=new JSONObject();
        try {
            jsonObjectcheckIn.put("CheckInList",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonFinal = jsonObjectcheckIn.toString();
        System.out.println("ooooooooooo------Checkin details to server-------"+jsonFinal);
        // Encodes the JSON text as UTF-8 for the request body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonFinal );
        // Error reports in the callback attach this exact body through getData.
        Data=jsonFinal;
        callpostToPerformCheckIn = mAPIService.postToPerformCheckIn(requestBody);
        // enqueue returns at once, and the callback runs after this method has returned.
        callpostToPerformCheckIn.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {

                // isSuccessful only means an HTTP status from 200 to 299; the success flag in the
                // body is a separate check.
                if(response.isSuccessful()) {
                    System.out.println("-------aaaaaaaaaavvvv-----CommRespModel----checkInModels-----"+ new Gson().toJson(response.body()));
                    // Only a flag of exactly 1 counts as success. Any other value leaves the local
                    // rows in place and reports the server's own message.
                    if (response.body().getSuccess()==1) {

                        // Clears every check-in read above, not only the rows put into this batch;
                        // rows stored since stay.
                        offlineDatabase.deleteAllCheckIn(checkInModels.size());

                        // The listener gets the server message only after the local rows are
                        // cleared.
                        checkinReports.OnCheckInSuccesListner(response.body().getMsg());
                    } else {
                        // The third argument false marks a reply that came from the server;
                        // onFailure passes true instead. The report names the endpoint, the server
                        // message and the payload returned by getData.
                        checkinReports.OnCheckInFailListner(response.body().getMsg(),context.getString(R.string.alert),false);
                        CommonExceptionHandler commonExceptionHandler = new CommonExceptionHandler(context,
                                PreferenceUtils.getUserIdFromThePreference(context),"PostCheckIn/", response.body().getMsg(),getData(SyncActivityInteractorImp.this));
                        commonExceptionHandler.saveExceptionToServer();

                    }
                }
                else {
                    // For a status outside 200 to 299 there is no parsed body, so the listener
                    // gets a fixed error text with code 11 instead of a server message.
                    checkinReports.OnCheckInFailListner(context.getString(R.string.justErrorCode)+" "+"11", context.getString(R.string.alert),false);
                    CommonExceptionHandler commonExceptionHandler = new CommonExceptionHandler(context,
                            PreferenceUtils.getUserIdFromThePreference(context), "PostCheckIn/","Response is unsuccessfull",getData(SyncActivityInteractorImp.this));
                    commonExceptionHandler.saveExceptionToServer();

                }
            }
            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // Transport failures, such as no connection or a timeout, always reach the
                // listener with true as the third argument. The report to CommonExceptionHandler
                // is made only when NetworkUtils reports a connection.
                checkinReports.OnCheckInFailListner(context.getString(R.string.noInternetMessage)+" "+"10", context.getString(R.string.alert),true);
                if (NetworkUtils.isConnected(context)){
                    CommonExceptionHandler commonExceptionHandler = new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostCheckIn/",t.getMessage(),getData(SyncActivityInteractorImp.this));
                    commonExceptionHandler.saveExceptionToServer();
                }
            }
        });
    }


    /**
     * Follows the same flow as the check-in upload under the key CheckOutList, using codes 20 and
     * 13 where the check-in upload uses 11 and 10. An empty table still posts an empty list.
     */
    @Override
    public void reqToPerformCheckOutFromServer(final SyncCheckOutReports syncCheckOutReports,final Context context) {
        String urlToPerformCheckOut= "https://accounts.example/app/api/user/PostCheckOut/";
        APIService mAPIService = ApiUtils.getAPIService(urlToPerformCheckOut);
         Data="CO";
        JSONArray jsonArray= new JSONArray();
        final OfflineDatabase offlineDatabase= new OfflineDatabase(context);

        ArrayList<CheckOutModels> checkOutModels=new ArrayList<>();
        // Rows are read once; the size of this list is the count that deleteAllCheckOut receives
        // after a success reply.
        checkOutModels.addAll(offlineDatabase.getUserCheckOut());

            // Rows are filtered exactly as in the check-in upload: a null or empty user id skips
            // the row.
            for (CheckOutModels checkOutModel:checkOutModels){
                if (checkOutModel.getUserId()!=null){
                    if (!checkOutModel.getUserId().isEmpty()){
                        JSONObject jsonObject=new JSONObject();
                        try {

                            // Same precondition as for check-in coordinates: both values must be
                            // numeric text, and the same six-decimal US formatting follows.
                            Double latitude = Double.parseDouble(checkOutModel.getLatitude());
                            Double longitude = Double.parseDouble(checkOutModel.getLongitude());
                            jsonObject.put("Latitude",new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(latitude));
                            jsonObject.put("Longitude", new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(longitude));

                            String location=checkOutModel.getLocation();
                            // Same escaping order as in the check-in upload, so backslashes added
                            // before quotes are not doubled.
                            String newString = location.replace("\\", "\\\\").replace("\"","\\\"");
                            jsonObject.put("Location", newString);

                            // FromDateRefNo repeats the check-out reference number, and the
                            // CheckInRefNo field carries the row's attendance id.
                            jsonObject.put("CheckOutRefNo", checkOutModel.getCheckOutRefNo());
                            jsonObject.put("FromDateRefNo",  checkOutModel.getCheckOutRefNo());
                            jsonObject.put("CheckInRefNo", checkOutModel.getAttendanceID());
                            jsonObject.put("UserId", checkOutModel.getUserId());
                            jsonObject.put("MockLocation", checkOutModel.getMockloocationenabled());

                            jsonArray.put(jsonObject);

                        } catch (JSONException e) {
                            // A row that fails to serialise is shown as a toast and left out of
                            // the batch.
                            Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

        // The body has the shape {"CheckOutList":[...]}.
        JSONObject jsonObjectCheckOut=new JSONObject();
        try {
            jsonObjectCheckOut.put("CheckOutList",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonFinal = jsonObjectCheckOut.toString();

        System.out.println("oooooooooooooo------CheckOut details to server-------"+jsonFinal);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonFinal );
        Data=jsonFinal;
        callpostToPerformCheckOut = mAPIService.postToPerformCheckOut(requestBody);
        callpostToPerformCheckOut.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                if(response.isSuccessful()) {
                    System.out.println("-------gggggggggggg-----CommRespModel----CheckOutList-----"+ new Gson().toJson(response.body()));
                    // Any flag other than 1 leaves the check-out rows in place and passes the
                    // server message to the fail listener.
                    if (response.body().getSuccess()==1) {
                        // Removes every check-out read above, including rows skipped there.
                        offlineDatabase.deleteAllCheckOut(checkOutModels.size());
                        syncCheckOutReports.OnCheckOutSuccesListner(response.body().getMsg());
                    } else {
                        syncCheckOutReports.OnCheckOutFailListner(response.body().getMsg(),context.getString(R.string.alert),false);

                        CommonExceptionHandler commonExceptionHandler = new CommonExceptionHandler(context,
                                PreferenceUtils.getUserIdFromThePreference(context), "PostCheckOut/", response.body().getMsg(),getData(SyncActivityInteractorImp.this));
                        commonExceptionHandler.saveExceptionToServer();

                    }
                }
                else {
                    // Non-success HTTP status: fixed error text with code 20 and false, and no
                    // server message is available.
                    syncCheckOutReports.OnCheckOutFailListner(context.getString(R.string.justErrorCode)+" "+" 20", context.getString(R.string.alert),false);
                    CommonExceptionHandler commonExceptionHandler = new CommonExceptionHandler(context,
                            PreferenceUtils.getUserIdFromThePreference(context), "PostCheckOut/","Response is unsuccessfull", getData(SyncActivityInteractorImp.this));
                    commonExceptionHandler.saveExceptionToServer();

                }
            }
            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // Transport failure: code 13 and true always go to the listener, and the report is
                // made only while connected.
                syncCheckOutReports.OnCheckOutFailListner(context.getString(R.string.noInternetMessage)+" "+" 13", context.getString(R.string.alert),true);
                if (NetworkUtils.isConnected(context)){
                    CommonExceptionHandler commonExceptionHandler = new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostCheckOut/",t.getMessage(),getData(SyncActivityInteractorImp.this));
                    commonExceptionHandler.saveExceptionToServer();
                }
            }
        });
    }

    /**
     * Unlike the other two uploads, most nullable text fields here are sent as empty strings
     * rather than causing an exception, and Remarks is built from two remark texts. It uses codes
     * 21 and 14 for the non-success and transport cases.
     */
    @Override
    public void reqToPerformDirectVisitFromServer(final SyncDirectVisitReport syncDirectVisitReport, final Context context) {

        String urlToPerformDirectVisit= "https://accounts.example/app/api/user/PostDirectVisit/";
        APIService mAPIService = ApiUtils.getAPIService(urlToPerformDirectVisit);
        final OfflineDatabase offlineDatabase= new OfflineDatabase(context);
        Data="DV";
        JSONArray jsonArray=new JSONArray();
        ArrayList<OfflineDirectVisitModel> offlineDirectVisitModels= new ArrayList<>();
        // Rows are read once here, and this list's size is used for deleteAllVisits after a
        // success reply.
        offlineDirectVisitModels.addAll(offlineDatabase.getUserDirectVisit());
        for(OfflineDirectVisitModel offlineDirectVisitModel:offlineDirectVisitModels){
            if (offlineDirectVisitModel.getUserId()!=null){
                if (!offlineDirectVisitModel.getUserId().isEmpty()){

                    JSONObject jsonObject=new JSONObject();
                    try {
                        // JSONObject.put with a null value removes the key, so fields without a
                        // null check here, such as ClientID, Phone or Attachment, are simply
                        // absent from the object when the model returns null.
                        jsonObject.put("ClientID",offlineDirectVisitModel.getClientId());
                        jsonObject.put("MockLocation", offlineDirectVisitModel.getIsMockLocation());
                        // Only latitude is null-checked; when it is present, longitude must be
                        // numeric text too. valueOf parses like parseDouble and boxes the result.
                        if (offlineDirectVisitModel.getLatitude()!=null){
                            Double latitude = Double.valueOf(offlineDirectVisitModel.getLatitude());
                            Double longitude = Double.valueOf(offlineDirectVisitModel.getLongitude());
                            jsonObject.put("Latitude",new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(latitude));
                            jsonObject.put("Longitude", new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(longitude));
                        }
                        else {
                            // Missing coordinates are sent as empty strings, so both keys are
                            // still present in the object.
                            jsonObject.put("Latitude", "");
                            jsonObject.put("Longitude", "");
                        }
                        // A present location is escaped in the same backslash-then-quote order as
                        // the other uploads; a null one is sent as an empty string.
                        if (offlineDirectVisitModel.getLocation()!=null){
                            String location=offlineDirectVisitModel.getLocation();
                            String newString = location.replace("\\", "\\\\").replace("\"","\\\"");
                            jsonObject.put("Location", newString);
                        }
                        else {
                            jsonObject.put("Location", "");
                        }

                        jsonObject.put("UserId", offlineDirectVisitModel.getUserId());

                        jsonObject.put("MeetingDateRefNo", offlineDirectVisitModel.getMeetingDateRefNo());
                        jsonObject.put("OnTime", offlineDirectVisitModel.getOnTime());
                        jsonObject.put("InTime", offlineDirectVisitModel.getInTime());
                        jsonObject.put("OutTime", offlineDirectVisitModel.getOutTime());
                        jsonObject.put("Status", offlineDirectVisitModel.getStatus());
                        jsonObject.put("PurposeID", offlineDirectVisitModel.getPurposeID());
                        jsonObject.put("FullName", offlineDirectVisitModel.getFullName());


                        if (offlineDirectVisitModel.getClientLocation()!=null){
                            String location=offlineDirectVisitModel.getClientLocation();
                            String newString = location.replace("\\", "\\\\").replace("\"","\\\"");
                            jsonObject.put("ClientLocation", newString);
                        }
                        else {
                            jsonObject.put("ClientLocation", "");
                        }

                        // Client and end coordinates follow the same rule: six-decimal text when
                        // the first value of the pair is present, and two empty strings when it is
                        // null.
                        if (offlineDirectVisitModel.getClientLat()!=null){
                            Double clientLat = Double.valueOf(offlineDirectVisitModel.getClientLat());
                            Double clientLng = Double.valueOf(offlineDirectVisitModel.getClientLng());
                            jsonObject.put("ClientLat",new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(clientLat));
                            jsonObject.put("ClientLng", new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(clientLng));
                        }
                        else {
                            jsonObject.put("ClientLat", "");
                            jsonObject.put("ClientLng", "");
                        }

                        jsonObject.put("Phone", offlineDirectVisitModel.getPhone());


                        jsonObject.put("Attachment", offlineDirectVisitModel.getAttachment());
                        jsonObject.put("ModeOfTravel", offlineDirectVisitModel.getModeOfTravel());
                        jsonObject.put("MotID", offlineDirectVisitModel.getMotID());

                        // Compares text exactly, so only the lowercase "true" adds the mock note.
                        // getIsMockLocation and getRemarks must not return null here.
                        if (offlineDirectVisitModel.getIsMockLocation().equals("true")){

                            // Only the user remark is escaped. With the remark "met" and the
                            // second remark text "ok", the value becomes "met, Tracker Remarks: ok
                            // & Mock location was enabled while submitting this meeting.".
                            jsonObject.put("Remarks", offlineDirectVisitModel.getRemarks().replace("\\", "\\\\").replace("\"","\\\"")+ ", Tracker Remarks: " + offlineDirectVisitModel.getTravelizeRemarks() + " & Mock location was enabled while submitting this meeting.");

                        }else{

                            // The same text without the mock note: "met, Tracker Remarks: ok.".
                            jsonObject.put("Remarks",offlineDirectVisitModel.getRemarks().replace("\\", "\\\\").replace("\"","\\\"")+ ", Tracker Remarks: " + offlineDirectVisitModel.getTravelizeRemarks() + ".");

                        }


                        jsonObject.put("FollowupDateRefNo", offlineDirectVisitModel.getFollowupDateRefNo());
                        jsonObject.put("FollowUpTime", offlineDirectVisitModel.getFollowUpTime());


                        if (offlineDirectVisitModel.getEndLatitude()!=null){
                            Double endlatitude = Double.valueOf(offlineDirectVisitModel.getEndLatitude());
                            Double endLongitude = Double.valueOf(offlineDirectVisitModel.getEndLongitude());
                            jsonObject.put("EndLatitude",new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(endlatitude));
                            jsonObject.put("EndLongitude", new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(endLongitude));

                        }
                        else {
                            jsonObject.put("EndLatitude", "");
                            jsonObject.put("EndLongitude", "");
                        }

                        if (offlineDirectVisitModel.getEndLocation()!=null){
                            String location=offlineDirectVisitModel.getEndLocation();
                            String newString = location.replace("\\", "\\\\").replace("\"","\\\"");
                            jsonObject.put("EndLocation", newString);
                        }
                        else {
                            jsonObject.put("EndLocation", "");
                        }
                        jsonArray.put(jsonObject);

                    } catch (JSONException e) {
                        // a visit that cannot be serialised is left out of the upload
                    }
                }
            }

        }

        // The body has the shape {"DirectVisitList":[...]}.
        JSONObject jsonObjectDirectVisit=new JSONObject();
        try {
            jsonObjectDirectVisit.put("DirectVisitList",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonFinal = jsonObjectDirectVisit.toString();

        System.out.println("lllllllll------directVisit details to server-------"+jsonFinal);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonFinal );
        Data=jsonFinal;
        callpostToPerformDirectVisit = mAPIService.postToPerformDirectVisit(requestBody);
        callpostToPerformDirectVisit.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                if(response.isSuccessful()) {
                    System.out.println("-------hhhhhhhhhh-----DirectVisitList----directVisitList-----"+ new Gson().toJson(response.body()));
                    if (response.body().getSuccess()==1){
                        // Clears every visit read above, not only the rows sent.
                        offlineDatabase.deleteAllVisits(offlineDirectVisitModels.size());
                        syncDirectVisitReport.OnDirectVisitSuccessListner(response.body().getMsg());
                    }
                    else{
                        // Any flag other than 1 keeps the visits stored and reports the server
                        // message with false.
                        syncDirectVisitReport.OnDirectVisitFailListerner(response.body().getMsg(),context.getString(R.string.alert),false);
                        CommonExceptionHandler commonExceptionHandler = new CommonExceptionHandler(context,
                                PreferenceUtils.getUserIdFromThePreference(context), "PostDirectVisit/", response.body().getMsg(),getData(SyncActivityInteractorImp.this));
                        commonExceptionHandler.saveExceptionToServer();

                    }
                }
                else {
                    // Non-success HTTP status: fixed error text with code 21, since no body was
                    // parsed.
                    syncDirectVisitReport.OnDirectVisitFailListerner(context.getString(R.string.justErrorCode)+" "+" 21", context.getString(R.string.alert),false);

                    CommonExceptionHandler commonExceptionHandler = new CommonExceptionHandler(context,
                            PreferenceUtils.getUserIdFromThePreference(context), "PostDirectVisit/","Response is unsuccessfull",getData(SyncActivityInteractorImp.this));
                    commonExceptionHandler.saveExceptionToServer();
                }
                }
            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // Transport failure: code 14 and true always go to the listener, and the report is
                // made only while connected.
                syncDirectVisitReport.OnDirectVisitFailListerner(context.getString(R.string.noInternetMessage)+" "+" 14", context.getString(R.string.alert),true);
                if (NetworkUtils.isConnected(context)){
                    CommonExceptionHandler commonExceptionHandler = new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostDirectVisit/", t.getMessage(),getData(SyncActivityInteractorImp.this));
                    commonExceptionHandler.saveExceptionToServer();
                }            }
                });




    }
}
