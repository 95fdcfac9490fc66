/*
 * Interface for items that expose a flag and its string form, plus an id, a code, a name and a
 * type, through get and set pairs.
 */
package com.talrovan.robot.vo;

public interface CategoryVo {

	public int getFlag();

	public void setFlag(int flag);

	public String getFlagStr();

	public String getTheId();

	public void setTheId(String theId);

	public String getCode();

	public void setCode(String id);

	public String getName();

	public void setName(String name);

	public String getType();

	public void setType(String type);

}
