package com.mineza.tms.app.mobile.driver.utils;

public class StringUtils {

    /**
     * True when the string holds a character other than white space.
     */
    public static boolean hasText(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
