/*
 * Wraps the Universal Image Loader singleton in one shared instance that sets its defaults once,
 * and adds direct downloads of files into folders under Common.ROOT. Display calls hand a path and
 * a view to the library with default, memory-only or no-cache options, and one variant reloads the
 * image when a cached copy was shown. The downloaders fetch a URL into a .tmp file under an
 * exclusive lock and rename it into place, passing https URLs to HttpsURLConnection variants.
 * LoadFaceImage runs such a download on its own two-thread pool, apart from the library's threads.
 */
package com.dalvotor.sys.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class ImageLoader {
	private static ImageLoader mImageLoader;
	private Context mContext;
	/**
	 * Two-thread pool used only by LoadFaceImage, so at most two face downloads run at once and
	 * the rest wait in its queue.
	 */
	private ExecutorService service;
	/**
	 * Library singleton; init in the constructor configures it before any display call here uses
	 * it.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	
	private ImageLoader(Context context) {
		mContext = context;
		service = Executors.newFixedThreadPool(2);
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		// Defaults for display calls that pass no options: cache in memory and on disk, and decode
		// as RGB_565, two bytes per pixel instead of four for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The library decodes on one thread of lowered priority (NORM_PRIORITY - 2 = 3) and keeps
		// one size per image in memory. LIFO makes it start the most recently requested image
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(1).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		imageLoader.init(config);
	}
	
	/**
	 * Creates the instance on the first call and returns it afterwards; later calls ignore their
	 * context, so the first context stays held by the static field.
	 */
	public static ImageLoader getImageLoader(Context context) {
		if(mImageLoader == null) {
			mImageLoader = new ImageLoader(context);
		}
		return mImageLoader;
	}

	/**
	 * Lets the library start display tasks again after pause.
	 */
	public void resume() {
		imageLoader.resume();
	}
	
	/**
	 * Holds off new display tasks in the library until resume is called.
	 */
	public void pause() {
		imageLoader.pause();
	}
	
	public void DisplayImage(ImageView view, String path) {
		imageLoader.displayImage(path, view);
	}
	
	/**
	 * Same call as DisplayImage; the view's subclass changes nothing in how the image is loaded.
	 */
	public void DisplayImageRoundView(RoundImageView view, String path) {
		imageLoader.displayImage(path, view);
	}
	
	public void loaderImage(ImageView view,String filePath){
		imageLoader.displayImage(filePath, view);
	}
	
	/**
	 * Queues a background download of path to Common.ROOT/uface/filename only when that file is
	 * missing, and never replaces an existing one; e.g. filename a.jpg is checked at
	 * ROOT/uface/a.jpg. No result reaches the caller and nothing is displayed.
	 */
	public void LoadFaceImage(final String path,final String filename) {
		
		final File mFile = new File(Common.ROOT+"/uface/"+filename);
		if(!mFile.exists()) {
			service.submit(new Runnable() {
				@Override
				public void run() {
					DownlaodFile(path, "uface", filename, false);
				}
			});
		}
	}
	
	/**
	 * Caches the decoded bitmap in memory only; unlike the defaults, these options leave the disk
	 * cache unwritten.
	 */
	public void displayWithCache(final ImageView iv,final String path) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
	    .cacheInMemory(true)
		.build();
		imageLoader.displayImage(path, iv, options);
	}

	/**
	 * Shows the image with a 500 ms fade-in, using options that write to neither cache. When a
	 * cached copy was what appeared, it discards that copy and loads the image again.
	 */
	public void displayWithoutCache(final ImageView iv,final String path) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
		imageLoader.displayImage(path, iv, options,
				new SimpleImageLoadingListener() {
					// Set in onLoadingStarted and read in onLoadingComplete; this listener object
					// serves only this one display call.
					boolean cacheFound;
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						// Looks for any memory cache key for the URI, then falls back to the disk
						// cache, so cacheFound is true if either held the image before loading.
						List<String> memCacheKeys = MemoryCacheUtils.findCacheKeysForImageUri(imageUri, imageLoader.getMemoryCache());
						cacheFound = !memCacheKeys.isEmpty();
						
						if(!cacheFound) {
							File discCacheFile = DiskCacheUtils.findInCache(imageUri, imageLoader.getDiscCache());
							// A null result means no disk entry, which leaves cacheFound false.
							if(discCacheFile!=null)
								cacheFound = discCacheFile.exists();
						}
					}
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
                        if(cacheFound) {
                        	// Drop the cached copy and load the image afresh
                        	MemoryCacheUtils.removeFromCache(imageUri, imageLoader.getMemoryCache());
                        	DiskCacheUtils.removeFromCache(imageUri, imageLoader.getDiscCache());
                        	// Both caches were just cleared, so this fetches the image again with
                        	// the default options. It passes no listener, so this second load does
                        	// not trigger another reload, and its result is cached again.
                        	imageLoader.displayImage(imageUri, (ImageView)view);
                        }
					}
				});
	}
	
	/**
	 * Fetches url into Common.ROOT/type/cacheName and returns true at once when that file exists
	 * and replace is false. Only the root and the one type folder are created, each with a single
	 * mkdir.
	 */
	private final boolean DownlaodFile(String url,String type,String cacheName,boolean replace) {
		if(url.startsWith("https")) {
			return DownlaodHttpFile(url,type,cacheName,replace);
		}
		
		File root = new File(Common.ROOT);
		if(!root.exists()) {
			root.mkdir();
		}
		
		File dir = new File(Common.ROOT+"/"+type);
		if(!dir.exists()) {
			dir.mkdir();
		}
		
		File mFile = new File(Common.ROOT+"/"+type+"/"+cacheName);
		if(mFile.exists()&&!replace) 
		{
			return true;
		}else{
			// Download into a temporary file first, then move it into place
			File tmpFIle = new File(Common.ROOT+"/"+type+"/"+cacheName+".tmp");
			
			URL mURL = null;
			try {
				mURL = new URL(url);
			} catch (MalformedURLException e) {
				Log.i("ImageLoader","URL error");
				return false;
			}
			
			FileOutputStream fos = null;
			FileLock lock  =null;
			HttpURLConnection conn = null;
			try {
				fos = new FileOutputStream(tmpFIle);
				// Exclusive lock on the temporary file for the whole write; lock() blocks while
				// another process holds it.
				lock = fos.getChannel().lock();
								
				conn = (HttpURLConnection)mURL.openConnection();
				// Connecting and each read give up after 20 seconds, which ends in the IOException
				// branch.
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.connect();
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					int len = 0;
					byte[] buffer = new byte[1024];
					while((len=is.read(buffer))!=-1) {
						fos.write(buffer, 0, len);
					}
					// The lock, stream and connection are released before the rename and their
					// variables set to null, so the finally block skips them. On any earlier exit,
					// a non-null fos makes the finally block delete the partial .tmp file.
					lock.release();
					lock = null;
					fos.close();
					fos = null;
					is.close();
					conn.disconnect();
					conn = null;
					tmpFIle.renameTo(mFile);
					return true;
				}
				// Any status other than 200 counts as failure; the finally block then deletes the
				// temporary file, which holds no bytes.
				return false;
			}catch(IOException e) {
				Log.i("ImageLoader","Url connection error");
			}finally{
				if(lock!=null) {
					try {
						lock.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fos!=null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					tmpFIle.delete();
				}
				if(conn!=null) {
					conn.disconnect();
				}
			}
			return false;
		}
	}
	
	/**
	 * Public GIF download that saves to Common.ROOT/path/cacheName.gif via cacheName.tmp. It skips
	 * the download only when that file exists, is non-empty and replace is false; e.g. cacheName
	 * banner gives banner.gif and banner.tmp.
	 */
	public final boolean DownlaodGifFile(String url,String path,String cacheName,boolean replace) {
		if(url.startsWith("https")) {
			return DownlaodHttpGifFile(url,path,cacheName,replace);
		}
		
		File root = new File(Common.ROOT);
		if(!root.exists()) {
			root.mkdir();
		}
		
		File dir = new File(Common.ROOT+"/"+path);
		if(!dir.exists()) {
			dir.mkdir();
		}
		
		File mFile = new File(Common.ROOT+"/"+path+"/"+cacheName+".gif");
		if(mFile.exists()&&!replace&&mFile.length()>0) {
			return true;
		}
		
		File tmpFIle = new File(Common.ROOT+"/"+path+"/"+cacheName+".tmp");
		URL mURL = null;
		try {
			mURL = new URL(url);
		} catch (MalformedURLException e) {
			Log.i("ImageLoader","URL error");
			return false;
		}
		
		FileOutputStream fos = null;
		FileLock lock  =null;
		HttpURLConnection conn = null;
		try {
			fos = new FileOutputStream(tmpFIle);
			lock = fos.getChannel().lock();
							
			conn = (HttpURLConnection)mURL.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.connect();
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				int len = 0;
				byte[] buffer = new byte[1024];
				while((len=is.read(buffer))!=-1) {
					fos.write(buffer, 0, len);
				}
				lock.release();
				lock = null;
				fos.close();
				fos = null;
				is.close();
				conn.disconnect();
				conn = null;
				
				tmpFIle.renameTo(mFile);
			}
			
			// Success is judged by the size of the .gif file rather than the response code, so an
			// empty or absent file reports false.
			return mFile.length()>0;
		}catch(IOException e) {
			Log.i("ImageLoader","Url connection error");
		}finally{
			if(lock!=null) {
				try {
					lock.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos!=null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null) {
				conn.disconnect();
			}
		}
		return false;
	}
	
	/**
	 * The https branch of DownlaodGifFile, with the same paths and size-based result but using
	 * HttpsURLConnection. It catches every Exception, so a failed cast is also logged and returns
	 * false.
	 */
	private final boolean DownlaodHttpGifFile(String url,String path,String cacheName,boolean replace) {
		File root = new File(Common.ROOT);
		if(!root.exists()) {
			root.mkdir();
		}
		
		File dir = new File(Common.ROOT+"/"+path);
		if(!dir.exists()) {
			dir.mkdir();
		}
		
		File mFile = new File(Common.ROOT+"/"+path+"/"+cacheName+".gif");
		if(mFile.exists()&&mFile.length()>0&&!replace) 
		{
			return true;
		}else{
			File tmpFIle = new File(Common.ROOT+"/"+path+"/"+cacheName+".tmp");
			HttpsURLConnection conn = null;
			
			URL mURL = null;
			try {
				mURL = new URL(url);
			} catch (MalformedURLException e) {
				Log.i("Imageloader","URL error");
				return false;
			}
			FileOutputStream fos = null;
			FileLock lock  =null;
			try {
				fos = new FileOutputStream(tmpFIle);
				lock = fos.getChannel().lock();
								
				conn = (HttpsURLConnection)mURL.openConnection();
				
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.connect();
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					int len = 0;
					byte[] buffer = new byte[1024];
					while((len=is.read(buffer))!=-1) {
						fos.write(buffer, 0, len);
					}
					lock.release();
					lock = null;
					fos.close();
					fos = null;
					is.close();
					conn.disconnect();
					tmpFIle.renameTo(mFile);
				}
				return mFile.length()>0;
			}catch(Exception e) {
				Log.e("ImageLoader","Url connection error");
			}finally{
				if(conn!=null) {
					conn.disconnect();
				}
				if(lock!=null) {
					try {
						lock.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fos!=null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * The https branch of DownlaodFile, with the same path layout and skip rule; it catches every
	 * Exception and logs it before returning false.
	 */
	private final boolean DownlaodHttpFile(String url,String type,String cacheName,boolean replace) {
		File root = new File(Common.ROOT);
		if(!root.exists()) {
			root.mkdir();
		}
		
		File dir = new File(Common.ROOT+"/"+type);
		if(!dir.exists()) {
			dir.mkdir();
		}
		
		File mFile = new File(Common.ROOT+"/"+type+"/"+cacheName);
		HttpsURLConnection conn = null;
		if(mFile.exists()&&!replace) 
		{
			return true;
		}else{
			File tmpFIle = new File(Common.ROOT+"/"+type+"/"+cacheName+".tmp");
			
			URL mURL = null;
			try {
				mURL = new URL(url);
			} catch (MalformedURLException e) {
				Log.i("Imageloader","URL error");
				return false;
			}
			FileOutputStream fos = null;
			FileLock lock  =null;
			try {
				fos = new FileOutputStream(tmpFIle);
				lock = fos.getChannel().lock();
								
				conn = (HttpsURLConnection)mURL.openConnection();
				
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.connect();
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					int len = 0;
					byte[] buffer = new byte[1024];
					while((len=is.read(buffer))!=-1) {
						fos.write(buffer, 0, len);
					}
					lock.release();
					lock = null;
					fos.close();
					fos = null;
					is.close();
					conn.disconnect();
					tmpFIle.renameTo(mFile);
				}
				return true;
			}catch(Exception e) {
				Log.e("ImageLoader","Url connection error");
			}finally{
				if(conn!=null) {
					conn.disconnect();
				}
				if(lock!=null) {
					try {
						lock.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fos!=null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * Turns the library's own log output on or off; the Log calls in this class are unaffected.
	 */
	public void setLogEnable(boolean isEnable) {
		L.writeLogs(isEnable);
	}
}
