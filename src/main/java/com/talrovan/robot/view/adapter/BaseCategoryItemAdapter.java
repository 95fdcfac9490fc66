/*
 * Renders BaseCategoryVo rows in an alphabetical, category-grouped list. It implements
 * SectionIndexer with each section being the upper-cased first character of the row's category.
 * _getView uses that index to show the category label only on a group's first row. Because
 * _getView calls initLayout, setViewHolderVal, setHiddenAddBtn and addItemOnClickListener for
 * every row, subclasses can override them to change the layout and behaviour. The data should be
 * sorted so that equal first letters are contiguous; a later run of a letter that already appeared
 * gets no label.
 */
package com.talrovan.robot.view.adapter;

import android.content.Context;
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
import com.talrovan.robot.view.component.RoundRectImageView;
import com.talrovan.robot.vo.BaseCategoryVo;
import com.talrovan.robot.vo.BaseVo;

import java.util.List;

/**
 * 基本分类条目适配器
 */
public class BaseCategoryItemAdapter extends BaseItemAdapter implements SectionIndexer {

    protected int placeHolder = R.drawable.defualtair;
    /**
     * Chooses between the user default image and the general default image for Glide's placeholder
     * and error drawables; it stays true unless a subclass changes it.
     */
    boolean user = true;

    static final class ViewHolder {
        public ImageView imageView;
        public TextView info;
        public TextView title;
        public TextView category;
        public Button btnAdd;
        public CheckBox checkBox;
    }

    public BaseCategoryItemAdapter(Context context, List<BaseVo> data) {
        super(context, data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the element; use getItemData to get the row's
        // BaseCategoryVo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View _getView(int position, View convertView, ViewGroup parent) {
        BaseCategoryItemAdapter.ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new BaseCategoryItemAdapter.ViewHolder();
            // Inflated through initLayout so subclasses can swap the layout. The layout must
            // contain image_view (a RoundRectImageView), title and category, which are used
            // without null checks. info and add_btn are optional.
            view = initLayout();
            viewHolder.imageView = (RoundRectImageView) view.findViewById(R.id.image_view);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.info = (TextView) view.findViewById(R.id.info);
            viewHolder.category = (TextView) view.findViewById(R.id.category);
            viewHolder.btnAdd = (Button) view.findViewById(R.id.add_btn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BaseCategoryItemAdapter.ViewHolder) convertView.getTag();
            view = convertView;
        }
        BaseCategoryVo vo = getItemData(position);
        setViewHolderVal(position, vo, viewHolder);
        // The listener is attached again on every bind, because a recycled view would otherwise
        // keep the listener for an earlier item.
        addItemOnClickListener(view, vo);
        return view;
    }

    public BaseCategoryVo getItemData(int position) {
        return ((BaseCategoryVo) data.get(position));
    }

    public View initLayout() {
        return inflater.inflate(R.layout.adapter_base_category_item, null);
    }

    public void setViewHolderVal(int position, BaseCategoryVo vo, ViewHolder viewHolder) {
        //分类展示
        int section = getSectionForPosition(position);
        // Shows the category header only on the first row of its section. With categories
        // "A","A","B", rows 0 and 2 show it. Each category must be non-empty or charAt(0) throws.
        // Sections compare the upper-cased first char, so case does not split a group.
        if (position == getPositionForSection(section)) {
            viewHolder.category.setText(vo.getCategory());
            viewHolder.category.setVisibility(View.VISIBLE);
        } else {
            viewHolder.category.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a recycled row does not keep a previous
            // group's label.
            viewHolder.category.setText(null);
        }
        setHiddenAddBtn(vo, viewHolder);
        // Glide.with(context) ties the image request to the context given to the constructor.
        Glide.with(context)
                .load(vo.getHeaderPortraitUrl())
                .placeholder(user ? R.drawable.userdenormal : R.drawable.defualtair)   //设置占位图片
                .error(user ? R.drawable.userdenormal : R.drawable.defualtair)  //设置错误图片
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(viewHolder.imageView);
        viewHolder.title.setText(vo.getName());
        if (viewHolder.info != null)viewHolder.info.setText(vo.getAccount());
    }

    public void setHiddenAddBtn(BaseCategoryVo vo, ViewHolder viewHolder) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
        int visibility = vo.isAddBtnShowing() ? View.VISIBLE : View.GONE;
        if (viewHolder.btnAdd != null) viewHolder.btnAdd.setVisibility(visibility);
    }

    /**
     * The default listener does nothing; subclasses override this method to react to taps. A null
     * view is skipped.
     */
    public void addItemOnClickListener(View view, final BaseCategoryVo vo) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose upper-cased first character equals section,
        // or -1 if none does. Because setViewHolderVal calls it for every bound row, each bind
        // costs O(n).
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((BaseCategoryVo) data.get(i)).getCategory();
            //拼音首字母转大写
            char firstChar = sortStr.toUpperCase().charAt(0);
            // The char is compared with the int section by code point, so 'B' matches 66. Example:
            // for categories "beta","Alpha","Bravo", row 2 has section 66, the scan stops at row
            // 0, and only row 0 shows its label.
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A null category throws NullPointerException. toUpperCase() uses the default locale, so
        // letter mapping can differ by device language.
        return ((BaseCategoryVo) data.get(position)).getCategory().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied, so only the two index methods above carry grouping
        // information.
        return new Object[0];
    }
}
