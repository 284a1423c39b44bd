/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served on Maven Central): the
 * called members, downloading over HTTP with OkHttp into the folder and name given, the outcome
 * told on the main thread.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class PRDownloader {

    private PRDownloader() {
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(url, new File(dirPath, fileName));
    }

    public static final class Builder {
        private final String url;
        private final File file;

        Builder(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Builder build() {
            return this;
        }

        /**
         * The listener is ignored and never called in this stub, unlike PRDownloader, which passes
         * download progress to it while the file is being fetched.
         */
        public Builder setOnProgressListener(OnProgressListener listener) {
            return this;
        }

        public int start(OnDownloadListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> listener.onError(new Error(e.toString())));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response answer = response; InputStream body = answer.body().byteStream()) {
                        if (!answer.isSuccessful()) {
                            throw new IOException("HTTP " + answer.code());
                        }
                        file.getParentFile().mkdirs();
                        Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        main.post(listener::onDownloadComplete);
                    } catch (IOException e) {
                        main.post(() -> listener.onError(new Error(e.toString())));
                    }
                }
            });
            return url.hashCode();
        }
    }

    public interface OnProgressListener {
        void onProgress(Object progress);
    }
}
