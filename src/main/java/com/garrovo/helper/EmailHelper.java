/*
 * True only for non-empty text fully matching Android's EMAIL_ADDRESS pattern; null gives false.
 */
package com.garrovo.helper;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailHelper {

    public final static boolean isValid(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
