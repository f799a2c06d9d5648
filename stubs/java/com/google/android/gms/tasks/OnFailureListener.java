// Stand-in for the Play services tasks library's OnFailureListener, written for this project.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
