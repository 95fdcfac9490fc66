// Stand-in for the unserved OPPO HeyTap push SDK: a pushed data message (never delivered here).
package com.heytap.msp.push.mode;

public class DataMessage {
}
