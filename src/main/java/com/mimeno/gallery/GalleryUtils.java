/*
 * Loads gallery bitmaps from a local image directory and caches them by their index in an image
 * URL array, and fills the gallery's caption and counter views. getBitmapMap turns a relative
 * position into an array index with one wraparound. It then recycles bitmaps a few slots away in
 * the scroll direction, checks the URL's file name against the directory listed by getFiles, and
 * decodes a downsampled copy into tempMap and imageMap. All state is static and shared by every
 * caller, with no synchronization.
 */
package com.mimeno.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;
import com.mimeno.utils.SdCard;
import com.mimeno.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class GalleryUtils {

	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Set true by the directory scan or by setHasLoaded, and cleared only after a load, so a true
	 * value set from outside makes the next call decode even without a file match.
	 */
	private static boolean hasLoaded = false;
	private static String loadedfilename;
	private static String fileLocalPath;
	/**
	 * Offset added to the relative position in getBitmapMap and to the current position in
	 * setText.
	 */
	public static int index = 0;
	private static int badposition;
	public static boolean hasSetText = false;
	public static int textposition;

	public static int getBadposition() {
		return badposition;
	}

	public static void setBadposition(int badposition) {
		GalleryUtils.badposition = badposition;
	}

	public static void setHasLoaded(boolean hasLoaded) {
		GalleryUtils.hasLoaded = hasLoaded;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		GalleryUtils.screenWidth = screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		GalleryUtils.screenHeight = screenHeight;
	}

	/**
	 * Filled through setCachMap; getBitmapMap recycles and removes entries in the same window it
	 * prunes from imageMap.
	 */
	public static Map<Integer, Bitmap> cachMap = new HashMap<Integer, Bitmap>();

	public static Map<Integer, Bitmap> getCachMap() {
		return cachMap;
	}

	public static void setCachMap(int position, Bitmap bitmap) {
		cachMap.put(position, bitmap);
	}

	/**
	 * Both maps are keyed by array index; tempMap keeps decoded bitmaps so a position already
	 * decoded is reused rather than read from disk again.
	 */
	public static Map<Integer, Bitmap> imageMap = new HashMap<Integer, Bitmap>();
	public static Map<Integer, Bitmap> tempMap = new HashMap<Integer, Bitmap>();
	public static int imageposition;
	/**
	 * Only -1 or +1 selects a side to prune; any other value prunes nothing.
	 */
	public static int direction;

	public static Map<Integer, Bitmap> getBitmapMap(final Context context,
			final int position, final String[] myImageURL) {

		Config.Log("gallerydev", "Utils getBitmapMap position = " + position + " index = " + index);

		String uri = null;

		// With 10 URLs and index 8, position 3 gives 11, which is out of range and not negative,
		// so it wraps to 1; any negative position out of range takes the last entry, 9.
		if (index + position >= 0 && index + position < myImageURL.length) {
			uri = myImageURL[index + position];
			imageposition = index + position;
		} else if (position < 0) {
			uri = myImageURL[myImageURL.length - 1];
			imageposition = myImageURL.length - 1;
		} else {
			uri = myImageURL[index + position - myImageURL.length];
			imageposition = index + position - myImageURL.length;
		}
		// 先回收距当前Image已经远3个单位以上的Image的内存
		if (direction == -1 && position % 3 == 0) {
			// For imageposition 10 this frees slots 7, 6 and 5; the imageMap and tempMap pair is
			// recycled only when both entries exist, while cachMap is checked on its own.
			for (int i = 3; i <= 5; i++) {
				if ((imageposition - i) >= 0) {
					if (imageMap.get(imageposition - i) != null
							&& tempMap.get(imageposition - i) != null) {
						imageMap.get(imageposition - i).recycle();
						tempMap.get(imageposition - i).recycle();
						imageMap.remove(imageposition - i);
						tempMap.remove(imageposition - i);
						Config.Log("gallerydev", "Utils direction == -1 hasLoaded imageMap recycle " + (imageposition - i));
						
					}
					if (cachMap.get(imageposition - i) != null) {
						cachMap.get(imageposition - i).recycle();
						cachMap.remove(imageposition - i);
						
					}
				}
			}
		} else if (direction == +1 && position % 3 == 0) {
			for (int i = 3; i <= 5; i++) {
				if ((imageposition + i) <= myImageURL.length) {
					if (imageMap.get(imageposition + i) != null
							&& tempMap.get(imageposition + i) != null) {
						imageMap.get(imageposition + i).recycle();
						tempMap.get(imageposition + i).recycle();
						imageMap.remove(imageposition + i);
						tempMap.remove(imageposition + i);
						Config.Log("gallerydev", "Utils direction == 1 hasLoaded imageMap recycle " + (imageposition + i));
						
					}
					if (cachMap.get(imageposition + i) != null) {
						cachMap.get(imageposition + i).recycle();
						cachMap.remove(imageposition + i);
						
					}
				}
			}
		}
		Config.Log("gallerydev", "Utils recycle tempMap size " + tempMap.size());
		Config.Log("gallerydev", "Utils recycle imageMap size " + imageMap.size());
		Config.Log("gallerydev", "Utils recycle cachMap size " + cachMap.size());
		Config.Log("gallerydev", "Utils getBitmapMap imageposition = " + imageposition);

		// The name keeps its leading "/", so the match below compares it with "/" and the local
		// name.
		String fileName = uri.substring(uri.lastIndexOf("/"), uri.length());

		// listFiles returns null when the directory is missing or unreadable, so the scan is
		// skipped and hasLoaded keeps its earlier value.
		File[] files = getFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				fileLocalPath = files[i].getAbsolutePath().toString();

				loadedfilename = fileLocalPath.substring(
						fileLocalPath.lastIndexOf("/") + 1,
						fileLocalPath.length());

				
				// A URL ending in "/a.jpg" matches a local file named a.jpg.
				if (fileName.equals("/" + loadedfilename)) {
					hasLoaded = true;
				}
			}
		} 

		if (hasLoaded) {
			Bitmap bitmap = null;
			try {
				if (tempMap != null) {
					if (tempMap.get(imageposition) != null) {
						bitmap = tempMap.get(imageposition);
						Config.Log("gallerydev", "Utils hasLoaded use created bitmap " + bitmap);
					} else {

						File f = new File(SdCard.getInowImgPath(),
								new Utils().dealFilesName(fileName));			
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// First pass reads only the image's dimensions, without allocating
							// pixels.
							options.inJustDecodeBounds = true;
							FileInputStream fs = null;
							fs = new FileInputStream(f);
							BitmapFactory.decodeStream(fs, null, options);
							fs.close();
							int scale = 1;
							// The trigger checks both screen sizes, but the exponent uses only the
							// width: width 480 and a 1920-pixel side give log(0.25)/log(0.5) = 2,
							// so scale is 4; width 720 and 1000 give about 0.47, rounded to 0, so
							// scale stays 1.
							if (options.outHeight > TempData.screenHeight||options.outWidth > TempData.screenWidth) {
								scale = (int) Math.pow(
										2,
										(int) Math
												.round(Math
														.log(TempData
																.screenWidth
														/ (double) Math.max(
																options.outHeight,
																options.outWidth))
														/ Math.log(0.5)));
							}
							BitmapFactory.Options options2 = new BitmapFactory.Options();
							options2.inSampleSize = scale;
							FileInputStream fs2 = new FileInputStream(f);
							bitmap = BitmapFactory.decodeStream(fs2, null,options2);
							fs2.close();
							tempMap.put(imageposition, bitmap);
						} catch (FileNotFoundException e) {
						}
					}
				}
			} catch (Exception e) {
				Config.Log("gallerydev", "Utils hasLoaded Exception " + e.toString());
			}
			// Gets null when the file is missing or decoding fails, so readers of the returned map
			// must check values.
			imageMap.put(imageposition, bitmap);
			Config.Log("gallerydev", "Utils hasLoaded imageMap add " + imageposition
					+ " bitmap " + bitmap);
			// Reset so the next call needs its own match before decoding.
			hasLoaded = false;
		} else {
			Config.Log("gallerydev", uri + " will be loaded");
		}
		Config.Log("gallerydev", "Utils direction " + direction + " position " + position);

		return imageMap;

	}

	public static void setText() {
		// Wraps once past the caption array, the same way getBitmapMap wraps image positions.
		if (GalleryLayout.mCurrentPosition + index < MXGallery.myTextStrings.length) {
			textposition = GalleryLayout.mCurrentPosition + index;
		} else {
			textposition = GalleryLayout.mCurrentPosition + index
					- MXGallery.myTextStrings.length;
		}
		
		MXGallery.textView.setTextSize(18.0F);
		MXGallery.textView.setTextColor(Color.parseColor("#ffffffff"));
		MXGallery.textView.setText(MXGallery.myTextStrings[textposition]);

		// Shown one-based, for example "3/10" when the current position is 2.
		MXGallery.imageCount.setText((GalleryLayout.mCurrentPosition + 1) + "/"
				+ MXGallery.myImageURL.length);
		
		// Returns the caption scroll view to the top so each new caption starts at its first line.
		MXGallery.textscroll.scrollTo(0, 0);
	}

	public static File[] getFiles() {
		return new File(SdCard.getInowImgPath()).listFiles();
	}

}
