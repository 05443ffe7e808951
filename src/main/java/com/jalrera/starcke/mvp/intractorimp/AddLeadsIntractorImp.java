/*
 * Talks to the lead endpoints through Retrofit: it downloads the lead statuses, adds a lead, and
 * updates a lead's status. For add and update, it builds a JSON body with org.json, wrapping one
 * record in a one-element array under LeadList or LeadHistoryList, stores that text in Data, and
 * then enqueues the call. Each callback sends the outcome to the listener: success when the body's
 * success value is 1, failure otherwise. A failure carries a message, an alert title and an
 * isToast flag, and an add or update failure is also reported through CommonExceptionHandler with
 * the endpoint name and the stored request text. OnStopMvp cancels whichever calls have been made.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.starcke.R;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.StatusModel;
import com.jalrera.starcke.mvp.intractor.AddLeadsIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class AddLeadsIntractorImp implements AddLeadsIntractor {

    /**
     * Kept so that OnStopMvp can cancel it. Each new request replaces the reference, so only the
     * latest call of each kind can be cancelled.
     */
    private Call<StatusModel> statusModelCall = null;
    private Call<CommRespModel> addLeadsCall = null;
    private Call<CommRespModel> updateLeadsCall = null;
    /**
     * JSON text of the latest add or update body. The callbacks read it through getData when they
     * report an error. Add and update both write to it, so a callback gets the text of whichever
     * request built its body last.
     */
    private String Data = null;

    @Override
    public void OnStopMvp() {

        // Each field stays null until a request of that kind has been made, so the checks skip
        // requests that never ran.
        if(statusModelCall!=null){
            statusModelCall.cancel();
        }
        if(addLeadsCall!=null){
            addLeadsCall.cancel();
        }
        if(updateLeadsCall!=null){
            updateLeadsCall.cancel();
        }
    }

    @Override
    public void ReqToGetTheStatusFromTheServer(final Context context,  final OnStatusDownloadLisner listener) {

        APIService apiService = ApiUtils.getAPIService("https://api.example/app/api/user/PostLeadStatus/");
        // The status request posts an empty string, not any user data.
        statusModelCall = apiService.postToGetTheStatus("");
        statusModelCall.enqueue(new Callback<StatusModel>() {
            @Override
            public void onResponse(Call<StatusModel> call, Response<StatusModel> response) {
                if(response.isSuccessful() && response.body() != null){
                    // success is compared as an int here, while the attendance response compares
                    // the string "1".
                    if(response.body().getSuccess() == 1){
                        listener.OnStatusDownloadSuccess((ArrayList) response.body().getStatusList());
                    }else{
                        // When the server says no, a fixed message is shown as a dialog, and any
                        // message in the body is not used.
                        listener.OnStatusDownloadFail("No Status data to download", context.getString(R.string.alert), false);
                    }
                }else{
                    // Non-2xx HTTP response, or one with no body. It shows a dialog, not a toast.
                    listener.OnStatusDownloadFail(context.getString(R.string.internalError) + " 107", context.getString(R.string.alert), false);
                }
            }

            @Override
            public void onFailure(Call<StatusModel> call, Throwable t) {
                // Retrofit also calls onFailure after cancel(), so OnStopMvp leads here too and
                // shows the no-internet toast.
                listener.OnStatusDownloadFail(context.getString(R.string.noInternetMessage) + " 106", context.getString(R.string.noInternetAlert), true);
            }
        });

    }

    @Override
    public void reqToAddLeads(final Context context,String StatusId,String LeadName,String LeadMobile,
                                 String LeadAddress, LatLng LeadAddress_LatLang, String leadComm,
                                 String productList,final OnLeadAddLisner listener) {


        APIService apiService = ApiUtils.getAPIService("https://api.example/app/api/user/PostAddLeadDetails/");
        JSONObject jsonObject = new JSONObject();
        JSONArray jArray = new JSONArray();

        JSONObject jsonData = new JSONObject();

        RequestBody body = null;

        try {
            // UserID and LeadAddedBy both take the stored user id, while LeadUpdatedBy takes the
            // stored user name.
            jsonData.put("UserID", PreferenceUtils.getUserIdFromThePreference(context));
            jsonData.put("StatusID", StatusId);
            jsonData.put("LeadName", LeadName);
            jsonData.put("LeadMobile", LeadMobile);
            jsonData.put("LeadAddress", LeadAddress);
            jsonData.put("GPSLocation", "Yes");
            // The coordinates become strings by concatenation. For example, a longitude of 77.5 is
            // sent as "77.5".
            jsonData.put("LeadLongitude",""+LeadAddress_LatLang.longitude);
            jsonData.put("LeadLatitude",""+LeadAddress_LatLang.latitude);
            jsonData.put("LeadAddedBy", PreferenceUtils.getUserIdFromThePreference(context));
            // LeadRefNo is the current system timestamp, turned into text.
            jsonData.put("LeadRefNo", ""+ CommonFunc.getCurrentSystemTimeStamp());
            jsonData.put("LeadUpdatedBy", PreferenceUtils.getUserNameFromThePreference(context));
            // productList must be JSON array text. Anything else makes the JSONArray constructor
            // throw JSONException, which skips the rest of this block.
            jsonData.put("ProductList", new JSONArray(productList));

            // The result is {"LeadList":[{...}]}, a single lead wrapped in an array.
            jArray.put(jsonData);
            jsonObject.put("LeadList", jArray);

            // Unescapes the slashes in the JSON text. For example, org.json writes "a/b" as
            // "a\/b", and this turns it back into "a/b". Other escapes, such as those of quotes,
            // backslashes and line breaks inside values, stay.
            String Data =  jsonObject.toString().replace("\\/", "/");

            System.out.println("xxxxxxxxxxxx-------------jsonObject----------------" + Data);

            // Passing a ready RequestBody sends this exact text, with no Retrofit converter
            // applied to it.
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Data);

            // Stored after the body is built, so the error reports below can include the exact
            // text that was sent.
            this.Data = Data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        addLeadsCall = apiService.postToAddLeadsToServer(body);

        addLeadsCall.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                if(response.isSuccessful() && response.body() != null){
                    if(response.body().getSuccess()==1){
                        listener.OnLeadAddSuccess(response.body().getMsg());
                    }else{
                        // A reply whose success value isn't 1 passes the server's msg to the
                        // listener as a dialog and also reports it with the request text.
                        listener.OnLeadAddFail(response.body().getMsg(), context.getString(R.string.alert), false);
                        // getData is read when the reply arrives, not when the request was built.
                        new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostAddLeadDetails/", response.body().getMsg(), getData(AddLeadsIntractorImp.this)).saveExceptionToServer();;
                    }
                }else{
                    // A non-2xx reply or an empty body shows the internal-error text with a
                    // numeric code as a dialog and reports a fixed text.
                    listener.OnLeadAddFail(context.getString(R.string.internalError) + " 109", context.getString(R.string.alert), false);
                    new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostAddLeadDetails/", "Response is unsuccesfull", getData(AddLeadsIntractorImp.this)).saveExceptionToServer();;
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                listener.OnLeadAddFail(context.getString(R.string.noInternetMessage) + " 108", context.getString(R.string.noInternetAlert), true);

                // The throwable is reported only when the device shows a connection, so failures
                // while offline reach the listener but are not reported.
                if(NetworkUtils.isConnected(context)) {
                    new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostAddLeadDetails/", t.getMessage(), getData(AddLeadsIntractorImp.this)).saveExceptionToServer();
                }
            }
        });

    }


    /**
     * Works like reqToAddLeads, but wraps the record under LeadHistoryList and posts to
     * PostUpdateLeadStatus/.
     */
    @Override
    public void reqToUpdateLeads(final Context context,String LeadID, String LeadStatus,
                                 String FollowDate, String Attachment,String Remark,final OnLeadupdateLisner listener) {


        APIService apiService = ApiUtils.getAPIService("https://api.example/app/api/user/PostUpdateLeadStatus/");
        JSONObject jsonObject = new JSONObject();
        JSONArray jArray = new JSONArray();

        JSONObject jsonData = new JSONObject();

        RequestBody body = null;

        try {
            jsonData.put("LeadID",LeadID);
            jsonData.put("LeadStatusID", LeadStatus );

            // A null FollowDate means the body has no FollowUpDate key at all.
            if(FollowDate!=null) {
                jsonData.put("FollowUpDate", FollowDate);
            }
            // LeadHistoryByID is the stored user id, not a value from the caller.
            jsonData.put("LeadHistoryByID", PreferenceUtils.getUserIdFromThePreference(context));
            jsonData.put("Attachment", Attachment);
            jsonData.put("Remarks", Remark);

            jArray.put(jsonData);
            jsonObject.put("LeadHistoryList", jArray);

            // Unescapes slashes the same way as reqToAddLeads, so text such as "a\/b" goes back to
            // "a/b".
            String Data =  jsonObject.toString().replace("\\/", "/");

            System.out.println("xxxxxxxxxxxx-------------jsonObject----------------" + Data);

            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Data);

            this.Data = Data;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateLeadsCall = apiService.postToUpdateLeads(body);

        updateLeadsCall.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                if(response.isSuccessful() && response.body() != null){
                    if(response.body().getSuccess()==1){
                        listener.OnLeadUpdateSuccess(response.body().getMsg());
                    }else{
                        // A reply whose success value isn't 1 passes the server's msg to the
                        // listener and reports it under PostUpdateLeadStatus/ with the stored
                        // request text.
                        listener.OnLeadupdateFail(response.body().getMsg(), context.getString(R.string.alert), false);
                        new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostUpdateLeadStatus/", response.body().getMsg(), getData(AddLeadsIntractorImp.this)).saveExceptionToServer();;
                    }
                }else{
                    listener.OnLeadupdateFail(context.getString(R.string.internalError) + " 113", context.getString(R.string.alert), false);
                    new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostUpdateLeadStatus/", "Response is unsuccessfull", getData(AddLeadsIntractorImp.this)).saveExceptionToServer();;
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // Reached on network errors and after cancel(). The no-internet text is shown as a
                // toast.
                listener.OnLeadupdateFail(context.getString(R.string.noInternetMessage) + " 112", context.getString(R.string.noInternetAlert), true);

                if(NetworkUtils.isConnected(context)) {
                    new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostUpdateLeadStatus/", t.getMessage(), getData(AddLeadsIntractorImp.this)).saveExceptionToServer();
                }
            }
        });

    }

    /**
     * Static accessor that the anonymous callbacks call with AddLeadsIntractorImp.this. It returns
     * the field's value when called, not the value from when the request started.
     */
    public static String getData(AddLeadsIntractorImp obj)
    {
        return obj.Data;
    }
}
