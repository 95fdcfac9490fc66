/*
 * Downloads an image, saves it as a PNG in a subfolder of the shared Pictures directory, and
 * reports the result through an ImageDownLoadCallBack. run() has Glide fetch the bitmap at its
 * original size and passes it to saveImageToGallery. It keeps the returned file in currentFile,
 * then calls exactly one callback from its finally block.
 */
package com.talrovan.robot.common.utils.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadImageService implements Runnable {

    /**
     * 下载
     */
    private String url;

    private ImageDownLoadCallBack callBack;

    private Context context;

    private File currentFile;

    /**
     * Subfolder of Pictures that run() saves into.
     */
    public static final String picDirName = "dzr";

    public DownloadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        this.url = url;
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            // get() blocks until Glide has loaded the image, so run() belongs on a background
            // thread.
            bitmap = Glide.with(context).load(url).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            if (bitmap != null) {
                currentFile = saveImageToGallery(bitmap, picDirName, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Success needs a bitmap and a saved file that exists. Any exception, a null bitmap or
            // a null return from saveImageToGallery ends in onDownLoadFailed. The Bitmap overload
            // of onDownLoadSuccess is never called here.
            if (bitmap != null && currentFile != null && currentFile.exists()) {
                callBack.onDownLoadSuccess(currentFile);
            } else {
                callBack.onDownLoadFailed();
            }
        }
    }

    /**
     * 将图片以png格式保存到公共图片目录下的子目录
     *
     * @param bmp        要保存的图片
     * @param appDirName 子目录名
     * @param fileName   文件名（不含扩展名），为null时使用当前时间
     * @return 保存的文件，失败时返回null
     */
    public static File saveImageToGallery(Bitmap bmp, String appDirName, String fileName) {
        //生成路径
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        //文件夹名
        String dirName = appDirName;
        File appDir = new File(root, dirName);
        if (!appDir.exists()) {
            // If the missing folder cannot be created, the method returns null, which run() turns
            // into the failure callback.
            if (!appDir.mkdirs()) {
                Log.e("DownloadImageService", "mkdir fails");
                return null;
            }
        }
        //文件名为时间
        fileName = (fileName == null ? System.currentTimeMillis() : fileName) + ".png";
        File currentFile = new File(appDir, fileName);
        //保存图片
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(currentFile);
            // PNG is lossless, so the quality argument 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return currentFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path. A failed close is only logged and does not
            // change the return value.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
