// Stand-in for the unserved jayfang DropDownMenu widget: told which row of which menu was picked.
package com.jayfang.dropdownmenu;

import android.view.View;

public interface OnMenuSelectedListener {
	/** rowIndex is DropDownMenu.DEFAULT_SELECTINDEX when the pick was undone. */
	void onSelected(View listView, int rowIndex, int menuIndex);
}
