// Stand-in for the Play services tasks library's Task, written for this project.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of work that ends once, with a result or an exception. Listeners are called on the
 * main thread, also those added after the end.
 */
public class Task<TResult> {

    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    protected Task() {
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        synchronized (this) {
            successListeners.add(listener);
            if (!complete) {
                return this;
            }
        }
        if (exception == null) {
            postSuccess(listener);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            failureListeners.add(listener);
            if (!complete) {
                return this;
            }
        }
        if (exception != null) {
            postFailure(listener);
        }
        return this;
    }

    /** Ends the task with a result and tells the success listeners. */
    protected void setResult(TResult value) {
        List<OnSuccessListener<? super TResult>> listeners;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            result = value;
            complete = true;
            listeners = new ArrayList<>(successListeners);
        }
        for (OnSuccessListener<? super TResult> listener : listeners) {
            postSuccess(listener);
        }
    }

    /** Ends the task with an exception and tells the failure listeners. */
    protected void setException(Exception e) {
        List<OnFailureListener> listeners;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            exception = e;
            complete = true;
            listeners = new ArrayList<>(failureListeners);
        }
        for (OnFailureListener listener : listeners) {
            postFailure(listener);
        }
    }

    /** Runs the given code on the main thread, after the current work there. */
    protected static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void postSuccess(final OnSuccessListener<? super TResult> listener) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    private void postFailure(final OnFailureListener listener) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(exception);
            }
        });
    }
}
