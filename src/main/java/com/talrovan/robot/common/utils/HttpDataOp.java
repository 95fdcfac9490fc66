/*
 * Turns a JSON response string into a list of model objects. Each method reads the array under a
 * given key, converts every element with GsonUtils.fromJson and skips elements whose conversion
 * throws. The methods differ in what they store and in what they return on failure.
 * getGroupMemberDBs stamps each member with the group id and passes the list to
 * GroupMemberVo.resaveAllGroupMembers. getListObject saves each ActiveAndroid Model as it is
 * parsed. getListObjectNoSaving stores nothing and returns an empty list where the others return
 * null.
 */
package com.talrovan.robot.common.utils;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.newdb.GroupMemberVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataOp {

    /**
     * Shared list that getListObjectNoSaving returns on every failure. All callers get the same
     * instance, so anything added to it is seen by later callers.
     */
    private static final List EMPTY_LIST = new ArrayList(0);

    /**
     * Returns null for empty input, malformed JSON or a missing key, and otherwise a list of the
     * converted members. The calssName argument is the JSON key of the array.
     */
    public static List<GroupMemberVo> getGroupMemberDBs(String groupId,
                                                  String resultString, String calssName) {
        List<GroupMemberVo> results = new ArrayList<GroupMemberVo>();
        if (!TextUtils.isEmpty(resultString)) {
            try {
                JSONObject object = new JSONObject(resultString);
                if (object.has(calssName)) {
                    // An element that is not a JSON object makes getJSONObject throw, and the
                    // outer catch then returns null for the whole call.
                    JSONArray object_array = object.getJSONArray(calssName);
                    for (int i = 0; i < object_array.length(); i++) {
                        if (TextUtils.isEmpty(object_array.getJSONObject(i).toString())) {
                            continue;
                        }
                        GroupMemberVo item = null;
                        try {
                            item = GsonUtils.fromJson(object_array.getJSONObject(i)
                                    .toString(), GroupMemberVo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != item) {
                            item.setGroupId(groupId);
                            results.add(item);
                        }
                    }
                    // Runs after the loop even when the list is empty, and hands over only the
                    // members that converted.
                    GroupMemberVo.resaveAllGroupMembers(results, groupId);
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return results;
    }

    /**
     * Returns null in the same cases as getGroupMemberDBs: empty input, malformed JSON or a
     * missing name key.
     */
    public static <T> List<T> getListObject(Class<T> calssName, String resultString,
                                            String name) {
        List<T> results = new ArrayList<T>();
        if (!TextUtils.isEmpty(resultString)) {
            JSONObject object;
            try {
                object = new JSONObject(resultString);
                if (object.has(name)) {
                    JSONArray object_array = object.getJSONArray(name);
                    for (int i = 0; i < object_array.length(); i++) {

                        if (TextUtils.isEmpty(object_array.getJSONObject(i).toString())) {
                            continue;
                        }
                        T item = null;
                        try {
                            item = GsonUtils.fromJson(object_array.getJSONObject(i)
                                    .toString(), calssName);
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                        if (null != item) {
                            // Each Model is saved as soon as it is parsed. If a later element
                            // throws JSONException, the method returns null although the earlier
                            // items are already stored.
                            if(item instanceof Model){
                                ((Model) item).save();
                            }

                            results.add(item);
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            return null;
        }

        return results;
    }

    public static <T> List<T> getListObjectNoSaving(Class<T> calssName, String resultString,
                                            String name) {
        if(!TextUtils.isEmpty(resultString)){
            JSONObject object;
            try {
                object = new JSONObject(resultString);
                if (object.has(name)) {
                    JSONArray object_array = object.getJSONArray(name);
                    List<T> results = new ArrayList<>();
                    for (int i = 0; i < object_array.length(); i++) {
                        // A non-object element throws JSONException, which discards the items
                        // already read and falls through to EMPTY_LIST.
                        JSONObject obj = object_array.getJSONObject(i);
                        if (TextUtils.isEmpty(obj.toString())) {
                            continue;
                        }
                        T item = null;
                        try {
                            item = GsonUtils.fromJson(obj.toString(), calssName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != item) {
                            results.add(item);
                        }
                    }
                    return results;
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Reached for empty input, malformed JSON or a missing key; only a found key returns a new
        // list.
        return EMPTY_LIST;
    }
}
