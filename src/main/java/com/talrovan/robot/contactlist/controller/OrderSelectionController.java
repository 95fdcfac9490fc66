/*
 * Keeps selected entries in an ArrayList in insertion order. Membership compares id() strings,
 * while add appends without a duplicate check and remove(Entry) uses the list's equals-based
 * removal.
 */
package com.talrovan.robot.contactlist.controller;

import com.talrovan.robot.contactlist.Entry;
import com.talrovan.robot.contactlist.SelectionController;

import java.util.ArrayList;
import java.util.List;

public class OrderSelectionController implements SelectionController {
    private ArrayList<Entry> data = new ArrayList<>();

    @Override
    public boolean selected(Entry entry) {
        if (entry == null) {
            return false;
        }

        String id = entry.id();
        for (Entry item : data) {
            // The argument's id must be non-null, because equals is called on it.
            if (id.equals(item.id())) return true;
        }

        return false;
    }

    /**
     * Removes by index. An out-of-range index is caught, so removing index 3 from a two-item list
     * returns false and changes nothing.
     */
    public boolean remove(int p) {
        try {
            data.remove(p);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<String> selectedDzrIds() {
        return null;
    }

    @Override
    public List<Entry> selectedEntries() {
        return null;
    }

    @Override
    public boolean add(Entry entry) {
        return data.add(entry);
    }

    @Override
    public boolean remove(Entry entry) {
        return data.remove(entry);
    }
}
