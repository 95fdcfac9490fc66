/*
 * Subclass of BaseVo declaring no fields or methods of its own.
 */
package com.talrovan.robot.vo;

public class FriendVo extends BaseVo {
}
