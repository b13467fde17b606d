package com.galronor.runner.utils.universalimageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disc cache manages image files stored on file system.
 * <p/>
 * <b>NOTE:</b> It is assumed that cache should have file system related logic and it is field when file has to save or
 * get from cache.
 *
 * @deprecated Use {@link DiskCache} instead
 */
@Deprecated
public interface DiscCacheAware {

    /** Returns root directory of disc cache */
    File getDirectory();

    /** Returns file of cached image */
    File get(String key);

    /**
     * Saves image stream in disc cache.
     *
     * @param key         Key for image
     * @param imageStream Input stream of image which should be saved
     * @param listener    Listener to control of saving (for example process saving) and result state
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in disc cache.
     * @throws java.io.IOException if some I/O error occurs during writing to file
     */
    boolean save(String key, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

    /**
     * Saves bitmap in disc cache.
     *
     * @param key    Key for image
     * @param bitmap {@linkplain Bitmap} which should be saved
     * @return <b>true</b> - if bitmap was saved successfully; <b>false</b> - if bitmap wasn't saved in disc cache.
     * @throws java.io.IOException if some I/O error occurs during writing to file
     */
    boolean save(String key, Bitmap bitmap) throws IOException;

    /**
     * Removes image file from disc cache.
     *
     * @param key Key for image
     * @return <b>true</b> - if image was removed successfully; <b>false</b> - if image wasn't removed from disc cache
     * or image is absent in disc cache.
     */
    boolean remove(String key);

    /** Closes disk cache, releases resources. */
    void close();

    /** Clears disk cache */
    void clear();
}
