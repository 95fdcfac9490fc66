// Stand-in for the unserved iFlytek MSC speech SDK: a synthesizer with no speech engine behind it; it never makes sound.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	/** Error code: no speech engine in this build. */
	public static final int ERROR_NO_ENGINE = 21001;

	private SpeechSynthesizer() {
	}

	/** Reports ERROR_NO_ENGINE to the init listener on the main thread. */
	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ERROR_NO_ENGINE);
				}
			});
		}
		return new SpeechSynthesizer();
	}

	/** Speaks nothing: returns ERROR_NO_ENGINE and completes the listener with that error. */
	public int startSpeaking(String text, final SynthesizerListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onCompleted(new SpeechError(ERROR_NO_ENGINE, "no speech engine"));
				}
			});
		}
		return ERROR_NO_ENGINE;
	}

	/** Nothing to free: there is no engine. */
	public boolean destroy() {
		return true;
	}
}
