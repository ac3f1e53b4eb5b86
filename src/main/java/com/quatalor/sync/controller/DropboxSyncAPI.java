/*
 * Moves the profile bytes to and from one fixed URL, the SYNC_FILES endpoint followed by the
 * profile file name, with a new HttpURLConnection for each call. Both calls throw IOException on a
 * network failure or on a status outside 2xx. A static flag, set by the sync service, tells
 * screens whether a sync is in progress.
 */
package com.quatalor.sync.controller;

import android.content.Context;

import com.quatalor.core.apiclientv2.APIEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The storage server the encrypted profile is synced through (APIEndpoint.SYNC_FILES): upload
 * puts it there, download fetches it back.
 */
public class DropboxSyncAPI {

    public enum SyncType {
        IMPORT, EXPORT
    }

    private static final String PROFILE_FILE_NAME = "fillr_profile";
    /**
     * In milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 15000;
    /**
     * Static and volatile because it is written on the sync service's worker thread and read
     * elsewhere through any instance.
     */
    private static volatile boolean sServiceRunning = false;

    public DropboxSyncAPI(Context context) {
    }

    /**
     * True while the sync service is uploading or downloading.
     */
    public boolean isDropboxServiceRunning() {
        return sServiceRunning;
    }

    public static void setServiceRunning(boolean running) {
        sServiceRunning = running;
    }

    public void upload(byte[] encryptedProfile) throws IOException {
        HttpURLConnection connection = open();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(encryptedProfile);
            } finally {
                // The body is written and closed before the status is read, so the server answers
                // the complete upload.
                out.close();
            }
            checkStatus(connection);
        } finally {
            connection.disconnect();
        }
    }

    public byte[] download() throws IOException {
        HttpURLConnection connection = open();
        try {
            // An error status throws here, before any body is read.
            checkStatus(connection);
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(APIEndpoint.SYNC_FILES.getUrl() + PROFILE_FILE_NAME).openConnection();
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT);
        return connection;
    }

    private static void checkStatus(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // Integer division keeps the hundreds digit. 204 gives 2 and passes, 404 gives 4 and
        // throws, and -1 (no valid HTTP answer) gives 0 and throws.
        if (status / 100 != 2) {
            throw new IOException("The storage server answered " + status);
        }
    }
}
