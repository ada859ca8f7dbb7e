/*
 * Builds a JSON report on the caller's thread from the package name and Constants.apkVersion, then
 * posts it on a new background thread to Constants.extraHeadersUrl plus a trailing slash. The
 * response code and body are only logged. Any failure from connecting to reading the reply is
 * caught and logged, so the caller never sees an error and gets no result back.
 */
package utils.gamebox.req;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

import utils.Constants;

/**
 * Posts the app's launch report to the game portal.
 */
public class ProtocolBase {
    private static class LaunchReport {
        String packageName;
        int apkVersion;
    }

    public static void postRequest(Context context) {
        final LaunchReport report = new LaunchReport();
        report.packageName = context.getPackageName();
        report.apkVersion = Constants.apkVersion;
        // Gson names the keys after the fields, giving {"packageName":"...","apkVersion":N}.
        final String body = new Gson().toJson(report);
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Constants.extraHeadersUrl + "/").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The body is written and its stream closed before the response is read,
                    // because HttpURLConnection completes the request only when the reply is read.
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    try (InputStream in = conn.getInputStream()) {
                        Log.d("ProtocolBase", conn.getResponseCode() + " " + IOUtils.toString(in, StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    Log.e("ProtocolBase", "launch report failed", e);
                }
            }
        }.start();
    }
}
