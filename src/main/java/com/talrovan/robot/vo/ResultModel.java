/*
 * Generic reply model in which info and state bind directly and every other top-level key is kept
 * as JSON text in unknownFields. The typed accessors parse that text only when they are called,
 * and getFromParams caches the parsed "params" map.
 */
package com.talrovan.robot.vo;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultModel{
    private String info;
    private int state;

    /**
     * Keeping raw JSON text lets a nested object keep its structure until a caller says which type
     * to read it as.
     */
    private Map<String, String> unknownFields = new HashMap();
    @JsonAnyGetter
    public Map<String, String> otherFields() {
        return unknownFields;
    }

    @JsonAnySetter
    public void setOtherField(String name, Object value) {
        // Jackson calls this for each property it cannot bind. For example, a "params" object is
        // stored under "params" as its JSON text.
        unknownFields.put(name, GsonUtils.toJson(value));
    }


    /**
     * A state of 0 means success, and any other value counts as failure.
     */
    public boolean isSuc() {
        return this.state==0;
    }

    /**
     * Cache for the parsed "params" map. JsonIgnore keeps it out of serialisation.
     */
    @JsonIgnore
    private Object __params;

    /**
     * Parses "params" once as a String-to-Object map and looks up sub. Later calls reuse the cache
     * even if unknownFields has changed since.
     */
    public Object getFromParams(String sub) {
        if (__params == null) {
            __params = this.getMap("params", Object.class);
        }
        return ((HashMap) __params).get(sub);
    }
    @JsonIgnore
    private Object __records;

    public String getInfo() {
        return info;
    }


    /**
     * Builds the type ArrayList of clazz and reads the stored text as that type. It returns null
     * both when the key is absent and when parsing fails.
     */
    public <T> List<T> getList(String key, Class<T> clazz) {
        String data = unknownFields.get(key);
        if (data == null) {
            return null;
        }

        JavaType j = GsonUtils.getGson().getTypeFactory()
                .constructParametricType(ArrayList.class, clazz);
        try {
            return GsonUtils.getGson().readValue(data, j);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the key is absent but an empty HashMap when parsing fails, so callers meet
     * two different empty results.
     */
    public <V> Map<String, V> getMap(String key, Class<V> clazz) {
        String data = unknownFields.get(key);
        if (data == null) {
            return null;
        }

        JavaType j = GsonUtils.getGson().getTypeFactory()
                .constructParametricType(HashMap.class, String.class, clazz);
        try {
            return GsonUtils.getGson().readValue(data, j);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    /**
     * Returns the stored JSON text without parsing it, or null if the key is absent.
     */
    public String getAsStr(String key) {
        String data = unknownFields.get(key);
        return data;
    }

    /**
     * Returns null for null or empty input. Otherwise it logs the raw text and parses it into a
     * ResultModel.
     */
    public static ResultModel getResponseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        Log.e("3535", result);
        ResultModel responseResult = GsonUtils.fromJson(result, ResultModel.class);
        return responseResult;
    }


}
