/*
 * Contract for asking whether an Entry may be selected and whether it is, and for changing that
 * state.
 */
package com.talrovan.robot.contactlist;

public interface Selection {
    //判断节点是否可选择
    boolean selectable(Entry entry);

    boolean selected(Entry entry);

    boolean setSelected(Entry entry, boolean selected);
}
