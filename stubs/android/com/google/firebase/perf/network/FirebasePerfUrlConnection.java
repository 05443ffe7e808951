// Stands in for Firebase Performance's FirebasePerfUrlConnection: no tracing, the connection is returned as is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
