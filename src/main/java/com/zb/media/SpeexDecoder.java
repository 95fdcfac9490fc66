/*
 * Plays back a file of Speex frames in the layout SpeexEncoder writes: each frame is one length
 * byte followed by that many encoded bytes. startPlay launches a VoicePlayer thread that reads
 * sAudioFile, decodes each frame with the native Platform decoder, and streams 16-bit mono PCM to
 * an AudioTrack at the Speex sample rate. stopPlay sets a volatile flag and joins the thread, so
 * it blocks until the frame in progress is done.
 */
package com.zb.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.zb.service.api.Platform;

import java.io.File;
import java.io.FileInputStream;

public class SpeexDecoder extends AudioFile {
    private int rBufferSize;
    /**
     * Volatile so the play thread sees the write from stopPlay without locking.
     */
    private volatile boolean stopPlayer = false;
    private AudioTrack player;

    private VoicePlayer vplayer;

    public SpeexDecoder(Context context) {
        super(context);
        try {
            // This one size is used for both the encoded input buffer and the decoded output
            // buffer in the play thread.
            rBufferSize = AudioTrack.getMinBufferSize(Platform.SPEEX_SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            player = new AudioTrack(AudioManager.STREAM_MUSIC, Platform.SPEEX_SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, rBufferSize,
                    AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            Log.d(LOG_TAG, "ERROR init: " + e.getStackTrace());
        }
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        stopPlayer = false;
        vplayer = new VoicePlayer();
        vplayer.start();
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        stopPlayer = true;

        if (vplayer != null) {
            try {
                vplayer.join();
            } catch (InterruptedException e) {
            }
            vplayer = null;
        }
    }

    public class VoicePlayer extends Thread {
        @Override
        public void run() {
            super.run();

            FileInputStream in = null;
            try {
                File eRawFile = sAudioFile;
                // If the file is missing, in stays null and the loop never runs, so playback
                // starts and stops with no sound.
                if (eRawFile.exists()) {
                    in = new FileInputStream(eRawFile);
                }
            } catch (Exception e) {
            }

            long decoder = 0;
            try {
                decoder = Platform.speexDecCreate();
                if (0 == decoder) {

                    throw new Exception("打开音频解码器失败");
                }
                byte[] eData = new byte[rBufferSize];
                byte[] output = new byte[rBufferSize];

                player.play();
                while (!stopPlayer && in != null && in.available() > 0) {
                    // The single byte read here is the length prefix the encoder wrote, so a frame
                    // holds 0 to 255 encoded bytes.
                    int j = in.read(); // 读取解码数据块大小byte
                    in.read(eData, 0, j); // 读取解码数据
                    int size = Platform.speexDecode(decoder, eData, 0, j, output);
                    // Only full 20 ms frames of 640 bytes are played; any other result from the
                    // decoder is dropped.
                    if (size == Platform.SPEEX_FRAME_SIZE_BYTE) {
                        player.write(output, 0, size);
                    }
                }
                player.stop();
            } catch (Exception e) {
                try {
                    player.stop();
                } catch (Exception ex) {
                }
                Log.d(LOG_TAG, "ERROR AudioPlayer: " + e.getStackTrace());
            } finally {
                // Frees the native handle on both the normal and the error path.
                if (0 != decoder) {
                    Platform.speexDecDestroy(decoder);
                }
                if (null != in) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }
}
