/*
 * Carries a type string and ten int counters through plain accessors, and getMsgCount adds the ten
 * counters into one total. Every counter starts at 0 until it is set, so a message that fills only
 * some counters still sums correctly. The class is Serializable and holds only String and int
 * fields, so an instance can pass through Java serialization whole.
 */
package com.lanrivex.qingyi.bean.WebSocket;

import java.io.Serializable;

public class SocketMsg implements Serializable {
    /**
     * type takes no part in getMsgCount; it is stored and returned unchanged.
     */
    private String type;
    private int comment_num;
    private int atMe_num;
    private int atMe_cmt_num;
    private int fans_num;
    private int post_num;
    private int inbox_num;
    private int product_cmt_num;
    //问答里面提的问题的回答提醒+受到的邀请回答数目
    private int answer_num;
    private int invite_num;
    private int praise_num;

    public int getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public int getInvite_num() {
        return invite_num;
    }

    public void setInvite_num(int invite_num) {
        this.invite_num = invite_num;
    }

    public int getAnswer_num() {
        return answer_num;
    }

    public void setAnswer_num(int answer_num) {
        this.answer_num = answer_num;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public void setAtMe_num(int atMe_num) {
        this.atMe_num = atMe_num;
    }

    public void setAtMe_cmt_num(int atMe_cmt_num) {
        this.atMe_cmt_num = atMe_cmt_num;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public void setPost_num(int post_num) {
        this.post_num = post_num;
    }

    public void setInbox_num(int inbox_num) {
        this.inbox_num = inbox_num;
    }

    public String getType() {
        return type;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getAtMe_num() {
        return atMe_num;
    }

    public int getAtMe_cmt_num() {
        return atMe_cmt_num;
    }

    public int getFans_num() {
        return fans_num;
    }

    public int getPost_num() {
        return post_num;
    }

    public int getInbox_num() {
        return inbox_num;
    }

    public void setProduct_cmt_num(int product_cmt_num) {
        this.product_cmt_num = product_cmt_num;
    }

    public int getProduct_cmt_num() {
        return product_cmt_num;
    }

    /**
     * Sums all ten int counters and leaves out type; for example, comment_num 2, fans_num 1 and
     * the rest 0 give 3. Plain int addition wraps past Integer.MAX_VALUE instead of failing, and a
     * negative counter lowers the total.
     */
    public int getMsgCount(){
        return comment_num+atMe_num+atMe_cmt_num+fans_num+post_num
                +inbox_num+product_cmt_num+invite_num+answer_num+praise_num;
    }
}
