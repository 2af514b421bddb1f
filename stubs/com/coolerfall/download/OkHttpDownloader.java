// Stand-in for the coolerfall Android-HttpDownloadManager library: fetches a URL with OkHttp.
package com.coolerfall.download;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDownloader {

    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }

    /** A GET of url; the caller reads and closes the response. */
    Response get(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
