package com.talrovan.robot.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.view.component.RoundRectImageView;
import com.talrovan.robot.vo.BaseCategoryVo;
import com.talrovan.robot.vo.BaseVo;

import java.util.List;

public class MyBaseCategoryItemAdapter extends BaseItemAdapter implements SectionIndexer {

    public MyBaseCategoryItemAdapter(Context context, List<BaseVo> data) {
        super(context, data);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Compares the upper-cased first character of each category with sectionIndex as a char
        // code, so 65 matches 'A'. Returns the first match, or -1 if none. Every category must be
        // non-empty, or charAt(0) throws.
        for (int i = 0; i < getCount(); i++) {
            BaseCategoryVo item = (BaseCategoryVo) data.get(i);
            String cell = item.getCategory();
            // A,B,C
            char firstChar = cell.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public View _getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Child views are looked up once per inflated row and kept in the view's tag.
        if (view == null){
            viewHolder = new ViewHolder();
            view = initLayout();
            viewHolder.imageView = (RoundRectImageView) view.findViewById(R.id.image_view);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.info = (TextView)view.findViewById(R.id.info);
            viewHolder.category = (TextView)view.findViewById(R.id.category);
            viewHolder.btnAdd = (Button) view.findViewById(R.id.add_btn);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();
        }
        BaseCategoryVo vo = getItemData(i);
        setViewHolderVal(i, vo, viewHolder);
        addItemOnClickListener(view, vo);
        return view;
    }

    public BaseCategoryVo getItemData(int position){
        BaseCategoryVo item = (BaseCategoryVo)data.get(position);
        return item;
    }

    static final class ViewHolder {
        public RoundRectImageView imageView;
        public TextView title;
        public TextView info;
        public TextView category;
        public Button btnAdd;
        public CheckBox checkBox;
    }


    public View initLayout(){
        // Inflating with no parent means layout params on the item's root are not applied.
        return inflater.inflate(R.layout.adapter_base_category_item, null);
    }

    public void setViewHolderVal(int position, BaseCategoryVo item, ViewHolder viewHolder){
        int section = getSectionForPosition(position);
        // Only the row that begins a section shows the category label. Other rows clear and hide
        // it, since a recycled row may still carry an earlier label.
        if (position == getPositionForSection(section)) {
            //获取A,B,C
            viewHolder.category.setText(item.getCategory());
            viewHolder.category.setVisibility(View.VISIBLE);
        }else {
            viewHolder.category.setVisibility(View.GONE);
            viewHolder.category.setText(null);
        }

        setHiddenAddBtn(item, viewHolder);

        // A bitmap already held by the item is used instead of loading from the URL.
        if (item.getHeaderPortraitBitmap() != null) {
            viewHolder.imageView.setImageBitmap(item.getHeaderPortraitBitmap());
        } else {
            viewHolder.imageView.setUrl(item.getHeaderPortraitUrl(), R.drawable.userdenormal);
        }
        viewHolder.title.setText(item.getName());
        // info and btnAdd may be absent from the inflated layout, hence the null checks.
        if (viewHolder.info != null){
            viewHolder.info.setText(item.getAccount());
        }
    }

    /**
     * 设置添加按钮是否显示
     * @param item
     * @param viewHolder
     */
    public void setHiddenAddBtn(BaseCategoryVo item, final ViewHolder viewHolder){
        int visibility = item.isAddBtnShowing()?View.VISIBLE:View.GONE;
        if (viewHolder.btnAdd != null){
            viewHolder.btnAdd.setVisibility(visibility);
        }
    }

    public void addItemOnClickListener(View convertView, final BaseCategoryVo item){
        if (convertView == null) {
            return;
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
