/*
 * Asks the "robot" service to answer a free-text question for a given ppId and modelId, parsing
 * the reply as one FAQAnswerVo. It is built without a view, so results reach the caller only
 * through the callback, and the returned Disposable lets the caller cancel the request.
 */
package com.talrovan.robot.controller;

import com.talrovan.robot.vo.FAQAnswerVo;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class FAQsController2 extends BaseHttpController{
    public FAQsController2() {
        super(null);
    }

    public Disposable getAllByQuestion(String ppId, String modelId, String question, BaseHttpController.CallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("ppId", ppId);
        params.put("modelId", modelId);
        params.put("text", question);
        return getObj("robot", "/general/tAiRobot/queryQuestionByBrain", params, FAQAnswerVo.class, callBack);
    }
}
