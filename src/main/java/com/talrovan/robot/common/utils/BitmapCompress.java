/*
 * Shrinks an image file in place: getSmallBitmap measures the image without loading its pixels,
 * gets a subsampling factor from calculateInSampleSize against a 480 by 800 target and decodes at
 * that reduced size. bitmapToString then writes the result back over the same path as JPEG, and
 * getInstance hands out one shared instance.
 */
package com.talrovan.robot.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Compresses images in place
 */
public class BitmapCompress {
	
	private static BitmapCompress bitmapCompress = null;

	public static BitmapCompress getInstance() {
		if (bitmapCompress == null) {
			bitmapCompress = new BitmapCompress();
		}
		return bitmapCompress;
	}
	
	/**
	 * 
	 * Compress the picture
	 * @param oldPath  old path
	 */
	public void bitmapToString(String oldPath) {
		Bitmap bitmap = getSmallBitmap(oldPath);
		// do not truncate the file when it could not be decoded
		if (bitmap == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			// Opening the stream truncates the original file, which is why a failed decode returns
			// before this point. Quality 100 means the saving comes only from the smaller pixel
			// dimensions.
			fos = new FileOutputStream(oldPath);  
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
    public  int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
       final int height = options.outHeight;
       final int width = options.outWidth;
       int inSampleSize = 1;
        // Takes the smaller of the two rounded ratios so neither side drops far below the target.
        // A 1600x960 image (height x width) gives min(2, 2) = 2, and 1000x3000 gives min(1, 6) =
        // 1. An 801x100 image gives min(1, 0) = 0, which the decoder treats like 1.
        if (height > reqHeight || width > reqWidth) {
           final int heightRatio = Math.round((float) height/ (float) reqHeight);
           final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio: widthRatio;
       }
        return inSampleSize;
   }
 
   public Bitmap getSmallBitmap(String filePath) {
       final BitmapFactory.Options options = new BitmapFactory.Options();
       // A bounds-only decode fills outWidth and outHeight without allocating pixels.
       options.inJustDecodeBounds = true;
       BitmapFactory.decodeFile(filePath, options);
 
       // Calculate sampling rate
       options.inSampleSize = calculateInSampleSize(options, 480, 800);
 
       // Decoding the bitmap with inSampleSize
       options.inJustDecodeBounds = false;
    
       // Returns null when the file cannot be decoded, and bitmapToString checks for that.
       return BitmapFactory.decodeFile(filePath, options);
   }
}
