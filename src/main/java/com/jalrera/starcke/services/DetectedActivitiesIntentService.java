/*
 * Turns an activity-recognition result into one of four labels and broadcasts it with a flag
 * saying whether location requests should start. It pulls the probable activities from the
 * incoming intent and keeps the confidence of each activity type it tracks. It then picks
 * "Unknown", "Vehicle", "Walking" or "Still" by fixed thresholds. Only "Still" goes out with the
 * flag set to false.
 */
package com.jalrera.starcke.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

/**
 * This is service class that detects type of activity and send a broadcast
 */
public class DetectedActivitiesIntentService extends IntentService {

    public DetectedActivitiesIntentService() {
        super("DetectedActivitiesIS");
    }

    /**
     * The action and both extra keys are plain strings, so a receiver must register for exactly
     * this action and read exactly these keys.
     */
    private void sendActivityBroadcast(String activity, boolean isStartLocReq) {
        Intent intent = new Intent("ACTIVITY_DETECTION_BROADCAST_RECIVER_ACTION_NAME");
        intent.putExtra("ACTIVITY_DETECTION_BROADCAST_IS_START_LOC_REQ_BOOLEAN_KEY", isStartLocReq);
        intent.putExtra("ACTIVITY_DETECTION_BROADCAST_DETECTED_USER_ACTIVITY_KEY", activity);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public final void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();

        // Each confidence starts at 0, so a type missing from the list counts as zero; if a type
        // appears twice, the later entry's confidence wins.
        int unknownConfidence = 0;
        int inVehicleConfidence = 0;
        int onBicycleConfidence = 0;
        int walkingConfidence = 0;
        int runningConfidence = 0;
        int onFootConfidence = 0;

        for (int i = 0; i < detectedActivities.size(); i++) {
            switch (detectedActivities.get(i).getType()) {
                case DetectedActivity.ON_BICYCLE: {
                    onBicycleConfidence = detectedActivities.get(i).getConfidence();
                    break;
                }
                case DetectedActivity.RUNNING: {
                    runningConfidence = detectedActivities.get(i).getConfidence();
                    break;
                }
                case DetectedActivity.IN_VEHICLE : {
                    inVehicleConfidence = detectedActivities.get(i).getConfidence();
                    break;
                }
                case DetectedActivity.TILTING: {
                    detectedActivities.get(i).getConfidence();
                    break;
                }
                case DetectedActivity.WALKING: {
                    walkingConfidence = detectedActivities.get(i).getConfidence();
                    break;
                }
                case DetectedActivity.ON_FOOT: {
                    onFootConfidence = detectedActivities.get(i).getConfidence();
                    break;
                }
                case DetectedActivity.STILL: {
                    detectedActivities.get(i).getConfidence();
                    break;
                }
                case DetectedActivity.UNKNOWN: {
                    // The UNKNOWN confidence counts toward the vehicle check below.
                    unknownConfidence = detectedActivities.get(i).getConfidence();
                    break;
                }
            }
        }

        // The vehicle test adds UNKNOWN to IN_VEHICLE: vehicle 20 plus unknown 15 gives 35, which
        // is at least 30, and unknown 15 is not above 30, so "Vehicle" is sent. Unknown 35 alone
        // gives "Unknown". Unknown exactly 30 with vehicle 0 passes the sum test but not the
        // strict test, so it also gives "Vehicle".
        if ((inVehicleConfidence + unknownConfidence) >= 30) {
            if(unknownConfidence > 30) {
                sendActivityBroadcast("Unknown",true);
            }else{
                sendActivityBroadcast("Vehicle",true);
            }
        }else if (onBicycleConfidence >= 75 || walkingConfidence >= 75 || runningConfidence >= 75 || onFootConfidence >= 75){
            sendActivityBroadcast("Walking",true);
        }else{
            // This is the only branch that sends false for the start-location-request flag.
            sendActivityBroadcast("Still",false);
        }
    }
}
