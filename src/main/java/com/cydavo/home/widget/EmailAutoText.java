/*
 * Adds nothing to CustomEditText; its one constructor, taking a Context and an AttributeSet, lets
 * layouts inflate it.
 */
package com.cydavo.home.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The account (email) field of the login and register screens.
 */
public class EmailAutoText extends CustomEditText {

    public EmailAutoText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
