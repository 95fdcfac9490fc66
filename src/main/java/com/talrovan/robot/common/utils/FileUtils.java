/*
 * Wipes the app's cache directory and everything in it. getInstance keeps one instance but
 * replaces its context on every call, while each directory path is resolved on first use and then
 * kept, so later contexts do not change it. clean runs the cache wipe and reports false only if
 * that throws.
 */
package com.talrovan.robot.common.utils;

import android.content.Context;

import java.io.File;

/**
 * 管理应用文件和数据
 */
public class FileUtils {

    private static FileUtils fileUtils ;
    private FileUtils(){}

    private Context context;

    public static FileUtils getInstance(Context context){
        if(fileUtils==null){
            fileUtils = new FileUtils() ;
        }
        fileUtils.context = context ;
        return fileUtils;
    }

    public boolean clean(){
        try {
            cleanCacheDir();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Reached even when the folder itself was not deleted, since the result of cleanCacheDir
        // is ignored.
        return true ;
    }

    private String imageDir ;
    private String radioDir ;
    String cachePath ;

    private boolean cleanImage(){
        if(null==imageDir){
            imageDir = Common.getImageCacheDir(context);
        }
        return cleanFolder(imageDir);
    }

    /**
     * Empties the directory first because File.delete removes only an empty directory. The method
     * returns false whether or not the deletion worked.
     */
    private boolean cleanFolder(String path){
        cleanFile(path);
        File f = new File(path);
        if(f.isDirectory()){
            f.delete() ;
        }

        return false ;
    }
    /**
     *
     * 清空文件/文件夹
     *
     * @param filePath
     */
    private boolean cleanFile(String filePath) {
        File file = new File(filePath);
        // A missing path or a plain file returns true with nothing deleted. For a directory, its
        // files are deleted and its subdirectories are emptied recursively and then removed, but
        // the directory itself stays.
        if (!file.exists()) {
            return true;
        } else {
            if (!file.isDirectory()) {
                return true ;
            }

            String[] filelist = file.list();
            // Adds a trailing separator so each child path is built as parent/child.
            if (!filePath.endsWith(File.separator)) {
                filePath += "/";
            }
            for (int i = 0; i < filelist.length; i++) {
                String childPath = filePath + filelist[i];
                File delfile = new File(childPath);
                if (delfile.isFile()) {
                    delfile.delete();
                }
                if (delfile.isDirectory()) {
                    cleanFile(childPath);
                    cleanFolder(childPath);
                }
            }

            return true;
        }
    }

    private boolean cleanRadio(){
        if(null==radioDir){
            radioDir = StorageUtils.getRadioExternal(context);
        }
        return cleanFolder(radioDir);
    }

    private boolean cleanCacheDir(){
        if(null==cachePath){
            cachePath = StorageUtils.getCacheDirectory(context).getPath();
        }
        return cleanFolder(cachePath);
    }




}
