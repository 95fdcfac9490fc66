/*
 * One-method callback; the value arrives as Object, so receivers must cast it.
 */
package com.talrovan.robot.interfaces;

public interface Callback {
    void call(Object value);
}
