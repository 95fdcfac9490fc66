/*
 * Base for alphabetical list screens. init sets a fixed layout, runs the base init, turns off the
 * header blur, and wires the search box, list, A-Z side bar with its letter popup, and a blur view
 * fed by the list. Data arrives through updateView and is held in data. filledData lets each item
 * compute its category and then sorts the list with PinyinComparator. addSideBarComponentListener
 * and addSearch must be called after init with a non-null adapter: the first jumps the list to a
 * letter's section, and the second re-filters the adapter's data on every text change.
 */
package com.talrovan.robot.view.activity.base;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.PinyinComparator;
import com.talrovan.robot.view.adapter.BaseCategoryItemAdapter;
import com.talrovan.robot.view.component.SideBarComponent;
import com.talrovan.robot.vo.BaseCategoryVo;
import com.talrovan.robot.vo.BaseVo;
import com.talrovan.robot.vo.ContactSelectVo;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分类数据
 */
@Deprecated
public abstract class BaseCategoryListActivity extends BaseActivity {

    /**
     * ListView组件
     */
    protected ListView listView;
    /**
     * 右侧a-z组件
     */
    protected SideBarComponent sideBarComponent;
    /**
     * 搜索输入框
     */
    protected EditText search;
    /**
     * 显示首字母
     */
    protected TextView dialog;
    /**
     * 排序组件
     */
    protected PinyinComparator pinyinComparator;
    /**
     * 数据源
     */
    protected List<BaseVo> data = new ArrayList<>();
    //磨砂
    protected BlurringView blurringView;

    @Override
    public void init() {
        // The layout is set before super.init so the header lookup finds it. appHeaderComponent is
        // used right after, so this layout must contain the header.
        setContentView(R.layout.activity_base_category_list_smalledit);
        super.init();
        //顶部
        appHeaderComponent.enableBlur(false);
        pinyinComparator = PinyinComparator.getInstance();

        search = (EditText) findViewById(R.id.search);
        listView = (ListView) findViewById(R.id.list_view);
        sideBarComponent = (SideBarComponent) findViewById(R.id.sideBarComponent);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBarComponent.setTextView(dialog);
        blurringView = (BlurringView) findViewById(R.id.blurring_view);
        blurringView.setBlurredView(listView);
    }

    @Override
    public void updateView(List<BaseVo> data,
                           Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
        // This keeps the caller's list itself rather than a copy. filterData and the "0x" check
        // marking both work on this list.
        this.data = data;
    }

    /**
     * 右侧A-Z
     */
    public void addSideBarComponentListener(final BaseCategoryItemAdapter itemAdapter) {
        if (itemAdapter == null) {
            return;
        }
        sideBarComponent.setOnTouchingLetterChangedListener(
                new SideBarComponent.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // Only the first character of the touched letter is used. A position of -1
                        // means no section starts with it, and the list is left where it is.
                        int position = itemAdapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            listView.setSelection(position);
                        }
                    }
                });
    }

    /**
     * 搜索
     */
    public void addSearch(final BaseCategoryItemAdapter itemAdapter) {
        if (itemAdapter == null) {
            return;
        }

        /** 监听搜索框内容改变 */
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                //判断是否有"0x"
                if (key.indexOf("0x") == -1) {
                    //更新数据源，根据搜索框内容过滤搜索内容
                    itemAdapter.updateDataSource(filterData(key));
                } else {
                    //获取最后一个0x之后的值
                    String lastName = key.substring(key.lastIndexOf("0x") + 2);
                    // An empty tail means the text ends in "0x". For example, "120x350x" splits
                    // into "12" and "35" (split drops the trailing empty string), so items whose
                    // memId is 12 or 35 get checked 1 and all others get 0. Every item in data
                    // must be a ContactSelectVo. For "120xAl" the marks are untouched and the list
                    // is filtered by "Al".
                    if (lastName.length() == 0) {
                        String[] keys = key.split("0x");
                        for (BaseVo vo : data) {
                            ContactSelectVo selectVo = (ContactSelectVo) vo;
                            selectVo.setChecked(0);
                            for (String s1 : keys) {
                                if (s1.equals(String.valueOf(selectVo.getMemId()))) {
                                    selectVo.setChecked(1);
                                }
                            }
                        }
                    }
                    //更新数据源，根据搜索框内容过滤搜索内容
                    itemAdapter.updateDataSource(filterData(lastName.toString()));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 填充数据：分类和排序
     */
    protected List<BaseVo> filledData(List<BaseVo> list) {
        // Categories are generated first, then the same list is sorted in place and returned.
        fillDatasCategory(list);
        sortDataByCategory(list);
        return list;
    }

    /**
     * 生成分类
     */
    protected void fillDatasCategory(List<BaseVo> labels) {
        for (int i = 0; i < labels.size(); i++) {
            BaseVo BaseVo = labels.get(i);
            // Each item computes its own category, with this activity passed in.
            BaseVo.generateCategory(this);
        }
    }

    /**
     * 排序
     */
    protected void sortDataByCategory(List<BaseVo> datas) {
        Collections.sort(datas, pinyinComparator);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    protected List<BaseVo> filterData(String filterStr) {
        List<BaseVo> filterDateList = new ArrayList<>();
        // An empty or null filter returns data itself, so the sort below reorders data as well.
        // Otherwise the match is a case-insensitive substring test on the name, e.g. "al" matches
        // "Alice". Items must be BaseCategoryVo.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = data;
        } else {
            filterDateList.clear();
            for (BaseVo vo : data) {
                BaseCategoryVo categoryVo = (BaseCategoryVo) vo;
                String name = categoryVo.getName();
                if (name.toUpperCase().contains(filterStr.toUpperCase())) {
                    filterDateList.add(vo);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        return filterDateList;
    }

}
