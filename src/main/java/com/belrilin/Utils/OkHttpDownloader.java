/*
 * Adapts an OkHttp client to Picasso's Downloader contract, backed by an on-disk HTTP cache. The
 * convenience constructors chain from a context to a cache directory, then to a size derived from
 * the disk, then to a client built with that cache. load maps Picasso's network policy flags onto
 * OkHttp cache directives, runs the request synchronously and hands back the body stream; shutdown
 * closes the client's cache.
 */
package com.belrilin.Utils;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class OkHttpDownloader implements Downloader {
    private final Call.Factory client;
    private final Cache cache;

    public OkHttpDownloader(Context context) {
        this(createCacheDir(context));
    }

    public OkHttpDownloader(File cacheDir) {
        this(cacheDir, calculateDiskCacheSize(cacheDir));
    }

    public OkHttpDownloader(File cacheDir, long maxSize) {
        this(createClient(cacheDir, maxSize));
    }

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
        // client.cache() is null when the client was built without a cache, which shutdown checks
        // for.
        this.cache = client.cache();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        // Stays null for policy 0, so the request carries no cache directive and OkHttp applies
        // its normal HTTP caching.
        CacheControl cacheControl = null;

        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        // execute() is synchronous and blocks the calling thread; the open body stream is returned
        // below, so it is not closed here.
        okhttp3.Response response = client.newCall(builder.build()).execute();
        int responseCode = response.code();
        // Any code of 300 or more, such as 404 or 503, releases the connection by closing the body
        // and is reported as a ResponseException carrying the code.
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + " " + response.message(), networkPolicy,
                    responseCode);
        }

        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());

    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Create the default cache directory.
     */
    private static File createCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), "is-picasso-cache");
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Create disk cache size.
     */
    private static long calculateDiskCacheSize(File dir) {
        // Aims for 2% of the volume's total size, clamped to 5–50 MB: a 1 GB volume gives about
        // 20.5 MB, a 16 GB one about 328 MB, cut to 50 MB. If StatFs rejects the path, the 5 MB
        // default stays.
        long size = 5 * 1024 * 1024; // 5MB default
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            //noinspection deprecation
            long blockCount = statFs.getBlockCount();
            //noinspection deprecation
            long blockSize = statFs.getBlockSize();
            size = blockCount * blockSize / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
    }

    private static OkHttpClient createClient(File cacheDir, long maxSize) {
        return new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, maxSize))
                .build();
    }
}
