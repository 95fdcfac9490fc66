/*
 * Sorts category-list items by their category label, with "#" after every other label, and by name
 * within one label. The single shared instance sits behind a weak reference, so it can be
 * collected when unused and rebuilt by the next getInstance call. The check is repeated under the
 * class lock so that two threads do not each create one.
 */
package com.talrovan.robot.common.utils;

import com.talrovan.robot.vo.BaseCategoryVo;
import com.talrovan.robot.vo.BaseVo;

import java.lang.ref.WeakReference;
import java.util.Comparator;

public class PinyinComparator implements Comparator<BaseVo> {
    private static WeakReference<PinyinComparator> instance;

    private PinyinComparator() {
    }

    public static PinyinComparator getInstance() {
        PinyinComparator comparator = instance == null ? null : instance.get();
        if (comparator == null) {
            synchronized (PinyinComparator.class) {
                comparator = instance == null ? null : instance.get();
                if (comparator == null) {
                    comparator = new PinyinComparator();
                    instance = new WeakReference<PinyinComparator>(comparator);
                }
            }
        }
        return comparator;
    }

    @Override
    public int compare(BaseVo path, BaseVo next) {

        // Both arguments must be BaseCategoryVo with a non-null category and name. For example,
        // "A" against "#" gives -1, "#" against "B" gives 1, and "A" against "B" is decided by
        // string comparison.
        BaseCategoryVo item2 = (BaseCategoryVo) path;
        BaseCategoryVo item3 = (BaseCategoryVo) next;

        if (!item2.getCategory().equals(item3.getCategory())) {
            if (item3.getCategory().equals("#") && !item2.getCategory().equals("#")) {
                return -1;
            } else if (item2.getCategory().equals("#")) {
                return 1;
            } else {
                return item2.getCategory().compareTo(item3.getCategory());
            }
        } else {
            return item2.getName().compareTo(item3.getName());
        }
    }

}
