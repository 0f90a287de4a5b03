/*
 * Key listener that limits typed input to ASCII letters and digits. It reports plain text input,
 * so the keyboard offered is a text one rather than a number pad.
 */
package com.calrevel.applock;

import android.content.Context;
import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Keeps letters and digits only.
 */
class PasswordInputFilter extends NumberKeyListener {
    /**
     * Each character in this set is let through and everything else is dropped, so spaces and
     * punctuation never reach the field.
     */
    private static final char[] ACCEPTED =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    PasswordInputFilter(Context context) {
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
