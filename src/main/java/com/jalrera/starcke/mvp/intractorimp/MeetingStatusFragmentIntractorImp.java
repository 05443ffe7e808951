/*
 * Uploads the outcome of the meeting saved in the start-route preference and reports the result to
 * a listener. reqToUplodeTheMeetingStatusToTheServer copies its inputs into fields, builds a form
 * map and runs AsyncTaskToSaveTheMeetingToServer, which posts the map off the main thread.
 * onPostExecute reads the reply. On success it either sends a checkout call through Retrofit or
 * clears the stored meeting ID. The fields are the state shared by these stages, so one request
 * must finish before another starts. onStopMvpIntractor cancels a task that is still pending or
 * running.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrera.starcke.R;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.dbModels.DirectVisitModel;
import com.jalrera.starcke.mvp.intractor.MeetingStatusFragmentIntractor;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.jalrera.starcke.utils.ServerConnectionUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingStatusFragmentIntractorImp implements MeetingStatusFragmentIntractor {
    /**
     * The Temp fields are written by each upload request and read again by the async callbacks, so
     * a second request made before the first finishes overwrites the values the first one's
     * callbacks will use.
     */
    private String TempMeetingID=null;
    private String TempStatus=null ,TempRemarks=null,TempTravelizeRemarks=null,TempAttachment=null,TempModeOfTravel=null,
            TempModeOfTravelId=null,TempOnTime=null,TempOnDate=null,Data=null,timeStampToUpdate=null;
    /**
     * True only for status 2 (follow-up); it decides whether OnTime and OnDate are sent.
     */
    private boolean TempIsStatusFollowup=false;
    private OnMeetingStatusUplodeLisner TemponMeetingStatusUplodeLisner=null;
    private Context TempContext=null;
    /**
     * Kept so onStopMvpIntractor can cancel it; a new instance is created for each request because
     * an AsyncTask can run only once.
     */
    private AsyncTaskToSaveTheMeetingToServer asyncTaskToSaveTheMeetingToServer=null;


    @Override
    public void onStopMvpIntractor() {
        if (asyncTaskToSaveTheMeetingToServer!=null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so after a stop the
            // listener hears nothing about that upload.
            if (asyncTaskToSaveTheMeetingToServer.getStatus() == AsyncTask.Status.RUNNING ||
                    asyncTaskToSaveTheMeetingToServer.getStatus() == AsyncTask.Status.PENDING) {
                asyncTaskToSaveTheMeetingToServer.cancel(true);
            }
        }
    }

    @Override
    public void reqToUplodeTheMeetingStatusToTheServer(Context context, int MeetingStatus, String FollowUpTime, String FollowUpDate, OnMeetingStatusUplodeLisner onMeetingStatusUplodeLisner, String attachment, String visitRemarks, String travelizeAssistRemarks) {
        // Nothing is stored or sent unless automatic time and zone are on; otherwise the listener
        // fails at once with the time-zone alert.
        if(CommonFunc.isAutomaticTimeAndZoneEnabelled(context))
        {
            TempContext=context;
            TemponMeetingStatusUplodeLisner=onMeetingStatusUplodeLisner;
            TempMeetingID=PreferenceUtils.getMeetingIdFromStartRoutePreference(context);
            TempRemarks= visitRemarks;
            TempTravelizeRemarks = travelizeAssistRemarks;
            // A null attachment is sent as an empty string, so the map never holds null for it.
            if(attachment==null)
            {
                TempAttachment="";
            }
            else
            {
                TempAttachment=attachment;
            }

            TempModeOfTravel=PreferenceUtils.getMOTFromStartRoutePreference(context);
            TempModeOfTravelId=String.valueOf(PreferenceUtils.getMOT_ID_FromStartRoutePreference(context));

            // Maps 1 to "Completed", 2 to "Follow up" with its time and date, and 3 to
            // "Cancelled". Any other value leaves TempStatus as an earlier call set it, or null on
            // the first call.
            switch (MeetingStatus)
            {
                case 1:
                    TempStatus="Completed";
                    TempIsStatusFollowup=false;
                    break;
                case 2:
                    TempStatus="Follow up";
                    TempOnTime=FollowUpTime;
                    TempOnDate=FollowUpDate;
                    TempIsStatusFollowup=true;
                    break;
                case 3:
                    TempStatus="Cancelled";
                    TempIsStatusFollowup=false;
                    break;
                default:
                    TempIsStatusFollowup=false;
                    break;
            }
            try
            {
                HashMap<String, String> TempHashMap = new HashMap<>();
                TempHashMap.put("MeetingID", TempMeetingID);
                TempHashMap.put("Status", TempStatus);
                // Backslashes are escaped before quotes so the added escape characters are not
                // doubled; for example, say "hi" becomes say \"hi\".
                TempHashMap.put("Remarks", TempRemarks.replace("\\", "\\\\").replace("\"", "\\\""));

                TempHashMap.put("Attachment", TempAttachment);
                TempHashMap.put("ModeOfTravel", TempModeOfTravel);
                TempHashMap.put("MotID", TempModeOfTravelId);

                if(TempIsStatusFollowup) {
                    TempHashMap.put("OnTime",TempOnTime);
                    TempHashMap.put("OnDate", TempOnDate);
                }
                //store the values in global tempvariables for further use
                timeStampToUpdate=String.valueOf( CommonFunc.getCurrentSystemTimeStamp());
                // The map's text form is kept so failure reports can include the request that was
                // sent.
                Data=TempHashMap.toString();
                asyncTaskToSaveTheMeetingToServer = new AsyncTaskToSaveTheMeetingToServer();
                asyncTaskToSaveTheMeetingToServer.execute(TempHashMap);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            onMeetingStatusUplodeLisner.onMeetingStatusUplodeFail(context.getString(R.string.app_name)+" "+context.getString(R.string.time_zone_alert),context.getString(R.string.alert),false);
        }

    }

    /**
     * Builds the same fields as JSON, with Remarks and the assist remarks joined into one string.
     * It saves them locally as a DirectVisitModel with a false flag and the current timestamp,
     * then reports "Saved". Mode of travel is read again from preferences, and a JSONException
     * goes to the caller.
     */
    private void PostMeetStatusToTheServer() throws JSONException {
        TempModeOfTravel=PreferenceUtils.getMOTFromStartRoutePreference(TempContext);
        TempModeOfTravelId=String.valueOf(PreferenceUtils.getMOT_ID_FromStartRoutePreference(TempContext));
        JSONObject Tempjsonobj = new JSONObject();
        Tempjsonobj.put("MeetingID",TempMeetingID);
        Tempjsonobj.put("Status",TempStatus);
        Tempjsonobj.put("Remarks",TempRemarks +",\n"+" Fieldtrack Remarks: "+TempTravelizeRemarks);
        Tempjsonobj.put("Attachment",TempAttachment);
        Tempjsonobj.put("ModeOfTravel",TempModeOfTravel);
        Tempjsonobj.put("MotID",TempModeOfTravelId);

        if(TempIsStatusFollowup)
        {
            Tempjsonobj.put("OnTime",TempOnTime);
            Tempjsonobj.put("OnDate",TempOnDate);
        }

        OfflineDatabase TempOfflineDataBase=new OfflineDatabase(TempContext);
        DirectVisitModel tempDirectVisitModelObj=new DirectVisitModel(Tempjsonobj.toString(),false,
                String.valueOf( CommonFunc.getCurrentSystemTimeStamp()));

        TempOfflineDataBase.addMeetingStatusToDatabase(tempDirectVisitModelObj);
        // after offline storage fire the call back listener
        TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeSuccess("Saved");
    }
    // posts the meeting status to the server
    public class AsyncTaskToSaveTheMeetingToServer extends AsyncTask {
        private AsyncTaskToSaveTheMeetingToServer() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] args) {

            // Runs on a background thread; whatever it returns is passed to onPostExecute.
            return ServerConnectionUtils.performPostCall("https://accounts.company.example/client/api/user/PostUpdateExpenseNStatus/", (HashMap<String, String>) args[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            System.out.println("uuuuuuuuuuuu----response---------" + result);
            try {
                // A body that is not valid JSON, or that has no Success or Msg key, ends in the
                // JSONException branch with error code 119.
                JSONObject syncResponseobj = new JSONObject((String) result);
                if (syncResponseobj.getInt("Success")==1)
                {
                    // If the start-route preference still holds a meeting ID, success waits for
                    // the checkout call. Otherwise the ID is cleared, and success is reported only
                    // when clearing returns true.
                    if(PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(TempContext)) {
                        afterGeoFenceExitEventTOTheServer(timeStampToUpdate);
                    }
                    else
                    {
                        // remove the meeting start preference
                        if(PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(TempContext))
                        {
                            TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeSuccess("Success");
                        }
                    }


                }
                else
                {
                    // Shows the server's Msg and logs it to the server together with the sent
                    // request text.
                    TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeFail(syncResponseobj.getString("Msg"),TempContext.getString(R.string.alert),false);
                    CommonExceptionHandler commonExceptionHandlerObj=new CommonExceptionHandler(TempContext,PreferenceUtils.getUserIdFromThePreference(TempContext),"PostUpdateExpenseNStatus/",syncResponseobj.getString("Msg"),Data);
                    commonExceptionHandlerObj.saveExceptionToServer();

                }
            }
            catch (JSONException e) {
                TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeFail( TempContext.getString(R.string.justErrorCode)+" 119",TempContext.getString(R.string.internalError),false);
                CommonExceptionHandler commonExceptionHandlerObj=new CommonExceptionHandler(TempContext,PreferenceUtils.getUserIdFromThePreference(TempContext),"PostUpdateExpenseNStatus/",e.getMessage(),Data);
                commonExceptionHandlerObj.saveExceptionToServer();
            }
        }
    }

    /**
     * Sends the checkout for the meeting ID still held in preferences. Retrofit's enqueue returns
     * at once, and the result arrives in the callbacks below.
     */
    private void afterGeoFenceExitEventTOTheServer(String timeStamp)
    {
        Call<CommRespModel> mPostOnGeoFenceexitEvent= ApiUtils.getAPIService("https://accounts.company.example/client/api/user/PostMeetingCheckOut/").postToServerAfterUserExitedTheGeoFencedRegion(
                PreferenceUtils.getMeetingIdFromStartRoutePreference(TempContext));
        // Replaces the logged request text with the checkout body, for example {"MeetingID":"42"},
        // so failure reports from here describe this call.
        Data=String.format("{\"MeetingID\":\"%s\"}",PreferenceUtils.getMeetingIdFromStartRoutePreference(TempContext));
        mPostOnGeoFenceexitEvent.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                // Both the HTTP status and the body's Success flag are checked. Retrofit delivers
                // these callbacks on the main thread.
                if(response.isSuccessful() && response.body().getSuccess()==1)
                {
                    // Success reaches the listener only after the stored meeting ID has been
                    // cleared.
                    if(PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(TempContext))
                    {
                        TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeSuccess("Success");
                    }

                }
                else
                {
                    // An HTTP error or a Success other than 1 gives error code 122.
                    TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeFail( TempContext.getString(R.string.justErrorCode)+" 122",TempContext.getString(R.string.alert),false);
                    CommonExceptionHandler commonExceptionHandlerObj=new CommonExceptionHandler(TempContext,PreferenceUtils.getUserIdFromThePreference(TempContext),"PostMeetingCheckOut/","Response is unsuccesfull",Data);
                    commonExceptionHandlerObj.saveExceptionToServer();
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // Runs when no response was received, such as a network failure, and reports error
                // code 123.
                TemponMeetingStatusUplodeLisner.onMeetingStatusUplodeFail( TempContext.getString(R.string.justErrorCode)+" 123",TempContext.getString(R.string.internalError),false);
                CommonExceptionHandler commonExceptionHandlerObj=new CommonExceptionHandler(TempContext,PreferenceUtils.getUserIdFromThePreference(TempContext),"PostMeetingCheckOut/",t.getMessage(),Data);
                commonExceptionHandlerObj.saveExceptionToServer();
            }
        });
    }

}
