/*
 * Submits a user's issue/leave request to the server and reports the outcome to the caller's
 * listener. The public entry point checks the login state, then postTheIssueToServer builds a
 * Retrofit call and enqueues it. The callback turns the HTTP result and the JSON "Success" field
 * into either a success or a fail callback. Each fail case also sends the request payload in Data
 * to CommonExceptionHandler. The call fields are kept so that reqToMVPOnStop can cancel pending
 * requests when the view stops.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;
import android.widget.Toast;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.LeaveTypeModel;
import com.jalrera.starcke.mvp.intractor.ComplaintTicketIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComplaintTicketInteractorImp implements ComplaintTicketIntractor {

    private Call<LeaveTypeModel> CallpostToGetTheIssueTypeList = null;
    private Call<ResponseBody> CallpostReqToSubmitComplaintTicket = null;
    // request payload as JSON, passed along with exception reports
    private String Data=null;

    @Override
    public void reqToPostDownlodeIssueTypesFromIntractor(Context appContext, OnIssueTypePostLisner onIssueTypePostLisner) {

    }

    @Override
    public void reqToPostIssueApplyFromInteractor(final Context appContext, String issueTypeID, String selectedDate, String dueDate, String issueRemarks, OnIssueApplyLisner applyLisner) {
        // If the user is not logged in, only a toast is shown, and applyLisner is never called.
        if (PreferenceUtils.checkUserisLogedin(appContext)) {
            postTheIssueToServer(appContext, issueTypeID, selectedDate, dueDate, issueRemarks, applyLisner);
        } else {
            Toast.makeText(appContext, "Session Lost Login back", Toast.LENGTH_SHORT).show();
        }
    }

    private void postTheIssueToServer(final Context appContext, final String issueTypeId, final String selectedDate, String dueDate, final String issueRemarks, final OnIssueApplyLisner applyLisner) {
        // The null check must come first, because calling isEmpty on null would throw. A null or
        // empty due date becomes the start date, so a request with selectedDate set and no due
        // date covers that single day.
        if (dueDate==null){
            dueDate=selectedDate;
        }
        if (dueDate.isEmpty()){
            dueDate=selectedDate;
        }
        APIService userService = ApiUtils.getAPIService("https://api.service-host.example/app/api/user/PostAddLeaves/");
        // The status is always sent as "Requested". The same user id, dates and remarks are then
        // copied into Data.
        CallpostReqToSubmitComplaintTicket = userService.postReqToApplyForLeave(PreferenceUtils.getUserIdFromThePreference(appContext), issueTypeId, selectedDate, dueDate, issueRemarks, "Requested");

        // Values go into the JSON text unchanged, so Data records exactly what was passed to the
        // request.
        Data =String.format("{\"UserId\":\"%s\",\"TypeID\":\"%s\",\"FromDate\":\"%s\",\"ToDate\":\"%s\",\"Remarks\":\"%s\",\"Status\":\"%s\"}",
                PreferenceUtils.getUserIdFromThePreference(appContext),issueTypeId,selectedDate,dueDate,issueRemarks,"Requested");

        CallpostReqToSubmitComplaintTicket.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx response, or one with no body, fails with code 21 and is reported to
                // the server.
                if (!response.isSuccessful() || response.body() == null) {
                    applyLisner.OnIssueApplyFail(appContext.getString(R.string.justErrorCode) + " 21", appContext.getString(R.string.ServerNotresponding), false);
                    new CommonExceptionHandler(appContext, PreferenceUtils.getUserIdFromThePreference(appContext), "PostAddLeaves/", "Response is unsuccessfull", Data).saveExceptionToServer();
                    return;
                }
                try {
                    JSONObject jsonobj = new JSONObject(response.body().string());
                    // getInt throws JSONException when "Success" is missing or not numeric, which
                    // leads to the error-code-20 path below.
                    int Success = jsonobj.getInt("Success");
                    // Only the value 1 counts as success. Any other value, for example 0, passes
                    // the server's "Msg" to the fail callback.
                    if (Success == 1) {
                        applyLisner.OnIssueApplySuccess(jsonobj.getString("Msg"), appContext.getString(R.string.alert), false);
                    } else {
                        applyLisner.OnIssueApplyFail(jsonobj.getString("Msg"), appContext.getString(R.string.alert), false);
                        new CommonExceptionHandler(appContext, PreferenceUtils.getUserIdFromThePreference(appContext), "PostAddLeaves/", jsonobj.getString("Msg"), Data).saveExceptionToServer();
                    }
                } catch (JSONException e) {
                    // Parse failures and body-read failures give the same user-facing code, 20,
                    // but the exception message sent to the server tells them apart.
                    applyLisner.OnIssueApplyFail(appContext.getString(R.string.justErrorCode) + " 20", appContext.getString(R.string.internalError), false);
                    new CommonExceptionHandler(appContext, PreferenceUtils.getUserIdFromThePreference(appContext), "PostAddLeaves/", e.getMessage(), Data).saveExceptionToServer();
                } catch (IOException e) {
                    applyLisner.OnIssueApplyFail(appContext.getString(R.string.justErrorCode) + " 20", appContext.getString(R.string.internalError), false);
                    new CommonExceptionHandler(appContext, PreferenceUtils.getUserIdFromThePreference(appContext), "PostAddLeaves/", e.getMessage(), Data).saveExceptionToServer();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                // This is the only fail callback that passes true as the last argument, and it
                // uses code 22 to mark a network-level failure.
                applyLisner.OnIssueApplyFail(appContext.getString(R.string.noInternetMessage) + " 22", appContext.getString(R.string.noInternetAlert), true);
                // The report is sent only when a connection exists, because with no network the
                // report itself could not reach the server.
                if (NetworkUtils.isConnected(appContext)){
                    new CommonExceptionHandler(appContext, PreferenceUtils.getUserIdFromThePreference(appContext), "PostAddLeaves/", t.getMessage(), Data).saveExceptionToServer();
                }
            }
        });
    }

    /**
     * method will destroy all the retrofit operation initiated earlier during an on stop event
     *
     */
    @Override
    public void reqToMVPOnStop() {
        // Retrofit delivers a cancelled enqueued call to onFailure, which ignores it, so a cancel
        // here does not reach the listener.
        if (CallpostToGetTheIssueTypeList!=null){
            CallpostToGetTheIssueTypeList.cancel();
        }
        // Cancelling the submit call stops a pending callback from reaching a listener whose view
        // has already stopped.
        if (CallpostReqToSubmitComplaintTicket!=null){
            CallpostReqToSubmitComplaintTicket.cancel();
        }
    }
}
