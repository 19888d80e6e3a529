/*
 * Stream helpers that copy bytes in 1 KB chunks, and that compress a Bitmap to JPEG in memory so
 * it can be read or saved. copy flushes and then closes both streams, even when reading or writing
 * fails. copyToFile and saveBitmap build on copy, creating or truncating the named file.
 */
package com.dornemex.youshang.android.scm.common;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int len;
        try {
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            out.flush();
        } finally {
            // The nested finally closes the input even when closing the output throws.
            try {
                out.close();
            } finally {
                in.close();
            }
        }
    }

    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        copy(in, out);
    }

    public static void copyToFile(InputStream in, String fileName)
            throws IOException {
        OutputStream out = new FileOutputStream(fileName);
        copy(in, out);
    }

    public static InputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 on the 0 to 100 scale; the whole JPEG is held in memory before it is read.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        ByteArrayInputStream swapStream = new ByteArrayInputStream(
                baos.toByteArray());
        return swapStream;
    }

    public static void saveBitmap(Bitmap bitmap, String fileName)
            throws IOException {
        InputStream in = bitmapToStream(bitmap);
        copyToFile(in, fileName);
    }

}
