/*
 * Callback given the ARGB pixel colour ColorPickerView read from its palette.
 */
package com.cydavo.home.widget.colorpickerview;

/**
 * Told the colour under the finger each time ColorPickerView picks one.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
