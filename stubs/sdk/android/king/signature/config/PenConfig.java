// Stand-in for the unserved android.king.signature handwriting library: its settings.
package android.king.signature.config;

public class PenConfig {
	/** Colour of the signature screen's button bar; set by the app before opening it. */
	public static int THEME_COLOR = 0xFF0C9BF2;
}
