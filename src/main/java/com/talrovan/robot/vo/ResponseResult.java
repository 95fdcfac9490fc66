/*
 * Holds a list reply whose result field is an untyped list. parse and both save methods turn each
 * element into a typed object by writing it back to JSON and reading that JSON as the target
 * class. The save methods then hand the whole converted list to GroupDB.resaveAllGroups or
 * FriendVo.resaveAllFriends.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ResponseResult<T> {
	private String perPage;

	private List result;
	private List<T> list;
	private String info;
	private int error;
	private int total;

	/**
	 * 将json串解析成的java对象与json对象list数组中的对象一一对应
	 * @param clazz  java对象的类型
	 * @return  list  数组
	 */
	public List<T> parse(Class<T> clazz) {
		// Each call replaces the cached list. Unlike the save methods, this one needs result to be
		// non-null.
		list = new ArrayList<T>();
		for (Object object : result) {
			String jsonStr = GsonUtils.toJson(object);
			T t = GsonUtils.fromJson(jsonStr, clazz);
			list.add(t);
		}
		return list;
	}

	public void saveGroupDb() {
		// Locking on GroupDB.class makes converting and resaving one step for any code that locks
		// the same class object.
		synchronized (GroupDB.class) {
			if (result == null) {
				return;
			}
			List<GroupDB> list = new ArrayList<GroupDB>();
			for (Object object : result) {
				String jsonStr = GsonUtils.toJson(object);

				// An element that fails to parse is logged and skipped, and a null result is
				// dropped, so the remaining groups are still saved.
				try {
					GroupDB t = GsonUtils.fromJson(jsonStr, GroupDB.class);
					if (t != null) {
						list.add(t);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			GroupDB.resaveAllGroups(list);
		}
	}

	public void saveFriendDB() {
		if (result == null) {
			return;
		}
		List<com.talrovan.robot.newdb.FriendVo> list = new ArrayList<com.talrovan.robot.newdb.FriendVo>();
		for (Object object : result) {
			String jsonStr = GsonUtils.toJson(object);
			// Turns an empty-string sex, "sex":"", into "sex":0.0 so the value reaches FriendVo as
			// a number. There is no try here, so an element that fails stops the loop and
			// resaveAllFriends is never reached.
			jsonStr = jsonStr.replaceAll("\"sex\":\"\"","\"sex\":0.0");
			com.talrovan.robot.newdb.FriendVo t = GsonUtils.fromJson(jsonStr, com.talrovan.robot.newdb.FriendVo.class);
			list.add(t);
		}

		com.talrovan.robot.newdb.FriendVo.resaveAllFriends(list);
	}


	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPerPage() {
		return perPage;
	}

	public void setPerPage(String perPage) {
		this.perPage = perPage;
	}

	public List getResult() {
		return result;
	}

	public void setResult(List result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
