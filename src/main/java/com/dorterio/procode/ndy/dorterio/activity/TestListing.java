/*
 * Activity that only shows the activity_test_listing layout and sets the Firebase Android context,
 * with no data loading of its own.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.firebase.client.Firebase;
import com.dorterio.procode.ndy.dorterio.R;

public class TestListing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_listing);
        Firebase.setAndroidContext(getApplicationContext());
    }
}
