/*
 * Wraps android.util.Base64. Encoding produces one unbroken line, decoding accepts line breaks,
 * and a helper writes decoded bytes straight to a file.
 */
package com.fenvero.jsgnsmrz.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * 把 Base64 文本解码后写成 PDF 文件（目录不存在时创建）
     */
    public static void base64StringToPdfFile(String base64, String path) {
        File file = new File(path);
        // Creates missing parent directories so opening a file in a new folder does not fail.
        file.getParentFile().mkdirs();
        // Opening without append replaces any existing file. Write errors are only logged, so
        // callers cannot tell whether the file exists.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(decode(base64));
        } catch (IOException e) {
            myUtils.log("PDF写入失败", e.toString());
        }
    }
}
