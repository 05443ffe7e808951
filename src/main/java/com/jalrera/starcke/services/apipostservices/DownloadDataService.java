/*
 * Fills the offline tables of clients, meeting purposes and modes of travel from the server while
 * running as a foreground service, then reports which tables hold rows. onStartCommand requests
 * each list whose table is empty, and results come back through the ClientListDownloadView
 * callbacks and a MOT listener. The calls chain: a stored client list leads to a purpose request,
 * each purpose result leads to a MOT request, and each MOT result or client failure ends in
 * sendBroadcast. sendBroadcast judges the current table counts plus noClientsMapped, and stops the
 * service once all three count as downloaded.
 */
package com.jalrera.starcke.services.apipostservices;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.ModeOfTravelDataModel;
import com.jalrera.starcke.model.dbModels.PurposeList;
import com.jalrera.starcke.mvp.intractor.MeetingDetailsIntractor;
import com.jalrera.starcke.mvp.intractorimp.MeetingDetailsIntractorImp;
import com.jalrera.starcke.mvp.presentor.ClientListDownloadPresentor;
import com.jalrera.starcke.mvp.presentorimp.ClientListDownloadPresentorImp;
import com.jalrera.starcke.mvp.views.ClientListDownloadView;
import com.jalrera.starcke.utils.CommonFunc;

import java.util.ArrayList;

public class DownloadDataService extends Service implements ClientListDownloadView {

    private Context context = null;
    private ClientListDownloadPresentor clientListDownloadPresentor = null;
    private OfflineDatabase offlineDatabase = null;
    /**
     * Holds a copy of the latest client list for LoadDatatask to write; it is cleared and refilled
     * on each client success.
     */
    private ArrayList<CustomerDataModel> customerDataModelsTemp = new ArrayList<>();
    private LoadDatatask loadDatatask = null;
    private MeetingDetailsIntractor meetingDetailsIntractor = null;
    private boolean isClientsDone = false;
    private boolean isPurposeDone = false;
    private boolean isMotDone = false;
    /**
     * Set from the client failure message and read by sendBroadcast to accept an empty client
     * table as done.
     */
    public Boolean noClientsMapped = false;


    @Override
    public void onCreate() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only as a started service; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = this;
        // Puts the service in the foreground with its notification before any download is
        // requested.
        showTheForegroundNotification();
        clientListDownloadPresentor = new ClientListDownloadPresentorImp(this);
        meetingDetailsIntractor = new MeetingDetailsIntractorImp();
        offlineDatabase = new OfflineDatabase(context);

        // Each list is fetched only when its table is empty. A start with all three tables
        // filled requests nothing, so it broadcasts and stops at once.
        if (offlineDatabase.getPurposesFromDBCount()<=0){
            clientListDownloadPresentor.reqTOGetPurposeListFromPresenter(context);
        }

        if (offlineDatabase.getMotFromDBCount()<=0){
            downloadMotData();
        }

        if (offlineDatabase.getClientsFromDBCount()<=0){
            clientListDownloadPresentor.reqToGetTheCompleteClientList(context);
        }

        if (offlineDatabase.getPurposesFromDBCount()>0 && offlineDatabase.getMotFromDBCount()>0 && offlineDatabase.getClientsFromDBCount()>0){
            sendBroadcast();
        }

