// Stand-in for Firebase Storage's StorageTask, written for this project.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A storage task: besides its end it reports progress. Progress listeners get the latest
 * progress on the main thread, also when added later. This stand-in never pauses a task, so
 * paused listeners are kept but never called.
 */
public class StorageTask<TResult> extends Task<TResult> {

    private final List<OnProgressListener<? super TResult>> progressListeners = new ArrayList<>();
    private TResult progress;

    StorageTask() {
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    public StorageTask<TResult> addOnProgressListener(OnProgressListener<? super TResult> listener) {
        TResult latest;
        synchronized (this) {
            progressListeners.add(listener);
            latest = progress;
        }
        if (latest != null) {
            postProgress(listener, latest);
        }
        return this;
    }

    public StorageTask<TResult> addOnPausedListener(OnPausedListener<? super TResult> listener) {
        return this;
    }

    void progress(TResult snapshot) {
        List<OnProgressListener<? super TResult>> listeners;
        synchronized (this) {
            progress = snapshot;
            listeners = new ArrayList<>(progressListeners);
        }
        for (OnProgressListener<? super TResult> listener : listeners) {
            postProgress(listener, snapshot);
        }
    }

    void succeed(TResult value) {
        setResult(value);
    }

    void fail(Exception e) {
        setException(e);
    }

    private void postProgress(final OnProgressListener<? super TResult> listener, final TResult snapshot) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(snapshot);
            }
        });
    }
}
