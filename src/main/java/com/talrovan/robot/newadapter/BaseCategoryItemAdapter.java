/*
 * Base list adapter that shows items under alphabetical letter headers. generateItemCategory
 * derives an item's letter from the pinyin of its name, falling back to "#", and the adapter then
 * uses that letter's char code as its section number. _getView reuses row views through a
 * ViewHolder and delegates to three overridable hooks: initLayout for inflation, setViewHolderVal
 * for binding and addItemOnClickListener for clicks. A header appears only on the first row of
 * each category, so rows sharing a category should be adjacent in the data.
 */
package com.talrovan.robot.newadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.comutils.PinyinUtils;
import com.talrovan.robot.view.component.RoundRectImageView;

import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class BaseCategoryItemAdapter<T extends BaseCategoryItemAdapter.BaseCategoryVo> extends BaseItemAdapter<T> implements SectionIndexer {
    protected int placeHolder = R.drawable.defualtair;
    /**
     * Chooses which default drawable Glide shows while loading and on error; it starts true, which
     * selects the user avatar drawable.
     */
    boolean user = true;

    public BaseCategoryItemAdapter(Context context, List<T> data) {
        super(context, data);
    }

    /**
     * Stores the category on categoryVo as a side effect and returns it. Example: a name whose
     * converted string starts with "z" gives "Z". An empty or null name, a first character that is
     * not A to Z after upper-casing, or a pinyin format exception all give "#".
     */
    public static String generateItemCategory(Context context, BaseCategoryVo categoryVo) {
        String name = categoryVo.getName();
        if (TextUtils.isEmpty(name)) {
            categoryVo.setCategory("#");
        } else {
            try {
                //获取名字的首个字符的全拼
                String result = PinyinUtils.getInstance(context.getApplicationContext()).chineseToPinYinF(name);
                // Only the first character of the converted string is kept; an empty conversion
                // result would make substring throw, and only the pinyin format exception is
                // caught.
                String item = result.substring(0, 1).toUpperCase();
                if (item.matches("[A-Z]")) {
                    categoryVo.setCategory(item);//是A-Z的则为该item的category

                } else {
                    categoryVo.setCategory("#");//不是A-Z的都设为#
                }

            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                categoryVo.setCategory("#");//抛出异常的都设为#
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
        }

        return categoryVo.getCategory();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * New row views are built only when convertView is null. Recycled views carry their ViewHolder
     * in the tag, so binding must set or clear every field it touches.
     */
    public View _getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = initLayout(parent);
            holder.imageView = (RoundRectImageView) view.findViewById(R.id.image_view);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.info = (TextView) view.findViewById(R.id.info);
            holder.category = (TextView) view.findViewById(R.id.category);
            holder.btnAdd = (Button) view.findViewById(R.id.add_btn);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        final T item = getItemData(position);
        setViewHolderVal(position, item, holder);
        addItemOnClickListener(view, item);

        return view;
    }

    public T getItemData(int position) {
        T item = (T) data.get(position);

        return item;
    }

    /**
     * Subclasses may override this to supply another row layout. It must contain image_view, title
     * and category, while info and add_btn may be absent because they are null-checked.
     */
    public View initLayout(ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_base_category_item, parent, false);
    }

    /**
     * Example: categories A, A, B at positions 0 to 2 give sections 65, 65, 66, and
     * getPositionForSection returns 0 and 2, so headers show on rows 0 and 2 only.
     */
    public void setViewHolderVal(int position, final T item, final ViewHolder holder) {
        //根据position找到section
        int section = getSectionForPosition(position);
        //获取该section首次出现的位置
        int nextSecPosition = getPositionForSection(+section);
        if (position == nextSecPosition) {
            holder.category.setText(item.getCategory());
            holder.category.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well, because this view may have been recycled from a header
            // row.
            holder.category.setVisibility(View.GONE);
            holder.category.setText(null);
        }
        setHiddenAddBtn(item, holder);

        // DiskCacheStrategy.SOURCE keeps the originally downloaded image in the disk cache rather
        // than the cropped result.
        Glide.with(context)
                .load(item.getAvatar())
                .placeholder(user ? R.drawable.userdenormal : R.drawable.defualtair)
                .error(!user ? R.drawable.defualtair : R.drawable.userdenormal)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.imageView);

        holder.title.setText(item.getName());
        if (holder.info != null)
            holder.info.setText(item.getSubTitle());
    }

    public void setHiddenAddBtn(final T item, final ViewHolder holder) {
        int btnShow = item.shouldDZRIconShow() ? View.VISIBLE : View.GONE;
        if (holder.btnAdd != null)
            holder.btnAdd.setVisibility(btnShow);
    }

    /**
     * Override point for row clicks. The base version still sets a listener, which replaces any
     * listener left on a recycled row.
     */
    public void addItemOnClickListener(View view, final T item) {
        if (view == null)
            return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }


    /**
     * Holds one row's looked-up child views, so recycled rows skip findViewById.
     */
    static final class ViewHolder {

        public ImageView imageView;
        public Button btnAdd;
        public TextView title;
        public TextView info;
        public TextView category;
        public CheckBox checkBox;

    }

    /*获取该section首字母第一次出现的位置*/
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan on every call, so binding each row costs a pass over the data. The section
        // index is compared as a char code, so passing 66 finds the first category starting with
        // "B", and -1 means no match.
        for (int i = 0; i < getCount(); i++) {
            if (data.get(i).getCategory().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /*根据当前位置获取其首字*/
    @Override
    public int getSectionForPosition(int position) {
        // A null category is replaced with "#" on the item itself, so this lookup mutates the
        // data. An empty category string would make charAt(0) throw.
        BaseCategoryVo item = data.get(position);
        if (item.getCategory() == null)
            item.setCategory("#");
        return item.getCategory().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section labels are provided; section numbers here are only char codes used internally
        // by the header logic.
        return new Object[0];
    }

    /**
     * Contract for list items: name, avatar and subtitle fill the row, the category drives section
     * headers, and the DZR flag controls the add button's visibility.
     */
    public interface BaseCategoryVo {
        public void setDZRIconShow(boolean show);

        public boolean shouldDZRIconShow();

        public String generateCategory(Context context);

        public String getCategory();

        public void setCategory(String category);

        public String getName();

        public void setName(String name);

        public String getAvatar();

        public void setAvatar(String avatar);

        public void setChecked(int checked);

        public int getChecked();

        public int getIsClick();

        public void setIsClick(int isClick);


        public String getSubTitle();
    }

}
