/*
 * Every caller gets the same loader; each displayImage builds fresh options that always cache in
 * memory, then hands the view and address to the ImageLoader singleton, which loads off the main
 * thread and throws if AppApplication has not initialised it first.
 */
package com.sl.sellmachine.ui.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Gives the app's image loader, on Universal Image Loader (initialised by AppApplication).
 */
public class ImageLoaderFactory {
    private static final ImageLoaderWrapper loader = new ImageLoaderWrapper() {
        @Override
        public void displayImage(ImageView imageView, String url, DisplayOption option) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true);
            if (option != null) {
                // With no option, nothing is shown while loading or on failure; a resource id of 0
                // also means none.
                builder.showImageOnLoading(option.loadingResId).showImageOnFail(option.loadErrorResId);
            }
            ImageLoader.getInstance().displayImage(url, imageView, builder.build());
        }
    };

    public static ImageLoaderWrapper getLoader() {
        return loader;
    }
}
