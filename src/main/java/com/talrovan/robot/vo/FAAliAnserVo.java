/*
 * Holds a reply with a request id, an outputs field of the android.icu Output type and an output
 * map of strings; the nested outPut class separately carries finish reason and text getters.
 */
package com.talrovan.robot.vo;

import android.icu.util.Output;

import java.util.HashMap;

public class FAAliAnserVo extends BaseVo {

    Output outputs;
    String request_id;
    HashMap<String,String> output;

    public static class outPut {

        String finish_reason;
        String text;

        public String getFinish_reason() {
            return finish_reason;
        }

        public String getText() {
            return text;
        }
    }

    public HashMap<String, String> getOutput() {
        return output;
    }

    public Output getOutputs() {
        return outputs;
    }

    public String getRequest_id() {
        return request_id;
    }
}
