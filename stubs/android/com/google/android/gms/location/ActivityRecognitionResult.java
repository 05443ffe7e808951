// Stands in for Play services' ActivityRecognitionResult. Intent extras: "activity_types" and "activity_confidences" (int[] of equal length).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult {
    public static final String EXTRA_TYPES = "activity_types";
    public static final String EXTRA_CONFIDENCES = "activity_confidences";

    private final ArrayList<DetectedActivity> activities = new ArrayList<>();

    private ActivityRecognitionResult(int[] types, int[] confidences) {
        for (int i = 0; i < types.length; i++) activities.add(new DetectedActivity(types[i], confidences[i]));
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getIntArrayExtra(EXTRA_TYPES) != null
                && intent.getIntArrayExtra(EXTRA_CONFIDENCES) != null;
    }

    /** Null when the intent carries no result. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        return new ActivityRecognitionResult(intent.getIntArrayExtra(EXTRA_TYPES), intent.getIntArrayExtra(EXTRA_CONFIDENCES));
    }

    /** Most probable first, as sent. */
    public List<DetectedActivity> getProbableActivities() {
        return activities;
    }
}
