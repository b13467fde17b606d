package com.galronor.runner.utils.universalimageloader.cache.disc;

/**
 * Disk cache manages resources (e.g. image) stored on file system.
 */
public interface DiskCache extends DiscCacheAware {
}
