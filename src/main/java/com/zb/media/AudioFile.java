/*
 * Builds a fresh, time-stamped path for a recorded audio file inside an "audio" cache folder,
 * creating the folder if needed. The folder is in external cache when storage is mounted and in
 * internal cache otherwise. The context is a static field set by the constructor, so getSpeexFile
 * works only after some subclass instance exists.
 */
package com.zb.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AudioFile {
    protected static final String LOG_TAG = "ZBClient";
    private static final String AUDIO_SPEEX_FILENAME = "raw";
    private static Context context = null;
    /**
     * Set by SpeexEncoder.startRecord; the play thread of a SpeexDecoder reads it, so it must be
     * set before startPlay.
     */
    public File sAudioFile;

    protected AudioFile(Context context) {
        AudioFile.context = context;
    }

    public static File getSpeexFile() {
        String state = Environment.getExternalStorageState();
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // SDCard Exist
            base = new File(context.getExternalCacheDir(), "audio");
        } else {
            base = new File(context.getCacheDir(), "audio");
        }
        if (base.exists() == false) {
            base.mkdirs();
        }
        // 文件名
        String loc = String.format("record_%s.%s", System.currentTimeMillis(),
                AUDIO_SPEEX_FILENAME);
        // 缓存文件
        File path = new File(base, loc);
        return path;
    }
}
