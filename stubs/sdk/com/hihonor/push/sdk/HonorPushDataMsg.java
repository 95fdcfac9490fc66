// Stand-in for the unserved Honor push SDK: a pushed data message (never delivered here).
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
}
