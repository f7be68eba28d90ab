/*
 * Sets up the global Universal Image Loader and builds the display option sets the app keeps in
 * BaseApp. initImageLoader sets thread count, an MD5-named disk cache, a frequency-limited memory
 * cache and whether network downloads are denied. It then stores four option sets in BaseApp
 * fields. It has to run before those fields or the loader are used. buildOptions and
 * buildHeadOptions are reached through a lazily created singleton.
 */
package com.lanrivex.qingyi.utils.other;

import android.graphics.Bitmap;

import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadType;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderManager {
	private static ImageLoaderManager instance;

	private ImageLoaderManager() {

	}

	/**
	 * The instance is created once, inside a class lock, and reused afterwards.
	 */
	public static ImageLoaderManager getInstance() {
		if (instance == null) {
			synchronized (ImageLoaderManager.class) {
				if (instance == null) {
					instance = new ImageLoaderManager();
				}
			}
		}
		return instance;
	}
	
	public static void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(BaseApp.mContext);
        config.threadPoolSize(3);
        config.discCache(new UnlimitedDiskCache(ImageUtils.getCacheDir()));
        config.discCacheFileCount(500);
        config.discCacheFileNameGenerator(new Md5FileNameGenerator());
		// The memory cache gets one eighth of the maximum heap, for example 32 MB of a 256 MB
		// heap.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory()/8);
		config.memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheSize));
        ImageLoader.getInstance().init(config.build());
    	// When the saved "isHaveImage" flag is true, the loader uses only cached images and does
    	// not download.
    	if(BaseApp.mStateSp.getBoolean("isHaveImage", false)) {
    		ImageLoader.getInstance().denyNetworkDownloads(true);
    	}else {
    		ImageLoader.getInstance().denyNetworkDownloads(false);
    	}
		BaseApp.mGrayOptions = ImageLoaderManager.getInstance().buildOptions(R.color.bgGray, R.color.bgGray, ImageLoadType.FROM_USUAL);
		BaseApp.mBlackOptions = ImageLoaderManager.getInstance().buildOptions(R.color.black, R.color.black, ImageLoadType.FROM_USUAL);
		BaseApp.mUserHeadOptions = ImageLoaderManager.getInstance().buildOptions(R.mipmap.default_leftbar_188, R.mipmap.default_leftbar_188, ImageLoadType.FROM_HEADER);
		BaseApp.mLetterOptions = ImageLoaderManager.getInstance().buildOptions(R.color.inboxImg,R.color.inboxImg, ImageLoadType.FROM_LETTER);
    }
	

	/**
	 * The empty resource is used both for an empty URI and for a failed load. RGB_565 uses 2 bytes
	 * per pixel instead of 4, with no alpha channel.
	 */
	public DisplayImageOptions buildOptions(int empty, int loading,ImageLoadType type) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.NONE).showImageForEmptyUri(empty).showImageOnLoading(loading).showImageOnFail(empty)
		.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions options = builder.build();
		return options;
	}
	
	/**
	 * Caches in memory only and sets no placeholder or failure images.
	 */
	public DisplayImageOptions buildHeadOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
	    .bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions options = builder.build();
		return options;
	}
	
}
