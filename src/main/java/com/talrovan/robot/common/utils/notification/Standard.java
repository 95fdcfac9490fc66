package com.talrovan.robot.common.utils.notification;

/**
 * 默认效果
 */
public class Standard extends BaseEffect {
}
