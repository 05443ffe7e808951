/*
 * Compound view that stacks a label, a Spinner and a red error line vertically, built in code
 * rather than from a layout. The constructor reads android:entries and android:text from the XML
 * attributes to fill the spinner and the label. The widget registers itself as the spinner's
 * selection listener: every selection first refreshes the error line through updateError and then
 * forwards the event to an optional OnItemChosenListener, passing the widget as the first argument
 * so one listener can serve several spinners.
 */
package com.jalrera.starcke.customwidgits;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A label (android:text), a Spinner (items from android:entries or setItemsArray) and an error
 * line. The error text shows while the first item is selected, once setDefaultErrorText has
 * given one and unless setDefaultErrorEnabled(false).
 */
public class LabelledSpinner extends LinearLayout implements AdapterView.OnItemSelectedListener {

    /**
     * Mirrors AdapterView.OnItemSelectedListener with the LabelledSpinner added, so a shared
     * listener can tell which widget fired.
     */
    public interface OnItemChosenListener {
        void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id);

        void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView);
    }

    private final TextView labelTextView;
    private final Spinner spinner;
    private final TextView errorTextView;
    private OnItemChosenListener onItemChosenListener = null;
    /**
     * Enabled by default, but nothing shows until defaultErrorText is set.
     */
    private boolean isDefaultErrorEnabled = true;
    private String defaultErrorText = null;

    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        labelTextView = new TextView(context);
        spinner = new Spinner(context);
        errorTextView = new TextView(context);
        errorTextView.setTextColor(Color.RED);
        errorTextView.setVisibility(GONE);
        addView(labelTextView);
        addView(spinner);
        addView(errorTextView);

        // The attribute ids must be in ascending order: entries < text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries, android.R.attr.text});
        // Indices 0 and 1 follow the order of the attribute array above; each is null when the
        // attribute is absent.
        CharSequence[] entries = typedArray.getTextArray(0);
        CharSequence label = typedArray.getText(1);
        // The TypedArray must be recycled once its values are read.
        typedArray.recycle();

        labelTextView.setText(label);
        // A missing label hides the TextView so it takes no space.
        labelTextView.setVisibility(label == null ? GONE : VISIBLE);
        if (entries != null) {
            setAdapter(entries);
        }
        // Selections reach onItemSelected below, which refreshes the error before notifying the
        // listener.
        spinner.setOnItemSelectedListener(this);
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /**
     * Same path as android:entries, so it replaces any entries given in XML.
     */
    public void setItemsArray(String[] items) {
        setAdapter(items);
    }

    private void setAdapter(CharSequence[] items) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Goes through the spinner, so a changed selection comes back through onItemSelected and
     * updates the error.
     */
    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public void setOnItemChosenListener(OnItemChosenListener onItemChosenListener) {
        this.onItemChosenListener = onItemChosenListener;
    }

    /** Colours the label. */
    public void setColor(@ColorRes int colorRes) {
        labelTextView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setDefaultErrorEnabled(boolean isEnabled) {
        isDefaultErrorEnabled = isEnabled;
        updateError();
    }

    public void setDefaultErrorText(String errorText) {
        defaultErrorText = errorText;
        updateError();
    }

    private void updateError() {
        // Position 0 acts as the placeholder: with error text set and item 0 selected show is
        // true, selecting item 2 makes it false, and an empty spinner reports -1, so no error
        // shows.
        boolean show = isDefaultErrorEnabled && defaultErrorText != null && spinner.getSelectedItemPosition() == 0;
        // The text is set even when hidden, so a later selection of item 0 only has to change
        // visibility.
        errorTextView.setText(defaultErrorText);
        errorTextView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View itemView, int position, long id) {
        updateError();
        if (onItemChosenListener != null) {
            onItemChosenListener.onItemChosen(this, adapterView, itemView, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (onItemChosenListener != null) {
            onItemChosenListener.onNothingChosen(this, adapterView);
        }
    }
}
