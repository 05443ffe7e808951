/*
 * Handles two leave requests: downloading the list of leave types and submitting a leave
 * application. Both run as Retrofit calls kept in fields, so reqToMVPOnStop can cancel them. A
 * leave is posted only when PreferenceUtils reports a logged-in user. The application path also
 * keeps a text copy of what it sent in Data. When the server refuses the leave, the reply can't be
 * read, the status is not 2xx, or the call fails while the device is connected, that copy is sent
 * with the error through CommonExceptionHandler. Failures reach the listener with numbered codes
 * 15 to 22.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;
import android.widget.Toast;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.LeaveTypeModel;
import com.jalrera.starcke.mvp.intractor.LeaveApplyInteractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveApplyInteractorImp implements LeaveApplyInteractor {

    /**
     * Pending leave-type request, replaced on each download.
     */
    private Call<LeaveTypeModel> CallpostToGetTheLeaveTypeList=null;
    /**
     * Pending leave application request, replaced on each post.
     */
    private Call<ResponseBody> CallpostReqToApplyForLeave=null;
    /**
     * Text copy of the latest application. It is set before the request is enqueued, and its
     * callbacks read it when they report an error.
     */
    private String Data =null;


    @Override
    public void reqToMVPOnStop() {
        // The two calls are cancelled separately because either one is still null if its request
        // was never made.
        if (CallpostToGetTheLeaveTypeList!=null){
            CallpostToGetTheLeaveTypeList.cancel();
        }
        if (CallpostReqToApplyForLeave!=null){
            CallpostReqToApplyForLeave.cancel();
        }
    }


    //Downlode Leave Types From The Server

    @Override
    public void reqToPostDownlodeLeaveTypesFromIntractor(final Context context, final OnLeaveTypePostLisner lisner) {

        // Directly Posting to get leave types
        APIService mAPIService = ApiUtils.getAPIService("https://accounts.fieldapp.example/app/api/user/PostLeaveTypeList/");
        // The leave-type request takes a single argument, which is sent here as an empty string.
        CallpostToGetTheLeaveTypeList= mAPIService.postToGetTheLeaveTypeList("");
        CallpostToGetTheLeaveTypeList.enqueue(new Callback<LeaveTypeModel>() {
            @Override
            public void onResponse(Call<LeaveTypeModel> call, Response<LeaveTypeModel> response) {
                // The checks run from the outside in. A non-2xx status gives 18 with the
                // server-not-responding title, a null body gives 17, a Success other than 1 passes
                // on the server's Msg, null data gives 16 and an empty list gives 15. Only a
                // non-empty list reaches OnLeaveTypePostSuccess.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getSuccess() == 1) {
                            if (response.body().getData()!=null){
                                if (response.body().getData().size()>0){
                                    lisner.OnLeaveTypePostSuccess((ArrayList) response.body().getData());
                                }else {
                                    lisner.OnLeaveTypePostFail(context.getString(R.string.justErrorCode)+" 15",
                                            context.getString(R.string.internalError),false);
                                }
                            }else {
                                lisner.OnLeaveTypePostFail(context.getString(R.string.justErrorCode)+" 16",
                                        context.getString(R.string.internalError),false);
                            }
                        } else {
                            lisner.OnLeaveTypePostFail(response.body().getMsg(),context.getString(R.string.alert),false);
                        }
                    } else {
                        lisner.OnLeaveTypePostFail(context.getString(R.string.justErrorCode)+" 17",
                                context.getString(R.string.internalError),false);
                    }
                }else {

                    lisner.OnLeaveTypePostFail(context.getString(R.string.justErrorCode)+" 18",
                            context.getString(R.string.ServerNotresponding),false);
                }

            }

            @Override
            public void onFailure(Call<LeaveTypeModel> call, Throwable t) {
                // A network failure ends in code 19 and is the only case here that sets the last
                // argument to true.
                lisner.OnLeaveTypePostFail(context.getString(R.string.noInternetMessage)+" 19",
                        context.getString(R.string.noInternetAlert),true);
            }
        });
    }


    //Posting the leave to the server

    private void postTheLeaveToServer(final Context context, String leaveType, String fromdate, String todate, String strRemarks, final OnLeaveApplyLisner lisner) {

        // The null check has to come first, because isEmpty on null would throw. A null or an
        // empty end date both become the start date, so an application with only a start date is
        // sent with equal from and to dates.
        if (todate==null){
            todate=fromdate;
        }
        if (todate.isEmpty()){
            todate=fromdate;
        }

        APIService mAPIService = ApiUtils.getAPIService("https://accounts.fieldapp.example/app/api/user/PostAddLeaves/");

        // Remarks are escaped before sending. Backslashes are doubled first and quotes get a
        // backslash after that, because the reverse order would also double the backslash just
        // added before each quote. So a"b\c becomes a\"b\\c. The status is always sent as
        // "Requested".
        CallpostReqToApplyForLeave= mAPIService.postReqToApplyForLeave(
                PreferenceUtils.getUserIdFromThePreference(context),
                leaveType,
                fromdate,
                todate,
                strRemarks.replace("\\", "\\\\").replace("\"","\\\""),
                "Requested"

        );
        // Data repeats the same six fields as a JSON-shaped string, with the remarks as typed
        // rather than escaped, for the error reports below.
        Data =String.format("{\"UserId\":\"%s\",\"TypeID\":\"%s\",\"FromDate\":\"%s\",\"ToDate\":\"%s\",\"Remarks\":\"%s\",\"Status\":\"%s\"}",
                PreferenceUtils.getUserIdFromThePreference(context),
                leaveType,
                fromdate,
                todate,
                strRemarks,
                "Requested");

        CallpostReqToApplyForLeave.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {

                    try {
                        JSONObject jsonObjectresponse = new JSONObject(response.body().string());
                        // getInt throws JSONException when Success is missing or not numeric, and
                        // that case lands in the catch with code 20.
                        if (jsonObjectresponse.getInt("Success")==1){

                            lisner.OnLeaveApplySuccess(jsonObjectresponse.getString("Msg"),context.getString(R.string.alert),false);

                        }else {

                            // The user sees the server's Msg for a refusal, and the same Msg is
                            // also reported under the name "PostAddLeaves/" together with Data.
                            lisner.OnLeaveApplyFail(jsonObjectresponse.getString("Msg"), context.getString(R.string.alert), false);

                            new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context),
                                    "PostAddLeaves/",
                                    jsonObjectresponse.getString("Msg"),
                                    Data ).saveExceptionToServer();

                        }

                    } catch (JSONException | IOException e) {
                        lisner.OnLeaveApplyFail(context.getString(R.string.justErrorCode)+" 20", context.getString(R.string.internalError),false);

                        new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context),
                                "PostAddLeaves/",
                                e.getMessage(),
                                Data ).saveExceptionToServer();
                    }
                }else {
                    // A non-2xx status gives code 21, and the report carries a fixed message
                    // instead of anything from the response.
                    lisner.OnLeaveApplyFail(context.getString(R.string.justErrorCode)+" 21",context.getString(R.string.ServerNotresponding),false);

                    new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context),
                            "PostAddLeaves/",
                            "Response is unsuccessfull",
                            Data ).saveExceptionToServer();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                lisner.OnLeaveApplyFail(context.getString(R.string.noInternetMessage)+" 22",context.getString(R.string.noInternetAlert),true);
                // The listener is always told, with code 22. The report to the server is attempted
                // only when NetworkUtils says the device is connected.
                if (NetworkUtils.isConnected(context)) {
                    new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context),
                            "PostAddLeaves/",
                            t.getMessage(),
                            Data).saveExceptionToServer();
                }
            }
        });
    }



    //Post The req for leave from the mvpIntractor

    @Override
    public void reqToPostLeaveApplyFromInteractor(Context context, String leaveType, String fromdate, String todate, String strRemarks, OnLeaveApplyLisner lisner) {

        // When no user is logged in, only a short Toast is shown. No listener method is called, so
        // the caller gets neither a success nor a failure callback.
        if (PreferenceUtils.checkUserisLogedin(context)){

            postTheLeaveToServer(context,leaveType,fromdate,todate,strRemarks,lisner);
        }else {
           Toast.makeText(context,"Session Lost Login back",Toast.LENGTH_SHORT).show();
        }

    }
}
