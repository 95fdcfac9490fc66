/*
 * Contract for a store of selected entries: test, add and remove entries, and list the entries or
 * their member ids.
 */
package com.talrovan.robot.contactlist;

import java.util.List;

public interface SelectionController {
    boolean selected(Entry entry);

    boolean add(Entry entry);

    boolean remove(Entry entry);

    List<String> selectedDzrIds();

    List<Entry> selectedEntries();
}
