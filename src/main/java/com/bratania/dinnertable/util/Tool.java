package com.bratania.dinnertable.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratania.dinnertable.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Tool {
	// Link last click time
	private static long lastClickTime;
	static HashMap<String, String> dateFormatCache = new HashMap<String, String>();

	static HashMap<String, Long> dateFormatUpdatedTime = new HashMap<String, Long>();

	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

	// Hour and minute format
	static SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat("HH:mm");

	// date format
	static SimpleDateFormat daySimpleDateFormat = new SimpleDateFormat("MM-dd");

	// month format
	static SimpleDateFormat monthSimpleDateFormat = new SimpleDateFormat(
			"MM-dd");

	// full date format
	static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static boolean isOnline(Context mContext) {
		boolean online = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Only Wi-Fi and mobile networks count; any other active network type counts as offline.
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			online = true;
		}
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			online = true;
		}
		return online;
	}

	/**
	 * Judge whether the link click event, return false Click normally, return
	 * to true before normal operation time span is too short
	 * 
	 * @return true - Time spans are too short to block the click event; false -
	 *         ordinary click event
	 */
	public static boolean needBlockThisClickEvent() {
		boolean needBlock = false;
		// Only a passing click updates lastClickTime, so repeated blocked taps do not extend the
		// 800 ms window. The static field is shared by every caller, and its starting value of 0
		// lets the first click through.
		if (System.currentTimeMillis() - lastClickTime > 800) {
			// The first time we clicked or we clicked more than 800
			// milliseconds, pass
			lastClickTime = System.currentTimeMillis();
		} else {
			needBlock = true;
		}
		return needBlock;
	}

	/**
	 * Time and date converted
	 */
	public static String timeStampDate(Long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		return sdf.format(new Date(timestamp));
	}

	public static boolean writeBitmap(Bitmap bitmap, String filepath,
			String filename) {
		boolean flag = true;
		try {
			File f = new File(filepath, filename);
			// The file is only created when it already exists. For a missing file,
			// FileOutputStream creates it.
			if (f.exists()) {
				f.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public static boolean isFileExist(String filepath, String filename) {
		File file = new File(filepath + filename);
		return file.exists();
	}

	/**
	 * Delete all files of the folder except those ending with "dat"
	 * 
	 * @param fileFolderPath
	 *            : the full name of folder
	 */
	public static boolean delFiles(String fileFolderPath) {
		boolean b = false;
		File fileFolder = new File(fileFolderPath);
		if (fileFolder.exists()) {
			File[] files = fileFolder.listFiles();

			if (files != null) {
				for (File file : files) {
					// This only checks how the path ends, so a name like "update" is kept as well
					// as "x.dat". Subfolders are passed to delete(), which fails on folders that
					// are not empty.
					if (file.getAbsolutePath().endsWith("dat")) {
						continue;
					}
					file.delete();
				}
			}
			b = true;
		}
		return b;
	}

	public static int computeImageScale(String path, int targetWidth,
			int targetHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream stream = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(stream, null, options);
		} finally {
			stream.close();
		}

		int scale = 1;

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		// Integer division rounds down, and the smaller ratio is used so that neither side of the
		// decoded image drops below its target. For example, 4000x3000 to 800x800 gives min(5, 3)
		// = 3. A target of 0 throws ArithmeticException.
		int widthScale = imageWidth / targetWidth;
		int heightScale = imageHeight / targetHeight;

		scale = Math.min(widthScale, heightScale);
		if (scale < 1) {
			scale = 1;
		}

		return scale;
	}

	/**
	 * Resize image file to a square.
	 * 
	 * @param path
	 *            path of the image
	 * @param square
	 *            target width and height
	 * @return instance of target image file
	 * @throws Exception
	 */
	public static File resizeImage(String path, int square) throws Exception {
		return resizeImage(path, square, square, 0);
	}

	public static Bitmap scaleImageExactly(Bitmap origBitmap, int width,
			int height) {
		int origWidth = origBitmap.getWidth();
		int origHeight = origBitmap.getHeight();

		// The original is fitted inside width×height with its aspect ratio kept. For example,
		// 1000x500 into 400x400 gives scales 2.5 and 1.25, so the result is 400x200.
		float widthScale = (float) origWidth / width;
		float heightScale = (float) origHeight / height;

		int targetWidth = width;
		int targetHeight = height;
		if (widthScale >= heightScale) {
			targetHeight = (int) (origHeight / widthScale);
		} else if (widthScale < heightScale) {
			targetWidth = (int) (origWidth / heightScale);
		}

		// Create scaled bitmap
		Bitmap bitmap = origBitmap;
		// Both tests are true only when both sides change size, so an image already at the target
		// width but not the target height is returned as it is. The original is recycled, so
		// callers must not use it after this call.
		if (targetWidth < origWidth && targetHeight < origHeight
				|| targetWidth != origWidth && targetHeight != origHeight) {
			bitmap = Bitmap.createScaledBitmap(origBitmap, targetWidth,
					targetHeight, true);
			if (bitmap != origBitmap) {
				origBitmap.recycle();
			}
		}

		LogUtil.debug("Scaled bitmap width " + bitmap.getWidth() + ", height "
				+ bitmap.getHeight());
		return bitmap;
	}

	/**
	 * Zoom in or zoom out image to exected size, and rotate the image according
	 * to input degrees.
	 * 
	 * @param path
	 *            path of image file needs deal with.
	 * @param targetWidth
	 *            target width.
	 * @param targetHeight
	 *            target height.
	 * @param degrees
	 *            degrees to rotate the image.
	 * @return instance of result file.
	 * @throws Exception
	 */
	public static File resizeImage(String path, int targetWidth,
			int targetHeight, int degrees) throws Exception {
		File resultFile = null;
		File file = new File(path);
		LogUtil.debug("image path " + path + " get file here " + file.exists());
		if (file.exists()) {
			LogUtil.debug("Orig image size " + file.length());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize gives a rough power-of-two style reduction during decode, and
			// scaleImageExactly then brings the image to the exact fit. RGB_565 halves the memory
			// per pixel and drops alpha.
			options.inSampleSize = computeImageScale(path, targetWidth,
					targetHeight);
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			Bitmap bitmap = null;
			InputStream sourceStream = new FileInputStream(path);

			try {
				bitmap = BitmapFactory.decodeStream(sourceStream, null, options);
			} finally {
				sourceStream.close();
			}

			if (bitmap == null) {
				return null;
			}

			// Degrees are taken as real angles here. The codes 3, 2 and 1 from readRotationCode
			// are not angles.
			if (degrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				bitmap.recycle();
				bitmap = rotateBitmap;
			}

			bitmap = scaleImageExactly(bitmap, targetWidth, targetHeight);
			// The output is named after the source file, so sources with the same name overwrite
			// each other in the cache folder.
			String filePath = Config.PATH_CACHE_IMAGES + file.getName();
			resultFile = new File(filePath);
			resultFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(resultFile);
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					fOut);
			fOut.close();
			if (compressed) {
				bitmap.recycle();
			}
			LogUtil.debug("New image size " + resultFile.length());
		}
		return resultFile;
	}

	public static void compressImage(File file) throws Exception {
		if (file != null) {
			LogUtil.debug("Orig image size " + file.length());
			long length = file.length();
			// 10M = 10240K * 1000
			int percent = (int) (1024 * 10 * 1000 / length);
			if (percent > 90) {
				percent = 90;
			}
			LogUtil.debug("Compression " + percent);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			Bitmap bitmap = null;
			FileInputStream inputStream = new FileInputStream(file);
			try {
				// Decoding finishes before the output stream is opened. Opening FileOutputStream
				// on the same file truncates it, so the order must not change.
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			} catch (OutOfMemoryError e) {
				LogUtil.error("Out of memo when compress image", e);
				return;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}

			// A file that is not an image decodes to null and is left as it is.
			if (bitmap == null) {
				return;
			}
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, percent, fOut);
			fOut.flush();
			fOut.close();
			bitmap.recycle();
			System.gc();
			LogUtil.debug("Compressed image size " + file.length());
		}
	}

	/**
	 * Read the EXIF orientation of the image and return its rotation code.
	 * 
	 * @param imagePath
	 *            path of the image needs require bitmap rotation.
	 * @return 3 for 90 degrees, 2 for 180 degrees, 1 for 270 degrees,
	 *         otherwise 0.
	 */
	public static int readRotationCode(String imagePath) throws Exception {
		int tag = new ExifInterface(imagePath).getAttributeInt(
				ExifInterface.TAG_ORIENTATION, -1);
		int degrees = 0;
		LogUtil.debug("path in rotate tag is " + tag);
		// The return values are codes and not angles: 3 means 90°, 2 means 180°, 1 means 270°. A
		// missing or other tag gives 0.
		if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
			// Rotate 90 degree
			degrees = 3; 
		} else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
			// Rotate 180 degree
			degrees = 2; 
		} else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
			// Rotate 270 degree
			degrees = 1; 
		}

		return degrees;
	}

	/**
	 * @param millis
	 *            Time of total
	 * @return Formated time
	 */
	public static String formatDuration(int millis) {
		StringBuffer stringBuffer = new StringBuffer();
		// Under a minute gives "00:ss", under an hour gives "mm:ss", and otherwise "hh:mm:ss". For
		// example, 3725000 ms gives "01:02:05". Negative input is shown with a minus sign inside
		// its field.
		int second = millis / 1000;// change milliseconds to seconds
		if (second < 60) {
			stringBuffer.append("00:" + formatTime(second));
		} else {
			int min = second / 60;
			second = second % 60;
			if (min < 60) {
				stringBuffer.append(formatTime(min) + ":"
						+ formatTime(second));
			} else {
				int hour = min / 60;
				min = min % 60;
				stringBuffer.append(formatTime(hour) + ":"
						+ formatTime(min) + ":" + formatTime(second));
			}
		}
		return stringBuffer.toString();
	}

	private static String formatTime(int hms) {
		return hms < 10 ? "0" + hms : "" + hms;
	}

	/**
	 * Construct Int
	 */
	public static int getInt(String str) {
		int i;
		try {
			// A null string also throws NumberFormatException, so null returns 0 or the default.
			i = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			i = 0;
		}
		return i;
	}

	public static int getInt(String str, int defaultValue) {
		int i;
		try {
			i = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			i = defaultValue;
		}
		return i;
	}

	/**
	 * @param url
	 *            Original url
	 * @param data
	 *            Parameters of the combination
	 * @return With parameters of the url
	 */
	public static String addParamToUrl(String url, String data) {
		// The "?" is added only when the URL has none, and data is joined directly. The caller
		// must supply any "&" separator.
		if (!url.contains("?")) {
			url = url + "?";
		}
		return url + data;
	}

	/** Lay out the characters of a name spread across a LinearLayout
	 * 
	 * @param mContext
	 *            Context
	 * @param ll
	 *            viewGroup
	 * @param nameStr
	 *            text content
	 * @param textColor
	 *            text color
	 * @param maxTextWidth
	 *            maximum text width before the name is cut to 4 characters
	 */
	public static void setTextToFixedWidthView(Context mContext,
			LinearLayout ll, String nameStr, int textColor, int maxTextWidth) {
		// Calculates the lengths of the string
		TextPaint textPaint = new TextPaint();
		Rect rect = new Rect();
		if (nameStr != null) {
			textPaint.getTextBounds(nameStr, 0, nameStr.length(), rect);
		}
		// Text length
		int textWidth = rect.left + rect.width();
		LogUtil.debug("weiboeditor name : " + nameStr + " , textWidth : "
				+ textWidth);
		if (nameStr != null && ll != null) {
			ll.removeAllViewsInLayout();
			// If more than 4 characters, the omission of the view for the
			// word display
			if (textWidth > maxTextWidth && nameStr.length() > 4) {
				nameStr = nameStr.substring(0, 4);
			}
			char a[] = nameStr.toCharArray();
			for (int i = 0; i < a.length; i++) {
				TextView tv = new TextView(mContext);

				tv.setTextColor(textColor);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tv.setSingleLine();
				tv.setText(a, i, 1);

				// The first character goes to the left and the last to the right. The second gets
				// weight 2 and the others weight 1, which spreads the characters across the
				// layout.
				if (i == 0) {
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					ll.addView(tv);
				} else if (i == a.length - 1) {
					tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					ll.addView(tv);
				} else if (i == 1) {
					tv.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					imgParam.weight = 2;
					ll.addView(tv, imgParam);
				} else {
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					imgParam.weight = 1;
					ll.addView(tv, imgParam);
				}
				// With two characters, a 1x1 spacer of weight 1 is placed between them so they are
				// pushed to opposite ends.
				if (a.length == 2 && i == 0) {
					View view = new View(mContext);
					LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
							1, 1);
					imgParam.weight = 1;
					ll.addView(view, imgParam);
				}
			}
		}
	}

	/**
	 * Creates a thumbnail of a video
	 * 
	 * @param videoPath
	 * @return Bitmap
	 */
	public static Bitmap createVideoThumbnail(String videoPath) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Video.Thumbnails.MICRO_KIND);
		if (bitmap != null) {
			// Only the ThumbnailUtils result is kept. The MICRO_KIND bitmap is not recycled here.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 150);
			System.gc();
		}
		return bitmap;
	}
}
