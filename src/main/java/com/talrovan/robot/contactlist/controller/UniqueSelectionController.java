/*
 * Implements SelectionController with fixed results: selected, add and remove return false, and
 * both list getters return null, whatever entry is passed.
 */
package com.talrovan.robot.contactlist.controller;

import com.talrovan.robot.contactlist.Entry;
import com.talrovan.robot.contactlist.SelectionController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class UniqueSelectionController implements SelectionController {
    private HashMap<Entry, Entry> selectedEntrys = new HashMap<Entry, Entry>();
    private HashSet<String> selectedDzrIds = new HashSet<>();

    @Override
    public boolean selected(Entry entry) {
        return false;
    }

    @Override
    public boolean add(Entry entry) {
        return false;
    }

    @Override
    public boolean remove(Entry entry) {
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
}
