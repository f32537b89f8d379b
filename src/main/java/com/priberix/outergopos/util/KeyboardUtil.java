/*
 * Shows or hides the soft keyboard for one text field through the system input method service.
 */
package com.priberix.outergopos.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    public static void showKeyboard(Context context, EditText editText) {
        // The field must hold focus first, or showSoftInput does not open the keyboard for it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the field's window token, not by focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
