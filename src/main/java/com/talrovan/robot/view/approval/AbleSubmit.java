package com.talrovan.robot.view.approval;

/**
 * Form Component 可以判断是否能提交
 */

public interface AbleSubmit {
    /**
     * True when the component's current value allows the form to be submitted.
     */
    boolean ableSubmit2();
}
