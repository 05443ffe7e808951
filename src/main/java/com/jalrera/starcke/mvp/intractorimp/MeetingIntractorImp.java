/*
 * Talks to the backend for three user actions: loading a user's meetings for a date, marking a
 * meeting cancelled, and tagging a client at a location. The list download and the tagging use
 * enqueued Retrofit calls and report back through listener callbacks. Cancellation posts a form
 * map through the inner AsyncTask, whose onPostExecute parses the JSON reply. Before that task
 * starts, the cancel request stores its listener, context, meeting and reschedule flag in fields,
 * and the task reads them back when it finishes. onStopMvpIntractor cancels the list call and any
 * cancel task that has not yet finished.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.mvp.intractor.MeetingIntractor;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.jalrera.starcke.utils.ServerConnectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingIntractorImp implements MeetingIntractor {
    /**
     * Kept in a field so that onStopMvpIntractor can cancel an in-flight list download.
     */
    private Call<List<MeetingModel>> CallpostToGetTheMeetingList = null;
    private Call<CommRespModel> CallToTagTheUser = null;
    /**
     * Replaced on every cancel request, so onStopMvpIntractor only ever sees the most recent task.
     */
    private AsyncTaskToSaveTheMeetingToServer asyncTaskToSaveTheMeetingToServer = null;
    /**
     * These four fields are written by reqToCancelTheMeetingFromTheServer and read in
     * onPostExecute; a second cancel request made before the first finishes overwrites them.
     */
    private OnCancelTheMeetingLisner onCancelTheMeetingLisner = null;
    private Context contextCancel = null;
    private boolean isAndReschedule = false;
    private MeetingModel meetingModel = null;
    /**
     * Request text attached to error reports; reqToTag writes formatted JSON here and
     * doInBackground writes the map's toString, so it holds whichever ran last.
     */
    private String Data = null;

    @Override
    public void reqToServerToGetTheListOfMeetings(Context context, String date, MeetingIntractor.MeetingListDownlodeLisner listDownlodeLisner) {
        // Without a logged-in session no request is made; the listener gets the session-lost
        // message with the retry flag false.
        if (PreferenceUtils.checkUserisLogedin(context)) {
            performMeetingListDownlode(context, date, listDownlodeLisner);
        } else
            listDownlodeLisner.OnMeetingListDownlodeFail(context.getString(R.string.SessionLost), context.getString(R.string.alert), false);
    }

    private void performMeetingListDownlode(Context context, String date, MeetingIntractor.MeetingListDownlodeLisner listDownlodeLisner) {
        CallpostToGetTheMeetingList = ApiUtils.getAPIService("https://accounts.service.example/app/api/user/PostMeetingCount/")
                .postToGetTheMeetingList(PreferenceUtils.getUserIdFromThePreference(context), date);

        // Callbacks run later, so the context and listener captured here must still be usable when
        // the reply arrives.
        CallpostToGetTheMeetingList.enqueue(new Callback<List<MeetingModel>>() {
            @Override
            public void onResponse(Call<List<MeetingModel>> call, Response<List<MeetingModel>> response) {
                // A non-2xx HTTP status reports error code 33 with the internal-error title.
                if (response.isSuccessful()) {
                    // The server puts its success flag and message on the first element; an empty
                    // list reports error code 30. For example, if the first element has success 0,
                    // that element's message is shown instead of the list.
                    if (response.body().size() > 0) {
                        if (response.body().get(0).getSuccess() == 1)
                            listDownlodeLisner.OnMeetingListDownlodeSuccess((ArrayList<MeetingModel>) response.body());
                        else
                            listDownlodeLisner.OnMeetingListDownlodeFail(response.body().get(0).getMsg(), context.getString(R.string.alert), false);
                    } else
                        listDownlodeLisner.OnMeetingListDownlodeFail(context.getString(R.string.justErrorCode) + " 30",
                                context.getString(R.string.alert), false);
                } else
                    listDownlodeLisner.OnMeetingListDownlodeFail(context.getString(R.string.justErrorCode) + " 33",
                            context.getString(R.string.internalError), false);
            }

            @Override
            public void onFailure(Call<List<MeetingModel>> call, Throwable t) {
                System.out.println("ggggggggggggggg------------t-------------------" + t.getLocalizedMessage());
                // Only a transport failure passes true as the last argument; every other failure
                // path here passes false.
                listDownlodeLisner.OnMeetingListDownlodeFail(context.getString(R.string.noInternetMessage) + " 34"
                        , context.getString(R.string.noInternetAlert), true);
            }
        });
    }

    @Override
    public void onStopMvpIntractor() {
        if (CallpostToGetTheMeetingList != null)
            CallpostToGetTheMeetingList.cancel();
        // The task is cancelled only while pending or running; a finished task is left as it is.
        if (asyncTaskToSaveTheMeetingToServer != null)
            if (asyncTaskToSaveTheMeetingToServer.getStatus() == AsyncTask.Status.RUNNING || asyncTaskToSaveTheMeetingToServer.getStatus() == AsyncTask.Status.PENDING)
                asyncTaskToSaveTheMeetingToServer.cancel(true);
    }

    @Override
    public void reqToCancelTheMeetingFromTheServer(MeetingModel meetingModel, Context context, OnCancelTheMeetingLisner cancelTheMeetingLisner, boolean isFromRescheduleActivity) {
        isAndReschedule = isFromRescheduleActivity;
        this.meetingModel = meetingModel;
        // Only MeetingID comes from the meeting; the status is fixed to Cancelled and the other
        // fields are fixed placeholders.
        HashMap<String, String> stringStringHashMap = new HashMap<>();

        stringStringHashMap.put("MeetingID", meetingModel.getMeetingID());
        stringStringHashMap.put("Status", "Cancelled");
        stringStringHashMap.put("Remarks", "NA");
        stringStringHashMap.put("Attachment", "");
        stringStringHashMap.put("ModeOfTravel", "NA");
        stringStringHashMap.put("MotID", "NA");
        onCancelTheMeetingLisner = cancelTheMeetingLisner;
        contextCancel = context;
        // A new task is built per request because an AsyncTask instance can be executed only once.
        asyncTaskToSaveTheMeetingToServer = new AsyncTaskToSaveTheMeetingToServer();
        asyncTaskToSaveTheMeetingToServer.execute(stringStringHashMap);
    }

    @Override
    public void reqToTag(Context context, String location, String latitude, String longitude, String client, OnTagLisner onTagLisner) {
        // Doubles backslashes and then removes double quotes, so a\b"c becomes a\\bc; only the
        // Retrofit call receives this cleaned value, while Data below uses the raw location.
        String cleanLocation = location.replace("\\", "\\\\");
        cleanLocation = cleanLocation.replace("\"", "");

        CallToTagTheUser = ApiUtils.getAPIService("https://accounts.service.example/app/api/user/PostTagClient/")
                .postToTagTheClient(cleanLocation, longitude, latitude, String.valueOf(client), String.valueOf(PreferenceUtils.getUserIdFromThePreference(context)));

        // Builds a JSON-shaped string of the same fields for error reports; it is not sent as the
        // request.
        Data = String.format("{\"Location\":\"%s\",\"Longitude\":\"%s\",\"Latitude\":\"%s\",\"ClientID\":\"%s\"," +
                        "\"UserId\":\"%s\"}",
                location, longitude, latitude, client, PreferenceUtils.getUserIdFromThePreference(context));

        CallToTagTheUser.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                if (response.isSuccessful()) {
                    // A body success of 1 passes the server message to OnTagSuccess; any other
                    // value fails with that message and logs an exception report naming the
                    // endpoint.
                    if (response.body().getSuccess() == 1)
                        onTagLisner.OnTagSuccess(response.body().getMsg());
                    else {
                        onTagLisner.OnTagFail(response.body().getMsg(), context.getString(R.string.alert), false);
                        new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostTagClient/", response.body().getMsg(), Data).saveExceptionToServer();
                    }
                } else {
                    // A non-2xx status uses error code 117 and logs a fixed message together with
                    // Data.
                    onTagLisner.OnTagFail(context.getString(R.string.justErrorCode) + " 117"
                            , context.getString(R.string.internalError), false);
                    new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostTagClient/", "Response is unsuccesfull", Data).saveExceptionToServer();
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // A network failure uses code 118 with retry true, and the throwable's message is
                // reported to the server.
                onTagLisner.OnTagFail(context.getString(R.string.noInternetMessage) + " 118"
                        , context.getString(R.string.noInternetAlert), true);
                new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostTagClient/", t.getMessage(), Data).saveExceptionToServer();

            }
        });
    }

    public class AsyncTaskToSaveTheMeetingToServer extends AsyncTask<HashMap<String, String>, Void, String> {

        /**
         * The constructor is private, so only the outer class creates these tasks.
         */
        private AsyncTaskToSaveTheMeetingToServer() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(HashMap<String, String>... hashMaps) {
            // Runs off the main thread and records the map text in Data before posting, so a
            // failed reply can be reported along with it.
            Data = hashMaps[0].toString();
            // Returns the raw response text, which onPostExecute parses on the main thread.
            return ServerConnectionUtils.performPostCall("https://accounts.service.example/app/api/user/PostUpdateExpenseNStatus/", hashMaps[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("uuuuuuuuuuuu----response---------" + s);
            try {

                // Text that is not a JSON object, or that lacks Success or Msg, throws
                // JSONException and is handled below as error 119.
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("Success") == 1) {
                    // Success is reported only when clearing the started-route meeting id returns
                    // true; if it returns false, neither listener method is called.
                    if (PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(contextCancel))
                        onCancelTheMeetingLisner.OnMeetingCancelSuccessLisner("Successfully cancelled", isAndReschedule, meetingModel);
                } else {
                    // The server's Msg is shown to the user and also sent, with Data, as an
                    // exception report.
                    onCancelTheMeetingLisner.OnMeetingCancelFailLisner(jsonObject.getString("Msg"), contextCancel.getString(R.string.alert), false);
                    new CommonExceptionHandler(contextCancel, PreferenceUtils.getUserIdFromThePreference(contextCancel), "PostUpdateExpenseNStatus/", jsonObject.getString("Msg"), Data).saveExceptionToServer();
                }

            } catch (JSONException e) {
                onCancelTheMeetingLisner.OnMeetingCancelFailLisner(contextCancel.getString(R.string.justErrorCode) + " 119", contextCancel.getString(R.string.internalError), false);
                new CommonExceptionHandler(contextCancel, PreferenceUtils.getUserIdFromThePreference(contextCancel), "PostUpdateExpenseNStatus/", e.getMessage(), Data).saveExceptionToServer();
            }
        }
    }
}
