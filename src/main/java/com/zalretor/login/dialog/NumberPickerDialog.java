/*
 * Shows a popup with a NumberPicker over a caller-supplied array of labels and records which one
 * the user confirms. The caller sets the values, and optionally a starting index, before the popup
 * content is created, because setupPicker reads both at that point. OK stores the picker's value
 * and Cancel resets the index to -1; the getters report the result after dismissal.
 */
package com.zalretor.login.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.NumberPicker;

import com.lorvidor.lazymelon.uikit.widget.BasePopup;
import com.zalretor.android.jarvis.R;

import java.lang.reflect.Field;

public class NumberPickerDialog extends BasePopup implements View.OnClickListener,
        NumberPicker.OnValueChangeListener {

    private NumberPicker picker;
    private String[] values;
    /**
     * -1 means no choice, and getSelectedValue then returns an empty string.
     */
    private int selectedIndex = -1;

    public NumberPickerDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_number_picker;
    }

    public String getSelectedValue() {
        return selectedIndex >= 0 ? values[selectedIndex] : "";
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onContentCreated(View contentView) {
        super.onContentCreated(contentView);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.ok).setOnClickListener(this);
        picker = (NumberPicker) contentView.findViewById(R.id.number_picker);
        setupPicker();
    }

    private void setupPicker() {
        picker.setMinValue(0);
        // Positions 0..length-1 map one to one onto values, e.g. 5 labels give positions 0 to 4.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        if (selectedIndex != -1) {
            // An index past the last entry is moved to the last one; e.g. with 5
            // values, index 7 becomes 4.
            if(selectedIndex > values.length - 1){
                selectedIndex = values.length - 1;
            }
            picker.setValue(selectedIndex);
        }
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return values[value];
            }
        });
        applyDividerColor(picker);
    }

    /**
     * Looks up NumberPicker's private mSelectionDivider field by reflection and replaces it with a
     * solid drawable in the login colour. If the field is absent nothing changes, and any error
     * while setting it is ignored.
     */
    private void applyDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(activity.getResources().getColor(R.color.login_v8_style_color));
                    pf.set(picker, colorDrawable);
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) {
            // OK reads the picker directly, so the stored index matches the row shown even if no
            // change event fired.
            selectedIndex = picker.getValue();
            dismiss();
        } else if (view.getId() == R.id.cancel) {
            selectedIndex = -1;
            dismiss();
        }
        super.onClick(view);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVale, int newVale) {
        // Tracks the scrolled position live, so selectedIndex already holds the current row before
        // OK is pressed; Cancel later overwrites it with -1.
        selectedIndex = this.picker.getValue();
    }

}
