/*
 * Opens or closes the soft keyboard for one EditText through the activity's InputMethodManager.
 */
package com.callenia.stylish.namemaker.creator.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void setKeyboardVisible(Activity activity, EditText editText, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // The field takes focus first, because showSoftInput opens the keyboard only for the
            // view that has focus.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Closing goes through the window token of the field, so it closes the keyboard for
            // that whole window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
