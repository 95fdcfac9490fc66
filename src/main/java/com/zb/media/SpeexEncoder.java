/*
 * Records microphone audio as 16-bit mono PCM at the Speex sample rate and writes it Speex-encoded
 * to a new file from getSpeexFile. startRecord picks the file, stores it in sAudioFile and starts
 * a VoiceSpeech thread. stopRecord sets a volatile flag and joins that thread, so the file is
 * complete once stopRecord returns. The thread cuts the PCM stream into 640-byte frames, encodes
 * each one natively, and stores it as one length byte followed by the encoded bytes, which is the
 * layout SpeexDecoder reads.
 */
package com.zb.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zb.service.api.Platform;

import java.io.File;
import java.io.FileOutputStream;

public class SpeexEncoder extends AudioFile {
    private int rBufferSize;
    private boolean logToFile = false;
    private volatile boolean stopSpeech = false;
    private AudioRecord recorder;
    private VoiceSpeech vspeech;

    public SpeexEncoder(Context context) {
        super(context);
        // Set to true here, so each encoded frame is written to sAudioFile.
        logToFile = true;
        try {
            rBufferSize = AudioRecord.getMinBufferSize(Platform.SPEEX_SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, Platform.SPEEX_SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, rBufferSize);
        } catch (Exception e) {
            Log.d(LOG_TAG, "ERROR init: " + e.getStackTrace());
        }
    }

    public void startRecord() {
        stopSpeech = false;
        // Chosen before the thread starts, because the thread reads sAudioFile as soon as it runs.
        sAudioFile = getSpeexFile();
        vspeech = new VoiceSpeech();
        vspeech.start();
    }

    public void stopRecord() {
        stopSpeech = true;

        if (vspeech != null) {
            try {
                vspeech.join();
            } catch (InterruptedException e) {
            }
            vspeech = null;
        }
    }

    public class VoiceSpeech extends Thread {
        @Override
        public void run() {
            super.run();

            FileOutputStream out = null;
            long encoder = 0;
            try {
                if (logToFile) {
                    try {
                        File eRawFile = sAudioFile;
                        if (eRawFile.exists()) {
                            eRawFile.delete();
                        }
                        out = new FileOutputStream(eRawFile);
                    } catch (Exception e) {
                    }
                }

                encoder = Platform.speexEncCreate();
                if (0 == encoder) {
                    throw new Exception("打开音频编码器失败");
                }

                // room for one read plus the part frame kept from the read before
                byte[] bData = new byte[rBufferSize + Platform.SPEEX_FRAME_SIZE_BYTE];
                byte[] output = new byte[rBufferSize];
                // Bytes of a part frame carried over from the last pass; always less than 640, so
                // kept plus one read fits in bData.
                int kept = 0;
                recorder.startRecording();
                while (!stopSpeech) {
                    // Reads in after the kept bytes, so the leftover part frame is joined to the
                    // new samples in front of them.
                    int len = recorder.read(bData, kept, rBufferSize);
                    // 只处理完整的16位采样
                    if (len <= 0 || len % 2 != 0) {
                        // A skipped read leaves kept unchanged, so the held part frame waits for
                        // the next read.
                        continue;
                    }
                    len += kept;
                    // Steps through the buffer in 640-byte frames; each call encodes one 20 ms
                    // frame starting at offset i. A part frame at the end waits for the next read.
                    int i = 0;
                    for (; i + Platform.SPEEX_FRAME_SIZE_BYTE <= len; i += Platform.SPEEX_FRAME_SIZE_BYTE) {
                        int count = Platform.speexEncode(encoder, bData, i,
                                Platform.SPEEX_FRAME_SIZE_BYTE, output);
                        if (count > 0) {
                            if (logToFile) {
                                // write(int) stores only the low eight bits of count, which is the
                                // length prefix SpeexDecoder reads back with one read().
                                out.write(count);
                                out.write(output, 0, count);
                            }
                        }
                    }
                    // Example: for len 1500, frames are encoded at 0 and 640, and the loop stops
                    // at i 1280 because 1920 is over 1500; kept becomes 220, and those bytes move
                    // to the front.
                    kept = len - i;
                    System.arraycopy(bData, i, bData, 0, kept);
                }
                recorder.stop();
            } catch (Exception e) {
                try {
                    recorder.stop();
                } catch (Exception ex) {
                }
                Log.d(LOG_TAG, "ERROR AudioRecord: " + e.getStackTrace());
            } finally {
                if (0 != encoder) {
                    // Frees the native handle on both the normal and the error path.
                    Platform.speexEncDestroy(encoder);
                }
                if (null != out) {
                    try {
                        out.flush();
                        out.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }
}
