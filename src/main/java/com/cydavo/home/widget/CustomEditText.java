/*
 * Recolours its text after every edit by running the current TextVerifier on the trimmed text.
 * Text that passes gets the colours the field had when built; text that fails turns red.
 * FormatVerifier and LengthVerifier are the two verifiers here, and either is set with
 * setTextVerifier.
 */
package com.cydavo.home.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.cydavo.home.util.NetworkUtils;

/**
 * An input field that checks its text with a TextVerifier as it is typed: text that fails the
 * check is shown in red.
 */
public class CustomEditText extends AppCompatEditText {

    private TextVerifier verifier;
    private ColorStateList normalColors;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured before any red is set, so it holds the XML or theme colours that valid text
        // returns to.
        normalColors = getTextColors();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No verifier, or empty text, always counts as valid. A new verifier takes effect
                // only at the next edit, since nothing re-checks the current text when it is set.
                boolean valid = verifier == null || s.length() == 0 || verifier.verify(s.toString().trim());
                if (valid) {
                    setTextColor(normalColors);
                } else {
                    setTextColor(Color.RED);
                }
            }
        });
    }

    public void setTextVerifier(TextVerifier verifier) {
        this.verifier = verifier;
    }

    public interface TextVerifier {
        boolean verify(String text);
    }

    /**
     * An email address.
     */
    public static class FormatVerifier implements TextVerifier {
        @Override
        public boolean verify(String text) {
            return NetworkUtils.isValidEmail(text);
        }
    }

    public static class LengthVerifier implements TextVerifier {
        private final int min;
        private final int max;

        public LengthVerifier(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean verify(String text) {
            // Both bounds are inclusive and measured after trimming: with (6, 16), 5 characters
            // fail and 6 pass.
            return text.length() >= min && text.length() <= max;
        }
    }
}
