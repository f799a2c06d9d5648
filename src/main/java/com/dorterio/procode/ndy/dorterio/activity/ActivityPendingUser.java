/*
 * Empty activity that adds nothing beyond what AppCompatActivity provides.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.support.v7.app.AppCompatActivity;

public class ActivityPendingUser extends AppCompatActivity {
}
