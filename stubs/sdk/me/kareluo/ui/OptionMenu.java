// Stand-in for the unserved kareluo PopMenu library: one menu entry.
package me.kareluo.ui;

public class OptionMenu {
	private final CharSequence title;

	public OptionMenu(String title) {
		this.title = title;
	}

	public CharSequence getTitle() {
		return title;
	}
}
