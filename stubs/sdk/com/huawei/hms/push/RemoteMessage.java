// Stand-in for the unserved Huawei HMS push SDK: a pushed message (never delivered here).
package com.huawei.hms.push;

public class RemoteMessage {
}
