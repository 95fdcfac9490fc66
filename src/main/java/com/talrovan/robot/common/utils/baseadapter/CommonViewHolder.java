/*
 * Caches an inflated list-row layout and the child views found in it, so an adapter can reuse one
 * holder per recycled row. getInstance either inflates a new layout and tags its root with a new
 * holder, or reads the holder back from a recycled view's tag and updates its position. Each
 * chainable setter gets its child through getView, which searches for an id once and then serves
 * it from the cache.
 */
package com.talrovan.robot.common.utils.baseadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;

public class CommonViewHolder {
    /**
     * Child views keyed by id and filled lazily by getView; they belong to this holder's one
     * inflated layout.
     */
    private SparseArray<View> mViews;
    private Context context;
    private View convertView;
    private int mPosition;

    private CommonViewHolder(Context context, int position, int layoutId,
                             ViewGroup parent) {
        this.context = context;
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // Passing the parent with attachToRoot false resolves the XML layout params against it
        // without adding the view, leaving attachment to the caller.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // getInstance reads this tag back when the row view is recycled.
        convertView.setTag(this);
    }

    public static CommonViewHolder getInstance(Context context,
                                               int layoutId, int position, View convertView,
                                               ViewGroup parent) {
        if (null == convertView) {
            return new CommonViewHolder(context, position, layoutId, parent);
        }
        // Assumes any non-null convertView was made by this class; a view tagged otherwise fails
        // here with ClassCastException. The position is refreshed because the reused holder now
        // serves another row.
        CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    /**
     * The return type comes from the caller's assignment through an unchecked cast, so asking for
     * an id as the wrong widget type fails with ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setText(int viewId, int textId) {
        TextView textView = getView(viewId);
        textView.setText(textId);
        return this;
    }

    /**
     * Sets no text: true makes the view VISIBLE, false makes it GONE so it takes no layout space.
     */
    public CommonViewHolder setText(int viewId, boolean flage){
        if(flage){
            TextView textview = getView(viewId);
            textview.setVisibility(View.VISIBLE);
        }else{
            TextView textview = getView(viewId);
            textview.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Also forces the view visible and empties its text, so only the background shows.
     */
    public CommonViewHolder setTextBackground(int viewId, int resId) {
        TextView textView = getView(viewId);
        textView.setBackgroundResource(resId);
        textView.setVisibility(View.VISIBLE);
        textView.setText("");
        return this;
    }

    public CommonViewHolder setBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = getView(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public CommonViewHolder setImageDrawable(int viewId,
                                             Drawable drawable) {
        ImageView imageView = getView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    /**
     * Glide loads with the holder's context and caches the source image on disk; the same drawable
     * shows while loading and on failure.
     */
    public CommonViewHolder setUrlImage(int viewId,String url){
        ImageView imageView = getView(viewId);
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.userdenormal)
                .error(R.drawable.userdenormal)
                .into(imageView);
        return this;
    }
    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return mPosition;
    }
}
