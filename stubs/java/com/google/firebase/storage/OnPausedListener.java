// Stand-in for Firebase Storage's OnPausedListener, written for this project.
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
