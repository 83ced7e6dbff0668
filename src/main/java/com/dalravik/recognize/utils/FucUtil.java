/*
 * Reads a whole asset file into a string in the given charset.
 */
package com.dalravik.recognize.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FucUtil {
    /**
     * The text of an asset, or "" when it cannot be read.
     */
    public static String readFile(Context context, String file, String code) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the asset stream whether the read ends normally or by an
        // exception.
        try (InputStream in = context.getAssets().open(file)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // code is a charset name. An unknown name throws UnsupportedEncodingException, which
            // is an IOException, so it also ends in the empty string.
            return out.toString(code);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
