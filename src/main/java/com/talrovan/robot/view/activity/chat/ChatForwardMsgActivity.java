/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.talrovan.robot.view.activity.chat;

public class ChatForwardMsgActivity {
}
