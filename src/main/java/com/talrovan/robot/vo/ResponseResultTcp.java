/*
 * Wraps a JSON object received over TCP. The constructor copies info, state and params, and parse
 * turns params into BaseVo objects of a given class, whether params holds a list or a single
 * object.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResponseResultTcp {
	private String info;
	private Object params;
	private String state;

	public ResponseResultTcp(JSONObject obj) {
		// The fields are set in order and one exception stops the rest. For example, a missing
		// "state" key leaves state and params null while info is already set.
		try {
			setInfo(obj.getString("info"));
			setState(obj.getString("state"));
			setParams(obj.get("params"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<BaseVo> list;

	/**
	 * 将json串解析成的java对象与json对象list数组中的对象一一对应
	 * @param clazz  java对象的类型
	 * @return  list  数组
	 */
	public List<BaseVo> parse(Class clazz) {
		list = new ArrayList<BaseVo>();
		// A List gives one object per element. Anything else, null included, is converted as a
		// single object into a one-element list. The cast needs clazz to be a BaseVo type.
		if (params instanceof List) {
			for (Object object : (List)params) {
				String jsonStr = GsonUtils.toJson(object);
				BaseVo t = (BaseVo)GsonUtils.fromJson(jsonStr, clazz);
				list.add(t);
			}
		}else {
			String jsonStr = GsonUtils.toJson(params);
			BaseVo t = (BaseVo)GsonUtils.fromJson(jsonStr, clazz);
			list.add(t);
		}

		return list;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Object getParams() {
		return params;
	}

	public void setParams(Object params) {
		this.params = params;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
