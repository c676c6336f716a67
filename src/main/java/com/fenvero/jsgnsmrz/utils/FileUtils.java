/*
 * Appends one line of UTF-8 text, ended by CRLF, to a file, creating its folder first.
 */
package com.fenvero.jsgnsmrz.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    /**
     * 把一行文本追加到 dir/name（目录不存在时创建）
     */
    public static void writeTxtToFile(String text, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        // true opens the file in append mode, so repeated calls add lines. An IOException is only
        // logged.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name), true)) {
            out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            myUtils.log("写文件失败", e.toString());
        }
    }
}
