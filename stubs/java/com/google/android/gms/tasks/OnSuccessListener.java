// Stand-in for the Play services tasks library's OnSuccessListener, written for this project.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
