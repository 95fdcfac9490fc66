/*
 * Contract for a contact-list node: an id, a display name, an avatar, one of the TYPE_ codes, and
 * its member ids delivered as an RxJava Single.
 */
package com.talrovan.robot.contactlist;

import io.reactivex.Single;

import java.util.Collection;

public interface Entry {
    int TYPE_MEM = 0, TYPE_GRP = 1, TYPE_DPT = 2, TYPE_CATEGORY_STRUCT = 3, TYPE_CATEGORY_OUTER = 4,
            TYPE_CATEGORY_ATTENT = 5;

    String id();

    String name();

    String avatar();

    //成员id列表
    Single<Collection<String>> dzrIds();

    //类型
    int type();
}
