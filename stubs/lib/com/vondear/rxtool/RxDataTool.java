/*
 * Stand-in for RxTool (com.vondear.rxtool, not served by any registry): isNumber.
 */
package com.vondear.rxtool;

public class RxDataTool {
    /** True when the text is a number: digits, optionally with one decimal part. */
    public static boolean isNumber(String str) {
        return str != null && str.matches("[0-9]+(\\.[0-9]+)?");
    }
}
