package com.calrevel.applock;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps digits only.
 */
class NumericInputFilter implements InputFilter {
    final Context context;

    NumericInputFilter(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        return source.subSequence(start, end).toString().replaceAll("[^0-9]", "");
    }
}
