/*
 * Compresses image files and corrects photo orientation with Android's BitmapFactory and EXIF
 * data. compress2PNG decodes a file at reduced size and writes it as a PNG to a new path, or
 * copies it byte for byte when the target ends in .gif. compress2JPG shrinks a file in place as
 * JPEG. autoFixOrientation takes a bitmap the caller has already decoded and returns a rotated
 * one. copy and closeQuietly are the shared stream helpers, and every method is static and keeps
 * no state between calls.
 */
package com.talrovan.robot.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片压缩与方向处理
 */
public class ImageUtils {



    public final static int width = 480;

    public final static int height = 800;

    private final static int ratio = 100;

    /**
     * Decodes the whole image with a requested sample size of 3, about one third per side, though
     * BitmapFactory may round the factor down to a power of two. Returns null when the file cannot
     * be decoded.
     */
    private static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 自动调整图片方向
     * @param filePath
     * @param bitmap 原始bitmap
     */
    public static Bitmap autoFixOrientation(String filePath,Bitmap bitmap) {
        int degree = 0;
        try {
            ExifInterface ei = new ExifInterface(filePath);
            // If the orientation tag is missing, getAttribute returns null and parseInt throws, so
            // the catch returns the original bitmap unrotated. Any tag value other than the three
            // rotations leaves degree at 0.
            int orientation =  Integer.parseInt( ei.getAttribute(ExifInterface.TAG_ORIENTATION));
            System.out.println("orientetion : "+orientation);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.d("catch img error","return");
            return bitmap;
        }
        // With degree 0 the matrix is the identity, and createBitmap may then return the same
        // bitmap. That is why the recycle below is skipped when the two are identical.
        Matrix matrix = new Matrix();
        matrix.preRotate(degree);
        // The input bitmap may be recycled below, so callers must use only the returned one.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);//自动旋转
        // 释放原位图
        if (resultBitmap != bitmap) {
            bitmap.recycle();
        }
        return resultBitmap;
    }


    /**
     * 将图片压缩保存为PNG，gif则直接复制原文件
     * @param srcPath 源文件路径
     * @param desPath 目标文件路径
     * @return 压缩后的宽高，gif时为null
     */
    public static int[] compress2PNG(final String srcPath,final String desPath) {
        // Only the destination name decides the branch. A target ending in .gif is copied
        // unchanged and the method returns null, whatever the source file holds.
        if (!desPath.endsWith(".gif")) {//不是gif的走png流程
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // RGB_565 uses half the memory per pixel of ARGB_8888, and a sample size of 2 halves
            // each side. A 4000x3000 photo therefore decodes to 2000x1500, and that is the size
            // returned.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inSampleSize = 2;
            Bitmap bm = BitmapFactory.decodeFile(srcPath, newOpts);
            if (bm == null) {
                return null;
            }
            int[] size = new int[2];
            size[0] = bm.getWidth();
            size[1] = bm.getHeight();
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(desPath));
                bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
                bm.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(bos);
                bm.recycle();
            }
            return size;
        } else {//否则保持原文件上传
            try {
                copy(new File(srcPath), new File(desPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Streams src into dst in 1024-byte chunks until read reports the end. On any IOException both
     * streams are closed and the exception is rethrown to the caller, and dst may be left partly
     * written.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            closeQuietly(in);
            closeQuietly(out);
            throw e;
        }
    }

    /**
     * Accepts null, so callers can pass a stream that was never opened. A failure while closing is
     * swallowed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Overwrites the file at path with a JPEG of the smaller bitmap from getSmallBitmap and
     * returns that bitmap's width and height. Returns null if the file cannot be decoded, and
     * still returns the size when writing failed.
     */
    public static int[] compress2JPG(final String path) {
        Bitmap bm = getSmallBitmap(path);
        if (bm == null) {
            return null;
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(bos);
        }
        int[] size = new int[]{bm.getWidth(), bm.getHeight()};
        return size;
    }


}
