/*
 * Loads the signed-in user's leave list and sends leave-cancel requests with Retrofit, reporting
 * each outcome to a listener. The list download runs only after a login check; without a login it
 * fails at once with a session-lost message. Both pending calls are kept in fields so that
 * mvpOnStop can cancel whichever have been started. The cancel path also stores its payload in
 * Data, so each of its failure branches can send that payload to CommonExceptionHandler. Each
 * failure callback gets a message, a title and a flag that is true only in onFailure, where the
 * request itself did not complete.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.LeaveModel;
import com.jalrera.starcke.mvp.intractor.LeaveFragIntrector;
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

public class LeaveFragmentIntrImp implements LeaveFragIntrector {


        /**
         * Each download replaces this call, so only the most recent leave-list request can be
         * cancelled on stop.
         */
        private Call<LeaveModel> callpostToGetTheLeaveList=null;
        /**
         * Each cancel request replaces this call, in the same way as the list call above.
         */
        private Call<ResponseBody> callpostToCancelTheLeave=null;
        /**
         * Both calls are null until their first request, so each is checked before cancelling.
         * Retrofit delivers a cancelled enqueued call to onFailure, which reaches the listener as
         * a failure with the flag set to true.
         */
        @Override
        public void mvpOnStop() {
            if(callpostToGetTheLeaveList!=null){
                callpostToGetTheLeaveList.cancel();
            }

            if(callpostToCancelTheLeave!=null){
                callpostToCancelTheLeave.cancel();
            }

        }

        @Override
        public void postToDOwnlodeTheLeaveListFromServer(Context context, LeaveListLoadLisner leaveListLoadLisner) {
            // Without a stored login, no request is made and the listener gets a session-lost
            // failure with the flag set to false.
            if (PreferenceUtils.checkUserisLogedin(context)) {
                postToDownlodeTheLeaveList(context, leaveListLoadLisner);
            } else {
                leaveListLoadLisner.OnLeaveListLoadfail(context.getString(R.string.SessionLost), context.getString(R.string.alert), false);
            }
        }

        @Override
        public void postReqToCancelLeaveFromServer(String LeaveID, LeaveCancelLisner leaveCancelLisner,final Context context) {
            // The leave ID is the only argument of the cancel request.
            callpostToCancelTheLeave = ApiUtils.getAPIService("https://accounts.example/app/api/user/PostCancelLeave/").postToCancelTheLeave(LeaveID);
            // This JSON is built only for error reports and is not the request body. For example,
            // a LeaveID of 42 gives {"LeaveID":"42"}.
            Data = String.format("{\"LeaveID\":\"%s\"}", LeaveID);
            callpostToCancelTheLeave.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            if (response.isSuccessful()) {
                                try {
                                    // The body is read as a raw string and parsed by hand. Reading
                                    // the string can throw IOException, and parsing can throw
                                    // JSONException; both go to the catch below.
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    // Only a Success value of 1 counts as cancelled. A missing
                                    // Success or Msg key throws JSONException and takes the catch
                                    // path.
                                    if (jsonObject.getInt("Success") == 1) {
                                        leaveCancelLisner.OnLeaveCancelSuccess(jsonObject.getString("Msg"));
                                    } else {
                                        leaveCancelLisner.OnLeaveCancelFail(jsonObject.getString("Msg"), context.getString(R.string.alert), false);
                                        // A failure declared by the server is shown with the
                                        // server's Msg and is also reported with the request
                                        // payload.
                                        new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostCancelLeave/", jsonObject.getString("Msg"), Data).saveExceptionToServer();
                                    }
                                } catch (JSONException | IOException e) {
                                    leaveCancelLisner.OnLeaveCancelFail(context.getString(R.string.justErrorCode)+" 26", context.getString(R.string.alert),  false);
                                    new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostCancelLeave/", e.getMessage(), Data).saveExceptionToServer();
                                }
                            } else {
                                // This branch handles a response that is not successful, such as a
                                // non-2xx HTTP status.
                                leaveCancelLisner.OnLeaveCancelFail(context.getString(R.string.justErrorCode)+" 27", context.getString(R.string.noInternetAlert),  false);
                                new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostCancelLeave/", "Response is uncessfull", Data).saveExceptionToServer();
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            leaveCancelLisner.OnLeaveCancelFail(context.getString(R.string.noInternetMessage)+" 28", context.getString(R.string.noInternetAlert),  true);
                            // The exception report is sent only while the device is connected, so
                            // a failure while offline is shown but not reported.
                            if (NetworkUtils.isConnected(context)) {
                                new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostCancelLeave/",t.getMessage(), Data).saveExceptionToServer();
                            }

                        }
                    }
            );
        }



        private void postToDownlodeTheLeaveList(Context context, LeaveListLoadLisner leaveListLoadLisner) {
            // The user ID read from preferences is the only argument of the list request.
            callpostToGetTheLeaveList = ApiUtils.getAPIService("https://accounts.example/app/api/user/PostLeaveList/").postToGetTheLeaveList(PreferenceUtils.getUserIdFromThePreference(context));

            callpostToGetTheLeaveList.enqueue(new Callback<LeaveModel>() {
                @Override
                public void onResponse(Call<LeaveModel> call, Response<LeaveModel> response) {

                    if (response.isSuccessful()) {

                        // A successful response with an empty body fails with the internal-error
                        // title instead of reaching the Success check.
                        if (response.body() != null) {
                            LeaveModel model = response.body();

                            if (model.getSuccess() == 1) {
                                leaveListLoadLisner.OnLeaveListLoadSuccess((ArrayList<LeaveModel.DataBean>) model.getData());
                            }
                            else{
                                // When Success is not 1, the server's error text becomes the
                                // failure message shown to the user.
                                leaveListLoadLisner.OnLeaveListLoadfail(model.getErrorMsg(), context.getString(R.string.alert), false);
                            }
                        } else {
                            leaveListLoadLisner.OnLeaveListLoadfail(context.getString(R.string.contact_support)+" 23", context.getString(R.string.internalError), false);
                        }
                    } else {
                        leaveListLoadLisner.OnLeaveListLoadfail(context.getString(R.string.justErrorCode)+" 24", context.getString(R.string.alert), false);
                    }
                }

                @Override
                public void onFailure(Call<LeaveModel> call, Throwable t) {
                    leaveListLoadLisner.OnLeaveListLoadfail(context.getString(R.string.noInternetMessage)+" 25", context.getString(R.string.noInternetAlert), true);
                }
            });


        }

    // Request payload of the last cancel request, sent along with error reports.
    private String Data=null;



}
