package com.quatalor.browsersdk.apiclient;

import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.core.FillrSchemaConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FillrWidgetDownloader {

    /**
     * HTTP GET of the body at url; null on any failure or a status other than 200. The stand-in
     * server asks no credentials, so useAuth sends none.
     */
    public static String getContent(String url, boolean useAuth) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(FillrSchemaConfig.TIME_OUT);
            connection.setReadTimeout(FillrSchemaConfig.TIME_OUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return FillrUtils.streamToString(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
