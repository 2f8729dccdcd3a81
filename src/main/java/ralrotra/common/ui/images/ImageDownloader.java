/*
 * Static helpers that show an image from a URI in an ImageView through Universal Image Loader's
 * shared ImageLoader singleton, which each entry point initialises with the default configuration
 * on first use. Every entry point builds DisplayImageOptions with memory and disk caching, no
 * scaling and RGB_565 bitmaps, then passes the URI, view and options to displayImage, which loads
 * the image asynchronously. The shorter loadImage overloads call the six-argument one, passing -1
 * for no placeholder, true for a fade-in, or null for no listener. The loadImageHD variants always
 * fade in, and the four-argument one shows a placeholder while loading.
 */
package ralrotra.common.ui.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

public class ImageDownloader {

    /**
     * Turns off the library's logging and initialises the singleton with the default configuration
     * for this context; callers run it only after isInited returns false, so initialisation
     * happens once.
     */
    private static void init(Context context) {
        L.writeDebugLogs(false);
        L.writeLogs(false);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Central overload. A defaultRes of -1 means no placeholder, and any other value is a drawable
     * shown when uri is null or empty. When animation is true, the image fades in over 500 ms. A
     * null listener is replaced by an empty SimpleImageLoadingListener.
     */
    public static void loadImage(Context context, ImageView imgView, String uri,
                                 int defaultRes, boolean animation, @Nullable ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) init(context);
        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves bitmap
        // memory but drops alpha; ImageScaleType.NONE decodes the image at its full size.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565);

        if (animation) builder.displayer(new FadeInBitmapDisplayer(500));
        if (defaultRes != -1) {
            builder.showImageForEmptyUri(defaultRes);
        }

        DisplayImageOptions defaultOptions = builder.build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        imageLoader.displayImage(uri, imgView, defaultOptions,
                listener == null ? new SimpleImageLoadingListener() {} : listener);
    }

    public static void loadImage(Context context, ImageView imgView, String uri,
                                 boolean animation, ImageLoadingListener listener) {
        loadImage(context, imgView, uri, -1, animation, listener);
    }

    public static void loadImage(Context context, ImageView imgView, String uri, boolean animation) {
        loadImage(context, imgView, uri, -1, animation, null);
    }

    public static void loadImage(Context context, ImageView imgView, String uri, int defaultRes,
                                 ImageLoadingListener listener) {
        loadImage(context, imgView, uri, defaultRes, true, listener);
    }

    /**
     * For example, loadImage(ctx, view, url, res) reaches the central overload with animation true
     * and a null listener, so the image fades in and res is shown for an empty URI.
     */
    public static void loadImage(Context context, ImageView imgView, String uri, int defaultRes) {
        loadImage(context, imgView, uri, defaultRes, true, null);
    }

    public static void loadImage(Context context, ImageView imgView, String uri) {
        loadImage(context, imgView, uri, -1, true, null);
    }

    /**
     * Uses the same options as loadImage with animation and no placeholder, and always passes the
     * empty listener.
     */
    public static void loadImageHD(Context context, ImageView imgView, String uri) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) init(context);
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        if (!imageLoader.isInited()) init(context);
        imageLoader.displayImage(uri, imgView, defaultOptions, new SimpleImageLoadingListener() {});
    }

    /**
     * Here defaultRes is shown while the image is loading, through showImageOnLoading, not for an
     * empty URI. No -1 check is made, so every value goes straight into the options.
     */
    public static void loadImageHD(Context context, ImageView imgView, String uri, int defaultRes) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) init(context);
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defaultRes)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader.displayImage(uri, imgView, defaultOptions, new SimpleImageLoadingListener() {});
    }


}
