/*
 * Callable<Boolean> whose call does no work and returns null.
 */
package com.talrovan.robot.controller;

import java.util.concurrent.Callable;

public class TaskDeleteChatContentItemController implements Callable<Boolean> {

    @Override
    public Boolean call() throws Exception {
        return null;
    }
}
