package com.sl.sellmachine.ui.imageloader;

import android.widget.ImageView;

/**
 * ImageLoaderFactory's loader implements this; callers do not touch Universal Image Loader.
 */
public interface ImageLoaderWrapper {
    /**
     * Shows the picture at url in imageView; option may be null.
     */
    void displayImage(ImageView imageView, String url, DisplayOption option);

    class DisplayOption {
        /** Shown while the picture loads; 0 for none. */
        public int loadingResId;
        /** Shown when the picture cannot be loaded; 0 for none. */
        public int loadErrorResId;
    }
}
