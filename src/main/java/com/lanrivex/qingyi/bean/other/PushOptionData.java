/*
 * Holds a response envelope of an int status, a message and a DataEntity whose push options arrive
 * as one unparsed String, plus nested types that model those options as typed counters and a push
 * schedule. Values move only through setters and getters, and nothing here validates or converts
 * them. The outer class and DataEntity implement Serializable without a declared serialVersionUID,
 * so the JVM derives one from the class shape and most member changes stop older serialized
 * instances from being read.
 */
package com.lanrivex.qingyi.bean.other;

import java.io.Serializable;

public class PushOptionData implements Serializable{

    /**
     * A plain int reads 0 until setStatus runs, so an unset status cannot be told apart from a
     * real 0.
     */
    private int status;
    private String msg;

    /**
     * This is null until setData is called, so a chain like getData().getOptions() needs a null
     * check first.
     */
    private DataEntity data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * The options are kept as one String and this class does not hold an OptionsEntity, so nothing
     * here converts between the text and the typed form below.
     */
    public static class DataEntity implements Serializable {
        public void setOptions(String options) {
            this.options = options;
        }

        public String getOptions() {
            return options;
        }

        private String options;

        /**
         * Groups six option categories: praise_me, comment, new_fans and at_me share
         * CommentEntity, push uses PushEntity and inbox uses InboxEntity. Unlike the enclosing
         * classes, this class and its nested types do not implement Serializable, so writing an
         * instance with ObjectOutputStream throws NotSerializableException.
         */
        public static class OptionsEntity {

            private CommentEntity praise_me;

            private PushEntity push;

            private CommentEntity comment;

            private CommentEntity new_fans;

            private InboxEntity inbox;

            private CommentEntity at_me;

            public CommentEntity getPraise_me() {
                return praise_me;
            }

            public void setPraise_me(CommentEntity praise_me) {
                this.praise_me = praise_me;
            }

            public PushEntity getPush() {
                return push;
            }

            public void setPush(PushEntity push) {
                this.push = push;
            }

            public void setComment(CommentEntity comment) {
                this.comment = comment;
            }

            public void setNew_fans(CommentEntity new_fans) {
                this.new_fans = new_fans;
            }

            public void setInbox(InboxEntity inbox) {
                this.inbox = inbox;
            }

            public void setAt_me(CommentEntity at_me) {
                this.at_me = at_me;
            }

            public CommentEntity getComment() {
                return comment;
            }

            public CommentEntity getNew_fans() {
                return new_fans;
            }

            public InboxEntity getInbox() {
                return inbox;
            }

            public CommentEntity getAt_me() {
                return at_me;
            }

            /**
             * Holds two int counters shared by four categories. The no-argument constructor leaves
             * both at 0, and the two-argument one sets my_follow then others, so new
             * CommentEntity(1, 0) gives my_follow 1 and others 0.
             */
            public static class CommentEntity {
                private int my_follow;
                private int others;

                public CommentEntity(){}

                public CommentEntity(int my_follow, int others) {
                    this.my_follow = my_follow;
                    this.others = others;
                }

                public void setMy_follow(int my_follow) {
                    this.my_follow = my_follow;
                }

                public void setOthers(int others) {
                    this.others = others;
                }

                public int getMy_follow() {
                    return my_follow;
                }

                public int getOthers() {
                    return others;
                }
            }

            public static class PushEntity {

                public PushEntity(){}
                /**
                 * Sets only on, leaving start_time and end_time null until their setters run.
                 */
                public PushEntity(int on){
                    this.on = on;
                }

                private int on;
                /**
                 * The times are raw Strings, and this class does no parsing, format check or
                 * ordering check on them.
                 */
                private String start_time;
                private String end_time;

                public int getOn() {
                    return on;
                }

                public void setOn(int on) {
                    this.on = on;
                }

                public String getStart_time() {
                    return start_time;
                }

                public void setStart_time(String start_time) {
                    this.start_time = start_time;
                }

                public String getEnd_time() {
                    return end_time;
                }

                public void setEnd_time(String end_time) {
                    this.end_time = end_time;
                }
            }

            public static class InboxEntity {
                private int my_follow;
                private int my_fans;
                private int others;

                public InboxEntity(){}
                /**
                 * The arguments are my_follow, my_fans, others, and all three are int, so a
                 * swapped pair still compiles; new InboxEntity(0, 1, 0) sets only my_fans.
                 */
                public InboxEntity(int my_follow, int my_fans, int others) {
                    this.my_follow = my_follow;
                    this.my_fans = my_fans;
                    this.others = others;
                }

                public void setMy_follow(int my_follow) {
                    this.my_follow = my_follow;
                }

                public void setMy_fans(int my_fans) {
                    this.my_fans = my_fans;
                }

                public void setOthers(int others) {
                    this.others = others;
                }

                public int getMy_follow() {
                    return my_follow;
                }

                public int getMy_fans() {
                    return my_fans;
                }

                public int getOthers() {
                    return others;
                }
            }
        }
    }
}
