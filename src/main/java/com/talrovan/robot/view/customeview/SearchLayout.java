/*
 * A compound search bar that inflates layout_searchlayout into itself and switches between a hint
 * label and an edit field. Tapping the frame shows the field, focuses it and opens the soft
 * keyboard. Gaining focus hides the hint and calls onSearchFocus. Losing focus hides the field,
 * shows the hint again and calls onSearchLose. The clear button is visible only while the field
 * holds text. The clear button and consumeBackKey both empty the field, drop its focus and hide
 * the keyboard. The keyboard search key or Enter runs a callback only after enableSearchAction has
 * been called.
 */
package com.talrovan.robot.view.customeview;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.Common;

public class SearchLayout extends LinearLayout {

    protected TextView searchHint;
    protected EditText searchEdit;
    protected TextView clearSearch;
    protected FrameLayout searchLayout;
    InputMethodManager imm;
    private OnSearchFocusListener searchListener;

    public SearchLayout(Context context) {
        this(context, null);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, so this must run before the findViewById lookups below or they return
        // null.
        LayoutInflater.from(context).inflate(R.layout.layout_searchlayout, this);

        // The padding is 10dp on the sides and 8dp on top and bottom, converted to pixels for the
        // current screen density.
        int padding = Common.dip2px(context, 10);
        int top = Common.dip2px(context, 8);

        setPadding(padding, top, padding, top);

        LayoutTransition transition = new LayoutTransition();
        // Only the disappearing animation is switched off, so a child that is hidden vanishes at
        // once, while appearing and changing children still animate.
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        setLayoutTransition(transition);

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        searchLayout = (FrameLayout) findViewById(R.id.flSearch);
        searchHint = (TextView) findViewById(R.id.tvSearchHint);
        searchEdit = (EditText) findViewById(R.id.edSearch);
        clearSearch = (TextView) findViewById(R.id.tvClearSearch);

        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View s, boolean b) {
                if (b) {
                    searchHint.setVisibility(View.GONE);
                    if (searchListener != null)
                        searchListener.onSearchFocus();
                } else {
                    // INVISIBLE rather than GONE keeps the field's space in the layout while the
                    // hint label takes its place on screen.
                    searchEdit.setVisibility(View.INVISIBLE);
                    searchHint.setVisibility(View.VISIBLE);
                    if (searchListener != null)
                        searchListener.onSearchLose();
                }

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // TextUtils.isEmpty treats both null and zero length as empty, so the clear button
                // goes GONE as soon as the last character is deleted.
                boolean hasContent = !TextUtils.isEmpty(s);

                clearSearch.setVisibility(hasContent ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // This is the default tap handler. overrideClickListener replaces it, and after that a tap
        // no longer shows or focuses the field unless the new listener does so.
        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setVisibility(View.VISIBLE);

                // requestFocus fires the focus listener above, which hides the hint and notifies
                // searchListener before the keyboard is requested.
                searchEdit.requestFocus();
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        clearSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text first lets the text watcher hide the clear button. clearFocus
                // then runs the focus-loss branch, which restores the hint.
                searchEdit.setText("");
                searchEdit.clearFocus();
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        });
    }

    /**
     * The new watcher is added alongside the internal one that controls the clear button; it does
     * not replace it.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        searchEdit.addTextChangedListener(textWatcher);
    }

    public void overrideClickListener(View.OnClickListener listener) {
        searchLayout.setOnClickListener(listener);
    }

    public void setSearchListener(OnSearchFocusListener listener) {
        this.searchListener = listener;
    }

    /**
     * Meant for a host's back-key handling. It returns true when the field had focus and was
     * reset. It returns false when nothing was done, so the caller can go on with normal back
     * behaviour.
     */
    public boolean consumeBackKey() {
        if (searchEdit.hasFocus()) {
            searchEdit.setText("");
            searchEdit.clearFocus();
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    /**
     * This switches the field to plain text input with a search key on the keyboard. Until it is
     * called, no editor-action listener is installed.
     */
    public void enableSearchAction(final Runnable searchRunable) {
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The callback is accepted for either the keyboard's search action or a hardware
                // Enter key event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // For key events, only ACTION_DOWN runs the callback, so an Enter press and
                    // release fires it once. Keyboard actions that carry no event run it directly.
                    // True is returned in both cases, so the editor does no further handling.
                    if (searchRunable != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                        searchRunable.run();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Receives focus gain and focus loss of the edit field. It is registered through
     * setSearchListener and may be left null.
     */
    public interface OnSearchFocusListener {
        void onSearchFocus();

        void onSearchLose();
    }
}