        return START_NOT_STICKY;
    }

    private void downloadMotData(){
        // Both outcomes set isMotDone and call sendBroadcast, so every MOT response ends in a
        // broadcast. On failure the message is shown as both the title and the text of a
        // notification.
        meetingDetailsIntractor.reqToGetTheMOTListFromTheServer(context, new MeetingDetailsIntractor.OnMOTDetailsDownlodeLisner() {
            @Override
            public void OnMOTListDownlodeFail(String message,String alert, boolean isToast) {
                CommonFunc.showTheServiceClassErrorNotification(message, message,"NOTIFICATION_TYPE_NOTHING", context, true,false);
                isMotDone = true;
                sendBroadcast();
            }

            @Override
            public void OnMOTListDownlodeSuccess(ArrayList<ModeOfTravelDataModel> modeOfTravelDataModelArrayList) {

                for (ModeOfTravelDataModel modeOfTravelDataModel: modeOfTravelDataModelArrayList){
                    // Upsert keyed by MOT id: known ids are updated and new ones added, while rows
                    // missing from the response stay as they are.
                    if (offlineDatabase.isMotAlreadyPresent(modeOfTravelDataModel.getMotId())){
                        offlineDatabase.updateMotDetails(modeOfTravelDataModel);
                    }
                    else {
                        offlineDatabase.addMotToDatabase(modeOfTravelDataModel);
                    }
                }
                isMotDone = true;
                sendBroadcast();
            }
        });
    }

    /**
     * Writes the copied client list to the database off the main thread. As an inner class it
     * reads customerDataModelsTemp and offlineDatabase from the service.
     */
    public class LoadDatatask extends AsyncTask<Void, Void, Boolean>
    {

        private LoadDatatask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();


        }
        @Override
        protected Boolean doInBackground(Void... voids)
        {

            for (int i=0;i<customerDataModelsTemp.size();i++){
                // Every downloaded client is stored with status "1", whatever status it came with.
                customerDataModelsTemp.get(i).setStatus("1");
                offlineDatabase.addClientToDatabase(customerDataModelsTemp.get(i));
            }

            return true;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            isClientsDone = true;
            // After the clients are stored, a purpose request follows; its result triggers
            // downloadMotData, whose callback broadcasts. That is how the client path reaches
            // sendBroadcast.
            clientListDownloadPresentor.reqTOGetPurposeListFromPresenter(context);

        }
    }

    @Override
    public void afterClientListDownloadSuccess(ArrayList<CustomerDataModel> customerDataModelArrayList) {
        customerDataModelsTemp.clear();
        customerDataModelsTemp.addAll(customerDataModelArrayList);
        // An AsyncTask can execute only once, so each branch creates a new task. A task still
        // PENDING or RUNNING is cancelled first, and the else branch covers FINISHED.
        if (loadDatatask == null) {
            loadDatatask = new LoadDatatask();
            loadDatatask.execute();
        } else if (loadDatatask.getStatus() == AsyncTask.Status.RUNNING || loadDatatask.getStatus() == AsyncTask.Status.PENDING) {
            loadDatatask.cancel(true);
            loadDatatask = null;
            loadDatatask = new LoadDatatask();
            loadDatatask.execute();
        } else {
            loadDatatask = new LoadDatatask();
            loadDatatask.execute();
        }

    }

    @Override
    public void afterClientListDownloadFail(String message,String alert, boolean isToast) {
        // The flag depends on a substring of the server message; any other failure clears it. The
        // broadcast then reports whatever the tables hold now.
        if (message.contains("Sorry!!, No clients have been mapped for you")){
            noClientsMapped = true;
        }else {
            noClientsMapped = false;
        }
        CommonFunc.showTheServiceClassErrorNotification(message, message,"NOTIFICATION_TYPE_NOTHING", context, true,false);
        sendBroadcast();
    }

    @Override
    public void showClientsProgressDialog() {

    }

    @Override
    public void dismissClientsProgressDialog() {

    }

    @Override
    public void afterGettingClientCountSuccess(int clientCount) {

    }

    @Override
    public void afterGettingClientCountFail(String msg,String alert, boolean isToast) {

    }

    @Override
    public void downloadMeetingPurposeListFailed(String message,String alert, boolean isToast) {
        // A failed purpose download still goes on to the MOT download, so the chain still ends in
        // a broadcast.
        CommonFunc.showTheServiceClassErrorNotification(message, message,"NOTIFICATION_TYPE_NOTHING", context, true,false);
        isPurposeDone = true;
        downloadMotData();
    }

    @Override
    public void downloadMeetingPurposeListSuccess(ArrayList<PurposeList> purposeListArrayList) {

        for (PurposeList purposeList : purposeListArrayList){

            // Same upsert rule as for MOT rows, keyed by purpose id.
            if (offlineDatabase.isPurposeAlreadyPresent(purposeList.getPurposeID())){
                offlineDatabase.updatePurposeDetails(purposeList);
            }
            else {
                offlineDatabase.addPurposeToDatabase(purposeList);
            }

        }
        isPurposeDone = true;
        downloadMotData();

    }

    @Override
    public void onDestroy() {

    }

    private void showTheForegroundNotification() {
        CommonFunc.CreateTrackingNotificationChannel(context);


        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo);

        // Before Android 12 the flag replaces any earlier matching PendingIntent; from Android 12
        // on a mutability flag is required, and FLAG_MUTABLE is given.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, NavigationActivity.class), Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_MUTABLE
        );


        // On Android 8 and later the notification is shown only if this id names an existing
        // channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION");
        mBuilder.setSmallIcon(R.drawable.app_ticker_icon);
        mBuilder.setContentTitle("Field App");
        mBuilder.setLargeIcon(bmp);
        mBuilder.setTicker("Downloading started");
        mBuilder.setContentText("Downloading data..");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);

        // startForeground needs a non-zero id; 12 identifies this notification.
        startForeground(12, mBuilder.build());

    }

    /**
     * Flags come from row counts, not from the isClientsDone, isPurposeDone or isMotDone fields.
     * Example: 0 clients with noClientsMapped true, 4 MOT rows and 3 purposes give three true
     * flags, so the service stops. With 0 purposes it broadcasts and keeps running for later
     * callbacks.
     */
    private void sendBroadcast(){
        Boolean isClientListDownloaded = false;
        Boolean isMotListDownloaded = false;
        Boolean isPurposeListDownloaded = false;

        if (offlineDatabase.getClientsFromDBCount()!=0){
            isClientListDownloaded = true;
        }

        if (offlineDatabase.getMotFromDBCount()!=0){
            isMotListDownloaded = true;
        }

        if (offlineDatabase.getPurposesFromDBCount()!=0){
            isPurposeListDownloaded = true;
        }

        // An empty client list counts as downloaded when no clients are mapped to the user
        if (isClientListDownloaded==false){
            isClientListDownloaded = noClientsMapped;
        }

        Intent intent = new Intent("DATA_DOWNLOAD_LISNER_BROADCAST_NAME");
        intent.putExtra("DATA_DOWNLOAD_LISNER_BROADCAST_isClientListDownloaded", isClientListDownloaded);
        intent.putExtra("DATA_DOWNLOAD_LISNER_BROADCAST_isPurposeListDownloaded", isPurposeListDownloaded);
        intent.putExtra("DATA_DOWNLOAD_LISNER_BROADCAST_isMotListDownloaded", isMotListDownloaded);

        // Both branches send the same intent; only a fully true result also stops the service.
        if (isClientListDownloaded && isMotListDownloaded && isPurposeListDownloaded){
            context.sendBroadcast(intent);
            stopSelf();
        }else {
            context.sendBroadcast(intent);
        }

    }

}
