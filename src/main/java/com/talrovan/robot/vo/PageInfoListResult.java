/*
 * Models a paged list reply of the form state, info and params.pageInfo holding pageNum, pageSize
 * and list. Nothing in these classes assigns the fields, so they are filled from outside the
 * class, and the getters follow the nesting with null checks.
 */
package com.talrovan.robot.vo;

import java.util.ArrayList;

public class PageInfoListResult<O> {
	private Params<O> params;
	private String info;
	private int state;
	public int getState() {
		return state;
	}
	
	public String getInfo() {
		return info;
	}
	
	public PageInfo<O> getPageInfo() {
		if (this.params == null) {
			return null;
		}
		return this.params.pageInfo;
	}
	
	/**
	 * Returns null when params or its pageInfo is missing. Otherwise it returns the page's list,
	 * which can itself be null.
	 */
	public ArrayList<O> getList() {
		if (this.params == null || (this.params != null && this.params.pageInfo == null)) {
			return null;
		} else {
			return this.params.pageInfo.getList();
		}
	}
	
	public static class PageInfo<T> {
		private int pageNum;
		private int pageSize;
		private ArrayList<T> list;
	
		public int getPageNum() {
			return this.pageNum;
		}
		
		public int getPageSize() {
			return this.pageSize;
		}
		
		public ArrayList<T> getList() {
			return this.list;
		}
	}
	
	private static class Params<V> {
		private PageInfo<V> pageInfo;
	}
}
