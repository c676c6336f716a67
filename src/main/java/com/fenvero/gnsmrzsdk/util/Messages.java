/*
 * Type strings for DialogHelper.showToast, where only "ERROR" changes the result, to a long toast.
 */
package com.fenvero.gnsmrzsdk.util;

public final class Messages {
    public static String successType = "SUCCESS";
    public static String errorType = "ERROR";
    public static String infoType = "INFO";
    public static String warnType = "WARN";
    public static String normalType = "NORMAL";
    public static String normalIconType = "NORMAL_ICON";
}
