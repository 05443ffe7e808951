/*
 * Holds the details of a failed server call from construction, and saveExceptionToServer posts
 * them as form parameters to BASE_URL plus the exception endpoint. Nothing is retried.
 */
package com.jalrera.starcke.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Reports a failed server call (endpoint, message, request data) to the server's exception log.
 * The report is sent on a background thread and its answer is ignored.
 */
public class CommonExceptionHandler {

    private final String userId;
    private final String endpointName;
    private final String message;
    private final String requestData;

    public CommonExceptionHandler(Context context, String userId, String endpointName, String message, String requestData) {
        this.userId = userId;
        this.endpointName = endpointName;
        this.message = message;
        this.requestData = requestData;
    }

    public void saveExceptionToServer() {
        final HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns a null field into the text "null", so every parameter is always
        // present and never null.
        params.put("UserId", String.valueOf(userId));
        params.put("ApiName", String.valueOf(endpointName));
        params.put("ExceptionMessage", String.valueOf(message));
        params.put("RequestData", String.valueOf(requestData));
        // A new thread per report keeps the blocking post off the caller's thread, which on
        // Android must not be the main thread for network work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerConnectionUtils.performPostCall(ConstantUtils.BASE_URL + ConstantUtils.POST_SAVE_EXCEPTION_TO_SERVER, params);
            }
        }).start();
    }
}
