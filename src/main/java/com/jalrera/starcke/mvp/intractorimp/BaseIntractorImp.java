/*
 * Records check-in and check-out events locally and manages a periodic sync. A check-in or
 * check-out first inserts a row through OfflineDatabase. It then updates PreferenceUtils state,
 * starts the work manager and requests a sync with a purpose flag. Finally it reports to the given
 * listener and closes the warning notification. Check-out is refused while a meeting id is stored
 * in the start-route preference. Both periodic-sync methods work on the account from
 * CommonFunc.getAccountToSync and the provider authority written in the calls.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.jalrera.starcke.R;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.mvp.intractor.BaseIntractor;
import com.jalrera.starcke.notifications.CheckInOutNotifi;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class BaseIntractorImp implements BaseIntractor {
    private Call<ResponseBody> callpostToPerformCheckIn =null,callpostToPerformCheckOut=null;
    private Context contextCheckin = null;

    /**
     * Cancels whichever of the two call fields is non-null; a null field is skipped.
     */
    @Override
    public void OnMvpStop() {
        if (callpostToPerformCheckIn != null) {
            callpostToPerformCheckIn.cancel();
        }
        if (callpostToPerformCheckOut != null) {
            callpostToPerformCheckOut.cancel();
        }
    }

    @Override
    public void reqToPerformCheckInFromServer(final CheckInLisner lisner, final Context context, final String address,String latitude,String longitude,Boolean isMockLocation)
    {
        performCheckIn(lisner,context,address,latitude,longitude,isMockLocation);
    }

    /**
     * Nothing here contacts a server directly; the event is stored and CommonFunc.performSync is
     * asked to send it. The same timestamp string goes into the database row, the checked-in flag
     * and the success callback, while addCheckInTimeToSharedPreference gets a second, separate
     * read of the clock.
     */
    private void performCheckIn(final CheckInLisner lisner, Context context,final String address,String latitude,String longitude,Boolean isMockLocation) {
        System.out.println("uuuuuuuuuuuuuuu--------performCheckIn-----1-"+latitude);
        System.out.println("uuuuuuuuuuuuuuu----performCheckIn---------2-"+longitude);
        contextCheckin = context;
        OfflineDatabase offlineDatabase = new OfflineDatabase(context);
        final String currentTime = String.valueOf(CommonFunc.getCurrentSystemTimeStamp());
        // address must be non-null because contains is called on it. Only when it holds a double
        // quote are backslashes doubled and quotes dropped, so a"b\c becomes ab\\c; an address
        // with no quote keeps its backslashes unchanged.
        String cleanAddress = address;
        if(address.contains("\""))
            cleanAddress =address.replace("\\","\\\\").replace("\"","");
       // A non-negative insert result counts as success; a negative one reports an internal error
       // with the retry flag false.
       if( offlineDatabase.insertCheckInValue(cleanAddress,latitude,longitude,currentTime,String.valueOf(isMockLocation))>=0){
           // The three preference writes run in order under short-circuit &&, so a false from one
           // skips the later writes and the whole block below.
           if (PreferenceUtils.setUserHasCheckedIn(context,currentTime) && PreferenceUtils.addCheckInTimeToSharedPreference(context, CommonFunc.getCurrentSystemTimeStamp())
                   && PreferenceUtils.addLastSubmitedAddress(latitude,longitude,cleanAddress,context)) {
               // Earlier last-location rows are cleared before the new address is inserted.
               offlineDatabase.deleteAllLastLoc();
               offlineDatabase.insertLastLocValue(cleanAddress,latitude,longitude);
               CommonFunc.startWorkManager(context);
               // The check-in purpose flag goes to performSync, and here the sync request comes
               // before the success callback, whereas check-out notifies the listener first.
               CommonFunc.performSync(context,"SYNC_ADAPTER_FLAG_FOR_CHECK_IN_SYNC");
               lisner.OnCheckInSuccesLisner(currentTime);
               CheckInOutNotifi.closeCheckInAndOutWarnningNotification(context,true);
           }
        }else {
           lisner.OnCheckInFailLisner("Sorry, the data is not inserted into the database.", context.getString(R.string.internalError), false);
       }

    }

    @Override
    public void reqToPerformCheckOutFromServer(final CheckOutLisner lisner, final Context context,String address,String latitude,String longitude,Boolean isMockLocation) {
        // Check-out goes ahead only when no meeting id is stored for a started route; otherwise
        // the listener gets an alert and nothing is written.
        if (!PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(context)) {
            performCheckOut(lisner,context,address,latitude,longitude,isMockLocation);
        } else {
            lisner.OnCheckOutFailLisner("Please finish the started meetings then checkout", context.getString(R.string.alert), false);
        }
    }

    private void performCheckOut(final CheckOutLisner lisner,final Context context,final String address,String latitude,String longitude,Boolean isMockLocation) {
        System.out.println("uuuuuuuuuuuuuuu--------performCheckOut-----1-"+latitude);
        System.out.println("uuuuuuuuuuuuuuu----performCheckOut---------2-"+longitude);
        OfflineDatabase offlineDatabase = new OfflineDatabase(context);
        final String currentTime = String.valueOf(CommonFunc.getCurrentSystemTimeStamp());
        String cleanAddress = address;
        if(address.contains("\""))
            cleanAddress =address.replace("\\","\\\\").replace("\"","");
        if( offlineDatabase.insertCheckOutValue(cleanAddress,latitude,longitude,currentTime,String.valueOf(isMockLocation))>=0){
            // Check-out resets the stored check-in time to 0 and clears the last submitted
            // address; as with check-in, the writes short-circuit in order.
            if(PreferenceUtils.setUserHasCheckedOut(context) && PreferenceUtils.addCheckInTimeToSharedPreference(context, 0L)
                    && PreferenceUtils.clearLastSubmitedAddress(context)) {
                CommonFunc.startWorkManager(context);
                lisner.OnCheckOutSuccessLisner(currentTime);
                CommonFunc.performSync(context, "SYNC_ADAPTER_FLAG_FOR_CHECK_OUT_SYNC");
                CheckInOutNotifi.closeCheckInAndOutWarnningNotification(context,true);
            }

        }else {
            lisner.OnCheckOutFailLisner("Sorry, the data is not inserted into the database.", context.getString(R.string.internalError), false);
        }
    }

    @Override
    public void reqToSetThePeriodicDataSync(OnPeriodicSyncDataSetLisner lisner, Context context) {
        Account account = CommonFunc.getAccountToSync(context);
        // When any periodic sync exists for this account and authority, the one registered with
        // empty extras is removed, since removePeriodicSync matches extras as well as account and
        // authority.
        if (!ContentResolver.getPeriodicSyncs(account, "com.jalrera.starcke.provider").isEmpty()) {
            ContentResolver.removePeriodicSync(account, "com.jalrera.starcke.provider", Bundle.EMPTY);
        }

        Bundle bundle = new Bundle();
        bundle.putString("SYNC_ADAPTER_PURPOSE_KEY","SYNC_ADAPTER_FLAG_FOR_USAGE_DATA_SYNC");
        // The period is in seconds, so 1200 asks for a sync about every 20 minutes.
        long intervalTime = 1200L;
        ContentResolver.addPeriodicSync(CommonFunc.getAccountToSync(context), "com.jalrera.starcke.provider", bundle, intervalTime);
        lisner.OnPeriodicSyncDataSetSuccess();
    }

    @Override
    public void reqToStopThePeriodicDataSync(OnPeriodicDataSyncStopLisner lisner, Context context) {
        Account account = CommonFunc.getAccountToSync(context);
        if (!ContentResolver.getPeriodicSyncs(account, "com.jalrera.starcke.provider").isEmpty()) {
            // The bundle repeats the extras used when adding, because removal matches account,
            // authority and extras together.
            Bundle bundle = new Bundle();
            bundle.putString("SYNC_ADAPTER_PURPOSE_KEY","SYNC_ADAPTER_FLAG_FOR_USAGE_DATA_SYNC");
            ContentResolver.removePeriodicSync(account, "com.jalrera.starcke.provider", bundle);
        }
        lisner.OnPeriodicSyncDataStopSuccess();
    }

}
