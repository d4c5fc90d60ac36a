package com.dorbetec.ende.utils.network;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application object: holds the one Volley request queue, the image loader and its in-memory
 * bitmap cache. It must be named as android:name of the manifest's application, because the
 * controls and preference providers reach the context through getContexts().
 */
public class ApplicationController extends Application {

    private static ApplicationController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private BitmapCache mImageCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here. Before onCreate runs, getInstance returns null and getContexts throws
        // NullPointerException.
        mInstance = this;
    }

    public static synchronized ApplicationController getInstance() {
        return mInstance;
    }

    public static Context getContexts() {
        // Uses the application context, so holders of it are tied to no activity.
        return mInstance.getApplicationContext();
    }

    private RequestQueue getRequestQueue() {
        // Created on first use and reused for every later request.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Queues the request; the tag marks it so that requests of one kind can be told apart.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), getImageCache());
        }
        return mImageLoader;
    }

    /**
     * The cache behind the image loader; callers may also keep their own processed bitmaps in it.
     */
    public BitmapCache getImageCache() {
        if (mImageCache == null) {
            mImageCache = new BitmapCache();
        }
        return mImageCache;
    }

    /**
     * Bitmaps kept in memory by URL, up to an eighth of the heap.
     */
    public static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        public BitmapCache() {
            // The maximum is in kilobytes. For example, a 64 MB heap gives 65536 / 8 = 8192 KB.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Must use the same kilobyte unit as the maximum. A 100x100 ARGB_8888 bitmap counts
            // 400 * 100 / 1024 = 39, and one under 1 KB counts 0.
            return value.getRowBytes() * value.getHeight() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
