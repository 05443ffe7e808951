/*
 * Fetches the user's attendance between two dates through Retrofit and passes the list or an error
 * to the listener. The public request first checks the stored login state. Only when the user is
 * logged in does it run the private download, which posts the stored user id and subscription id
 * with both dates.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.AttendanceModel;
import com.jalrera.starcke.model.AtttendanceMainListModel;
import com.jalrera.starcke.mvp.intractor.AttendanceIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceIntractorImp implements AttendanceIntractor {

    /**
     * Holds the latest attendance call. Each request replaces it.
     */
    private Call<AtttendanceMainListModel> CallpostToGetTheAttendanceList = null;
    private AttendanceModel attendanceModel = null;
    private String Data = null;

    private void performAttendanceListDownlode(final Context context, String fromDate,
                                            String toDate, final AttendanceIntractor.AttendanceListDownloadListener listener){

        APIService apiService = ApiUtils.getAPIService("https://api.example/app/api/user/PostAttendanceList/");

        // The user id and subscription id come from preferences, not from the caller. The dates
        // are passed through unchanged.
        CallpostToGetTheAttendanceList = apiService.postToGetTheAttendanceList(PreferenceUtils.getUserIdFromThePreference(context), PreferenceUtils.getsubscriptionIdFromThePreference(context), fromDate, toDate);

        CallpostToGetTheAttendanceList.enqueue(new Callback<AtttendanceMainListModel>() {
            @Override
            public void onResponse(Call<AtttendanceMainListModel> call, Response<AtttendanceMainListModel> response) {

                if(response.isSuccessful()){
                    // success is a string compared with "1", so a value such as "01" or "true"
                    // goes to the failure branch.
                    if(response.body().getSuccess().equals("1")){
                        listener.OnAttendanceListDownlodeSuccess((ArrayList) response.body().getData());
                    }else{
                        // The server's own error message is shown as a dialog under the generic
                        // alert title.
                        listener.OnAttendanceListDownlodeFail(response.body().getErrorMsg(), context.getString(R.string.alert), false);
                    }
                }else{

                    // Unlike the lead calls, a non-2xx reply uses the internal-error text as the
                    // title and a generic error-code text with a numeric suffix as the message.
                    listener.OnAttendanceListDownlodeFail(context.getString(R.string.justErrorCode) + " 33", context.getString(R.string.internalError), false);
                }

            }

            @Override
            public void onFailure(Call<AtttendanceMainListModel> call, Throwable t) {
                // Prints the throwable's message to standard output before telling the listener.
                System.out.println("ggggggggggggggg------------t-------------------" + t.getLocalizedMessage());
                // Network failures show the no-internet text as a toast, not a dialog.
                listener.OnAttendanceListDownlodeFail(context.getString(R.string.noInternetMessage) + " 34", context.getString(R.string.noInternetAlert), true);

            }
        });

    }


    @Override
    public void reqToServerToGetTheListOfAttendance(Context context, String fromDate, String toDate, AttendanceIntractor.AttendanceListDownloadListener listener) {

        // When the user isn't logged in, no request is made and the listener gets the session-lost
        // text right away, on the calling thread.
        if(PreferenceUtils.checkUserisLogedin(context)) {
            performAttendanceListDownlode(context, fromDate, toDate, listener);
        }else
        {
            listener.OnAttendanceListDownlodeFail(context.getString(R.string.SessionLost), context.getString(R.string.alert), false);
        }

    }


}
