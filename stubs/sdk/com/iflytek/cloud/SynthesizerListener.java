// Stand-in for the unserved iFlytek MSC speech SDK: progress of one utterance.
package com.iflytek.cloud;

public interface SynthesizerListener {
	/** Called once; the error is null when speaking finished normally. */
	void onCompleted(SpeechError error);
}
