/*
 * Plain data holder for one question's answer status, returned inside RealRsp by the detail and
 * check endpoints. AnswerSheetFragment caches it by qid and draws it: state 0 resets the options,
 * 1 shows the right result with sound and reward, 2 shows the wrong one.
 */
package com.zalretor.vc.network.entity;

/**
 * 答题卡详情接口返回
 */
public class AnswerDetailResp {
    /**
     * Undocumented integer; the fragment decides right or wrong from state, not from this field.
     */
    private int correct;
    /**
     * 答案序号
     */
    private String answer;
    /**
     * 问题id
     */
    private int qid;
    /**
     * 当前答题状态 0表示未答题 1表示回答正确 2表示回答错误
     */
    private int state;
    /**
     * 总答题人数
     */
    private int total_answer_num;
    /**
     * 正确率
     */
    private String correct_rate;
    /**
     * 花儿可拿数量
     */
    private int total_flower_num;
    /**
     * 超越 xx% 用户
     */
    private String exceed_rate;
    /**
     * 可能的奖励花朵
     */
    private int reward_flower;

    public int getCorrect() {
        return correct;
    }

    /**
     * setCorrect and setAnswer return this so they can be chained; every other setter returns
     * void.
     */
    public AnswerDetailResp setCorrect(int correct) {
        this.correct = correct;
        return this;
    }

    /**
     * Held as a string, but updateAnswerView parses it with Integer.parseInt to mark an option;
     * text that is not a number is caught there and no option is marked.
     */
    public String getAnswer() {
        return answer;
    }

    public AnswerDetailResp setAnswer(String answer) {
        this.answer = answer;
        return this;
    }

    /**
     * Compared with VcCardBean.getId() and used, as a string, as the AnswerCache key.
     */
    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTotal_answer_num() {
        return total_answer_num;
    }

    public void setTotal_answer_num(int total_answer_num) {
        this.total_answer_num = total_answer_num;
    }

    public String getCorrect_rate() {
        return correct_rate;
    }

    public void setCorrect_rate(String correct_rate) {
        this.correct_rate = correct_rate;
    }

    public int getTotal_flower_num() {
        return total_flower_num;
    }

    public void setTotal_flower_num(int total_flower_num) {
        this.total_flower_num = total_flower_num;
    }

    public String getExceed_rate() {
        return exceed_rate;
    }

    public void setExceed_rate(String exceed_rate) {
        this.exceed_rate = exceed_rate;
    }

    public int getReward_flower() {
        return reward_flower;
    }

    public void setReward_flower(int reward_flower) {
        this.reward_flower = reward_flower;
    }
}
