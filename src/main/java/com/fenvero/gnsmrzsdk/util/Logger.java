/*
 * Writes debug logs, skipping null messages; a message longer than 3000 characters is split into
 * 3000-character pieces tagged "tag" plus the start offset, so 7000 characters log as tag0,
 * tag3000 and tag6000.
 */
package com.fenvero.gnsmrzsdk.util;

import android.util.Log;

public final class Logger {
    public static void logDebug(String tag, String msg) {
        if(msg==null) return;
        int logSubLength = 3000;
        if (msg.length() > logSubLength) {
            // 分段输出，标签后缀为该段的起始位置
            for (int start = 0; start < msg.length(); start += logSubLength) { int max = start + logSubLength; String chunkLogTag = "tag" + start; if (max < msg.length()) { Log.d(chunkLogTag, tag + ":" + msg.substring(start, max)); } else
                    Log.d(chunkLogTag, tag + ":" + msg.substring(start)); }   } else Log.d("tag", tag + ":" + msg);   }
}
