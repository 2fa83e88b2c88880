/*
 * Stand-in for part of the Qiniu Android SDK 8.x, which no registry serves (Maven Central has only
 * 7.5.2, which lacks these members): only what UploadService and its handlers call.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.qiniu.android.http.ResponseInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a file to the zone's upload host in one POST whose body is written piece by piece:
 * the key goes in the query, the token in the Authorization header. Handlers run on the main thread,
 * and the upload goes on once each progress call has run.
 */
public final class UploadManager {
    static final int PIECE_SIZE = 256 * 1024;

    private final Configuration configuration;

    public UploadManager(Configuration configuration) {
        this.configuration = configuration;
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        ResponseInfo info = new ResponseInfo(-1);
        JSONObject response = null;
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(filePath)) {
            long size = new File(filePath).length();
            URL url = new URL(configuration.zone.upHost + "/?key=" + URLEncoder.encode(key, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(size);
            connection.setRequestProperty("Authorization", "UpToken " + token);
            OutputStream out = connection.getOutputStream();
            byte[] piece = new byte[PIECE_SIZE];
            long sent = 0;
            for (int read; (read = in.read(piece)) != -1; ) {
                if (options.cancellationSignal.isCancelled()) {
                    throw new IOException("cancelled");
                }
                out.write(piece, 0, read);
                sent += read;
                double percent = (double) sent / size;
                onMain(() -> options.progressHandler.progress(key, percent));
            }
            info = new ResponseInfo(connection.getResponseCode());
            InputStream body = info.isOK() ? connection.getInputStream() : connection.getErrorStream();
            if (body != null) {
                response = new JSONObject(new String(body.readAllBytes(), "UTF-8"));
            }
        } catch (IOException | JSONException | InterruptedException e) {
            Log.w("UploadManager", "upload of " + key + " ended: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        ResponseInfo finalInfo = info;
        JSONObject finalResponse = response;
        try {
            onMain(() -> completionHandler.complete(key, finalInfo, finalResponse));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void onMain(Runnable task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        done.await();
    }
}
