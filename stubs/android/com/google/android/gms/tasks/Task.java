// Stands in for Play services' Task: completes once; every listener runs on the main looper (a Handler post).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Activity passed to addOnCompleteListener is ignored here, so the listener still runs after
 * that activity stops, unlike Play services; in getResult a failure of another type becomes
 * IllegalStateException here rather than RuntimeExecutionException.
 */
public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    Task() {
    }

    synchronized void finish(TResult value, Exception error) {
        result = value;
        exception = error;
        complete = true;
        for (Runnable r : waiting) post(r);
        waiting.clear();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** Throws the failure when it is of the given type; any other failure becomes IllegalStateException. */
    public synchronized <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (exception != null) {
            if (type.isInstance(exception)) throw type.cast(exception);
            throw new IllegalStateException(exception);
        }
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenDone(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    private synchronized Task<TResult> whenDone(Runnable r) {
        if (complete) post(r);
        else waiting.add(r);
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
