/*
 * Carries one question-and-answer record together with its ids. fromString reads this object from
 * JSON and toString writes it back as JSON, so a value produced by toString can be passed to
 * fromString to rebuild the record.
 */
package com.talrovan.robot.vo;

import android.text.TextUtils;

import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.util.List;

public class Standby1Vo extends BaseVo{
    private String answer;
    private String answerUrl;
    private String mId;
    private String productNum;
    private String quesId;
    private String question;
    private String type;
    private String ppId;
    private String memId; //用户id
    /**
     * ids and nms have setters here but no getters.
     */
    private List<String> ids;
    private List<String> nms;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setNms(List<String> nms) {
        this.nms = nms;
    }

    /**
     * Never returns null. A null or empty string skips parsing, and a parse that returns null is
     * also replaced. For example, fromString("") gives a new object with every field null.
     * Exceptions from GsonUtils.fromJson are not caught here.
     */
    public static Standby1Vo fromString(String string){
        Standby1Vo vo = null;

        if (!TextUtils.isEmpty(string)) {
            vo = GsonUtils.fromJson(string, Standby1Vo.class);
        }

        if (vo == null) {
            vo = new Standby1Vo();
        }

        return vo;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getProductNum() {
        return productNum;
    }

    public void setProductNum(String productNum) {
        this.productNum = productNum;
    }

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPpId() {
        return ppId;
    }

    public void setPpId(String ppId) {
        this.ppId = ppId;
    }

    public String getMemId() {
        return memId;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    /**
     * Gives the JSON form rather than a readable summary, so logging an instance prints its full
     * field contents.
     */
    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }
}
