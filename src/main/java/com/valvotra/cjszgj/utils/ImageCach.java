/*
 * Loads image and video thumbnails on background threads and shows them in ImageViews through a
 * Handler. Results are kept in an in-memory LRU cache keyed by passwordMD5.pwdMD5 of the file
 * path. Each load carries an integer that the caller has stored as the view's tag, and the handler
 * sets the bitmap only if the tag still matches, so a reused view never shows another item's
 * image. Instances must be created on a thread with a Looper, normally the main thread, because
 * the handler binds to it.
 */
package com.valvotra.cjszgj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

public class ImageCach extends Thread {

	private LruCache<String, Bitmap> mCache;
	private Context context;

	public ImageCach(Context context) {
		this.context = context;
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The cache budget is one eighth of the heap limit in bytes, so a 256 MB limit gives a 32
		// MB cache.
		int cachememory = maxMemory / 8;
		mCache = new LruCache<String, Bitmap>(cachememory) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are weighed in bytes, which makes the budget above a byte limit rather
				// than an entry count.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	// 加载大图片
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object[] objs = (Object[]) msg.obj;
			switch (msg.what) {
			// Video results arrive as {view, unused, flag, path, unused, bitmap}, and the bitmap
			// is cached only when the tag still matches.
			case 100:

				ImageView imageView = (ImageView) objs[0];
				int flag = ((Integer) objs[2]).intValue();
				String path = (String) objs[3];
				Bitmap bitmap = (Bitmap) objs[5];
				// The view's tag must be an Integer; a null tag or a tag of any other type throws
				// here.
				if(((Integer)imageView.getTag()).intValue()==flag){
					imageView.setImageBitmap(bitmap);
					putBitmap(path, bitmap);
				}
				break;
			// loadPic messages leave what at 0 and arrive here as {view, identifier, bitmap}.
			default:

				ImageView imgview = (ImageView) objs[0];
				if (imgview == null) {
					return;
				}
				if (((Integer) imgview.getTag()).intValue() != ((Integer) objs[1])
						.intValue()) {
					return;
				}
				imgview.setImageBitmap((Bitmap) objs[2]);
				break;
			}
		}
	};

	// 根据文件路径，从缓存中获取BItmap
	public Bitmap getBitmap(String filePath) {
		return mCache.get(passwordMD5.pwdMD5(filePath));
	}

	// 将图片添加到缓存中
	public void putBitmap(String filePath, Bitmap bitmap) {
		if (filePath == null || bitmap == null) {
			return;
		}
		mCache.put(passwordMD5.pwdMD5(filePath), bitmap);
	}

	public void loadvideoPic(final String url, final ImageView imageView,
			final int flag) {

		// A cached bitmap is used only if the tag matches the flag; otherwise the thumbnail is
		// generated again on a new thread.
		if (getBitmap(url) != null&&((Integer)imageView.getTag()).intValue()==flag) {
			imageView.setImageBitmap(getBitmap(url));
			return;
		}
		new Thread() {
			public void run() {

				// Scales a full-screen video frame to a 100 by 100 dp square, off the main thread.
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(
						ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND),
						AppUtil.dip2px(context, 100),
						AppUtil.dip2px(context, 100));
				Object[] obj = { imageView, 0, flag, url, 0, bitmap };
				Message msg = handler.obtainMessage();
				msg.what = 100;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void loadPic(final ImageView imageview, final String filePath,
			final int identifi,
			final int finishwidth, final int finishheight) {
		new Thread() {
			@Override
			public void run() {
				// The cache key is the path alone, so a later call with another size gets the size
				// that was cached first.
				Bitmap bitmap = getBitmap(filePath);
				if (bitmap == null) {
					// The whole file is decoded at full size before it is scaled down.
					bitmap = BitmapFactory.decodeFile(filePath);
					bitmap = ThumbnailUtils.extractThumbnail(bitmap,
							finishwidth, finishheight);
					putBitmap(filePath, bitmap);
				}

				Object[] obj = { imageview, identifi, bitmap };
				// what stays 0, which routes this message to the handler's default branch.
				Message msg = new Message();
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Bitmap extractThumbnail(Bitmap source, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int imgwidth = source.getWidth();
		int imgheight = source.getHeight();

		Canvas canvas = new Canvas(bitmap);
		float rateWidth = imgwidth / (float) width;
		float rateHeight = imgheight / (float) height;
		int actualWidth;
		int actualHeight;
		if (rateWidth >= rateHeight) {
			actualHeight = (int) (imgheight / rateWidth);
			actualWidth = width;
		} else {
			actualWidth = (int) (imgwidth / rateHeight);
			actualHeight = height;
		}

		// Centers the scaled image. For a 400x200 source into 100x100, rateWidth 4 is at least
		// rateHeight 2, so the image is drawn at 100x50 inside (0,25,100,75), leaving transparent
		// bands above and below.
		Rect src = new Rect((width - actualWidth) / 2,
				(height - actualHeight) / 2, (width - actualWidth) / 2
						+ actualWidth, (height - actualHeight) / 2
						+ actualHeight);

		canvas.drawBitmap(source, null, src, paint);
		return bitmap;
	}
}
