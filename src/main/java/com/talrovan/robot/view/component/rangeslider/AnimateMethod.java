package com.talrovan.robot.view.component.rangeslider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Convenience annotation for methods which will need to be animated.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public
@interface AnimateMethod {
}
