/*
 * Builds a titled multi-choice dialog over three fixed labels, with none checked at the start.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class DialogSelection extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String[] items = { "TEST 1", "TEST 2", "TEST 3"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Pilih")
                .setMultiChoiceItems(items, null,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, int item,
                                                boolean isChecked) {
                            }
                        });


        return builder.create();
    }

}
