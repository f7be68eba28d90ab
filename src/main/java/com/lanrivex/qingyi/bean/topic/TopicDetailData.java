/*
 * Holds one topic response: status and msg beside a DataEntity that carries the topic's id, name,
 * description, post count, leader and three image addresses, all kept as strings. TopicListModel
 * reuses DataEntity for each element of its list, so a field added here appears in both responses.
 */
package com.lanrivex.qingyi.bean.topic;

public class TopicDetailData {

    private int status;
    private String msg;
    /**
     * Null until setData is called; every topic field is reached through this object, so check it
     * before reading any of them.
     */
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Declared static so it can be created without an outer TopicDetailData, which lets
     * TopicListModel hold a plain list of these entities.
     */
    public static class DataEntity {

        private String topic_id;
        private String name;
        private String description;
        /**
         * The post count is held as a string, not a number, so a caller that needs a count must
         * parse it and handle a null or non-numeric value.
         */
        private String post_num;
        private String leader;
        private String img_cover;
        private String img_cover_posteditor;
        private String img_thumb;

        public String getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(String topic_id) {
            this.topic_id = topic_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPost_num() {
            return post_num;
        }

        public void setPost_num(String post_num) {
            this.post_num = post_num;
        }

        public String getLeader() {
            return leader;
        }

        public void setLeader(String leader) {
            this.leader = leader;
        }

        public String getImg_cover() {
            return img_cover;
        }

        public void setImg_cover(String img_cover) {
            this.img_cover = img_cover;
        }

        public String getImg_cover_posteditor() {
            return img_cover_posteditor;
        }

        public void setImg_cover_posteditor(String img_cover_posteditor) {
            this.img_cover_posteditor = img_cover_posteditor;
        }

        public String getImg_thumb() {
            return img_thumb;
        }

        public void setImg_thumb(String img_thumb) {
            this.img_thumb = img_thumb;
        }
    }
}
