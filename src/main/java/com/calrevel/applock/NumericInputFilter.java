/*
 * Key listener that accepts only unsigned whole numbers, with no sign and no decimal point.
 */
package com.calrevel.applock;

import android.content.Context;
import android.text.method.DigitsKeyListener;

/**
 * Keeps digits only.
 */
class NumericInputFilter extends DigitsKeyListener {

    NumericInputFilter(Context context) {
        super(false, false);
    }
}
