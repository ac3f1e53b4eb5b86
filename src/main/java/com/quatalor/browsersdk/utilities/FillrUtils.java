/*
 * Static helpers that read app assets and streams as text, check whether a package is installed,
 * and parse JSON. Failures come back as null or false instead of exceptions, and asset read errors
 * are also passed to ErrorReportHandler.
 */
package com.quatalor.browsersdk.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import com.quatalor.core.ErrorReportHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FillrUtils {

    /**
     * The asset's text, or null when it cannot be read.
     */
    public static String getFileFromAssets(Context context, String fileName) {
        // Try-with-resources closes the asset stream whether the read succeeds or throws.
        try (InputStream in = context.getAssets().open(fileName)) {
            return streamToString(in);
        } catch (IOException e) {
            ErrorReportHandler.reportException(e);
            return null;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the stream to its end as UTF-8. A null stream gives null.
     */
    public static String streamToString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // All bytes are collected before decoding, so a multi-byte UTF-8 character split across
        // two 4096-byte reads still decodes correctly.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    public static JSONObject parsedJsonOrNull(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
