// Stand-in for the unserved vivo push SDK: result of a push switch (0 = success).
package com.vivo.push;

public interface IPushActionListener {
	void onStateChanged(int state);
}
