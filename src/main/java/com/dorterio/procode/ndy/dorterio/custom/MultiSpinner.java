package com.dorterio.procode.ndy.dorterio.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * A Spinner whose click opens a dialog where several items can be ticked. Its one shown item, and
 * so getSelectedItem(), is allText when none or all are ticked, else the ticked names joined by
 * ", ".
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnCancelListener {

    private List<String> items;
    private boolean[] selected;
    private String allText;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
    }

    /**
     * Closing the dialog, by its OK button or otherwise, keeps the ticks and reports them.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        showSelection();
        listener.onItemsSelected(selected);
    }

    /**
     * Before setItems the spinner has nothing to tick and behaves as a plain Spinner.
     */
    @Override
    public boolean performClick() {
        if (items == null) {
            return super.performClick();
        }
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(this)
                .show();
        return true;
    }

    /**
     * saved is the filter kept earlier: "Semua" or null ticks nothing, else each item whose index
     * or name it holds in brackets ("[0]", "[SPM]") is ticked.
     */
    public void setItems(List<String> items, String allText, MultiSpinnerListener listener, String saved) {
        this.items = items;
        this.allText = allText;
        this.listener = listener;
        selected = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            selected[i] = saved != null
                    && (saved.contains("[" + i + "]") || saved.contains("[" + items.get(i) + "]"));
        }
        showSelection();
    }

    private void showSelection() {
        StringBuilder text = new StringBuilder();
        int ticked = 0;
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                if (ticked > 0) {
                    text.append(", ");
                }
                text.append(items.get(i));
                ticked++;
            }
        }
        String shown = (ticked == 0 || ticked == items.size()) ? allText : text.toString();
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{shown}));
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}
