/*
 * Holds an FAQ reply with bot and session ids and an untyped answers list; parseAnswer converts
 * that list into typed Answer objects.
 */
package com.talrovan.robot.vo;

import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class FAQAnswerVo extends BaseVo {
    String bot_id;
    String session_id;
    List<Object> answers;

    public String getBot_id() {
        return bot_id;
    }
    public String getSession_id() {
        return session_id;
    }
    public List<Object> getAnswers() {
        return answers;
    }

    /**
     * One candidate answer with its question, answer text, tags, score and outUrl, offering
     * getters only.
     */
    public static class Answer{
        String id;
        String question;
        String answer;
        String tags;
        float score;
        String outUrl;

        public String getId() {
            return id;
        }
        public String getQuestion() {
            return question;
        }
        public String getAnswer() {
            return answer;
        }
        public String getTags() {
            return tags;
        }
        public float getScore() {
            return score;
        }
        public String getOutUrl() {
            return outUrl;
        }
    }
    /**
     * Never returns null: a null answers list gives an empty list. An element that fails the JSON
     * round trip is printed and skipped, so the result can be shorter than answers.
     */
    public List<Answer> parseAnswer(){
        List<Answer> list = new ArrayList<>();
        if(answers!=null){
            for(Object obj:answers){
                try {
                    String json = GsonUtils.toJson(obj);
                    Answer answer = GsonUtils.fromJson(json, Answer.class);
                    list.add(answer);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
