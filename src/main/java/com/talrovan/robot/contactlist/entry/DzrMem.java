/*
 * Presents a member database record as a contact-list Entry of type TYPE_MEM, taking id, name and
 * avatar from the record's getters. Its member-id collection is a one-element list holding its own
 * id. That list is cached behind a soft reference and rebuilt whenever the garbage collector has
 * cleared it.
 */
package com.talrovan.robot.contactlist.entry;

import com.talrovan.robot.contactlist.Entry;
import com.talrovan.robot.newdb.DZRMemberDB;

import io.reactivex.Single;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DzrMem extends DZRMemberDB implements Entry {
    /**
     * Transient, so Java serialization of the record skips this cache.
     */
    private transient SoftReference<List<String>> _dzrIds = null;

    @Override
    public int type() {
        return TYPE_MEM;
    }

    @Override
    public String id() {
        return getMemId();
    }

    @Override
    public String name() {
        return getMainName();
    }

    @Override
    public String avatar() {
        return getAvatar();
    }

    @Override
    public Single<java.util.Collection<String>> dzrIds() {
        return Single.<Collection<String>>just(get_dzrIds().get());
    }

    private synchronized SoftReference<List<String>> get_dzrIds() {
        // the cached list may have been cleared by the garbage collector
        if (_dzrIds == null || _dzrIds.get() == null) {
            List<String> lst = Arrays.asList(id());
            _dzrIds = new SoftReference<List<String>>(lst);
        }
        return _dzrIds;
    }
}
