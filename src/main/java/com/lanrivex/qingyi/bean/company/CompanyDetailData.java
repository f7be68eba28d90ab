/*
 * Models a response with an int status, a message and one DataEntity payload. The payload nests
 * the rest: an OnboardEntity, a UserEntity, a list of ScenicsEntity, image lists, and text fields
 * for dates, counts and ids. Every class here only stores what its setters receive and hands back
 * the same references from its getters, so whatever fills the tree builds it and readers then use
 * it as is. All four classes implement Serializable, so the whole tree can go through Java
 * serialization as long as each stored value, including the lists and update_time, is itself
 * serializable.
 */
package com.lanrivex.qingyi.bean.company;

import java.io.Serializable;
import java.util.List;

public class CompanyDetailData implements Serializable {

    /**
     * An int, unlike the String status inside DataEntity; the two are separate fields and neither
     * is read or compared here. It reads 0 when unset.
     */
    private int status;
    private String msg;
    /**
     * Null until setData is called, and getData then returns that same object, so callers must
     * handle null before reading the payload's fields.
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
     * Payload record with one getter and one setter per field, grouped into the onboard scene, the
     * user, the related scenics list, the cover and image fields, and date and count fields held
     * as text.
     */
    public static class DataEntity implements Serializable{

        /**
         * Ids such as company_id, uid and scene_id are Strings, so they compare with equals rather
         * than ==, and nothing checks that they are numeric.
         */
        private String company_id;
        private String uid;
        private String title;
        /**
         * Has the same eleven fields as ScenicsEntity but is a separate type, so an onboard record
         * can't go into the scenics list without being copied field by field.
         */
        private OnboardEntity onboard;//启航圈圈
        private String poststd;//封面
        private String contact;//主要联系人
        private String detail;//招募详情
        private String timezone;//时区
        /**
         * Held as text, like the other count fields in these classes; nothing here parses it, so a
         * caller that needs a number must parse it and handle null or non-numeric text itself.
         */
        private String people_num;//预计人数
        /**
         * start_date and end_date are plain strings; no format is enforced and nothing checks that
         * the start comes before the end.
         */
        private String start_date;//开始时间
        private String end_date;//结束时间
        /**
         * Text status, with no set of allowed values defined here.
         */
        private String status;
        private String time;
        /**
         * Typed as Object, so it accepts any value and getUpdate_time returns it uncast; callers
         * must check its runtime type before using it. If it holds a non-serializable object,
         * serializing this entity throws NotSerializableException.
         */
        private Object update_time;
        private UserEntity user;
        /**
         * An int, unlike the text counts elsewhere in these classes; it defaults to 0 when never
         * set.
         */
        private int comment_cnt;
        private String source_type;//来源类型
        private String scene_id;//圈圈id
        private String scenethumb;//圈圈缩略图
        private String scene_name;//圈圈名称
        /**
         * postcover, poststd and postsrc are three independent strings, and setting one leaves the
         * others unchanged, so they agree only if all three are set consistently.
         */
        private String postcover;
        /**
         * The four image lists are stored separately and nothing keeps them the same length or in
         * matching order; each setter replaces exactly one list.
         */
        private List<String> attach_imgs;
        private List<String> attach_imgs_cover;
        private List<String> attach_imgs_std;
        private List<String> attach_imgs_src;
        private String postsrc;

        /**
         * Returns the stored list itself, not a copy, so adding to or clearing it changes this
         * entity too; the same holds for the other list getters.
         */
        public List<String> getAttach_imgs_cover() {
            return attach_imgs_cover;
        }

        public void setAttach_imgs_cover(List<String> attach_imgs_cover) {
            this.attach_imgs_cover = attach_imgs_cover;
        }

        public List<String> getAttach_imgs_std() {
            return attach_imgs_std;
        }

        public void setAttach_imgs_std(List<String> attach_imgs_std) {
            this.attach_imgs_std = attach_imgs_std;
        }

        public List<String> getAttach_imgs_src() {
            return attach_imgs_src;
        }

        public void setAttach_imgs_src(List<String> attach_imgs_src) {
            this.attach_imgs_src = attach_imgs_src;
        }

        public String getPostsrc() {
            return postsrc;
        }

        public void setPostsrc(String postsrc) {
            this.postsrc = postsrc;
        }

        /**
         * A numeric time held as a long next to the text time field; neither is derived from the
         * other here, and this code fixes no unit for it.
         */
        private long timestamp;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getScene_id() {
            return scene_id;
        }

        public void setScene_id(String scene_id) {
            this.scene_id = scene_id;
        }

        public String getSource_type() {
            return source_type;
        }

        public void setSource_type(String source_type) {
            this.source_type = source_type;
        }

        public String getScenethumb() {
            return scenethumb;
        }

        public void setScenethumb(String scenethumb) {
            this.scenethumb = scenethumb;
        }

        public String getScene_name() {
            return scene_name;
        }

        public void setScene_name(String scene_name) {
            this.scene_name = scene_name;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setOnboard(OnboardEntity onboard) {
            this.onboard = onboard;
        }

        public void setPoststd(String poststd) {
            this.poststd = poststd;
        }

        public void setPostcover(String postcover) {
            this.postcover = postcover;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public void setPeople_num(String people_num) {
            this.people_num = people_num;
        }

        public void setStart_date(String start_date) {
            this.start_date = start_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUpdate_time(Object update_time) {
            this.update_time = update_time;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }

        /**
         * Keeps the given list reference, so a later change to that list by the caller shows
         * through getScenics.
         */
        public void setScenics(List<ScenicsEntity> scenics) {
            this.scenics = scenics;
        }

        /**
         * Declared below its setter; Java methods can use a field declared anywhere in the class,
         * so this placement has no effect.
         */
        private List<ScenicsEntity> scenics;//相关圈圈

        public String getCompany_id() {
            return company_id;
        }

        public String getUid() {
            return uid;
        }

        public String getTitle() {
            return title;
        }

        public OnboardEntity getOnboard() {
            return onboard;
        }

        public String getPoststd() {
            return poststd;
        }

        public String getPostcover() {
            return postcover;
        }

        public String getContact() {
            return contact;
        }

        public String getDetail() {
            return detail;
        }

        public String getTimezone() {
            return timezone;
        }

        public String getPeople_num() {
            return people_num;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public Object getUpdate_time() {
            return update_time;
        }

        /**
         * Returns the same UserEntity that setUser stored, or null if none was set.
         */
        public UserEntity getUser() {
            return user;
        }

        public List<ScenicsEntity> getScenics() {
            return scenics;
        }

        /**
         * Scene record with text fields only; counts such as fans_num and all_post_num are
         * Strings, so they come in and go out exactly as given.
         */
        public static class OnboardEntity implements Serializable {
            private String uid;
            private String name;
            private String english_name;//英文名
            private String scenecover;
            private String scenestd;
            private String scenethumb;
            private String fans_num;
            private String all_post_num;//总气泡数
            private String travellog_num;
            private String roadmap_num;
            private String discussion_num;//讨论数

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setEnglish_name(String english_name) {
                this.english_name = english_name;
            }

            public void setScenecover(String scenecover) {
                this.scenecover = scenecover;
            }

            public void setScenestd(String scenestd) {
                this.scenestd = scenestd;
            }

            public void setScenethumb(String scenethumb) {
                this.scenethumb = scenethumb;
            }

            public void setFans_num(String fans_num) {
                this.fans_num = fans_num;
            }

            public void setAll_post_num(String all_post_num) {
                this.all_post_num = all_post_num;
            }

            public void setTravellog_num(String travellog_num) {
                this.travellog_num = travellog_num;
            }

            public void setRoadmap_num(String roadmap_num) {
                this.roadmap_num = roadmap_num;
            }

            public void setDiscussion_num(String discussion_num) {
                this.discussion_num = discussion_num;
            }

            public String getUid() {
                return uid;
            }

            public String getName() {
                return name;
            }

            public String getEnglish_name() {
                return english_name;
            }

            public String getScenecover() {
                return scenecover;
            }

            public String getScenestd() {
                return scenestd;
            }

            public String getScenethumb() {
                return scenethumb;
            }

            /**
             * Returns the text as stored; a count such as "12" stays a String and must be parsed
             * by the caller.
             */
            public String getFans_num() {
                return fans_num;
            }

            public String getAll_post_num() {
                return all_post_num;
            }

            public String getTravellog_num() {
                return travellog_num;
            }

            public String getRoadmap_num() {
                return roadmap_num;
            }

            public String getDiscussion_num() {
                return discussion_num;
            }
        }

        /**
         * User record made mostly of String fields, plus two int flags and two boolean flags.
         * Unset ints read 0 and unset booleans read false, and this class can't tell those apart
         * from values that were set.
         */
        public static class UserEntity implements Serializable {

            private String uid;
            private String name;
            private String raw_img;
            private String usercover;
            private String userthumb;
            private String usermini;
            /**
             * fans_num through comment_num are text counts with no numeric check, so a blank or
             * null value stays exactly as it was stored.
             */
            private String fans_num;
            private String follow_num;
            private String all_post_num;
            private String travellog_num;
            private String roadmap_num;
            private String discussion_num;
            private String comment_num;
            private String province;
            private String city;
            private String gender;
            /**
             * is_kol and is_cert are ints rather than booleans; this class gives no meaning to any
             * value, so callers decide how to read 0 and non-zero.
             */
            private int is_kol;
            private int is_cert;
            private String description;
            /**
             * The getters for these two flags use the get prefix rather than is, so code that
             * looks them up by name must use getIf_fans and getIf_my_fans.
             */
            private boolean if_fans;
            private boolean if_my_fans;
            private String remark;

            public int getIs_kol() {
                return is_kol;
            }

            public void setIs_kol(int is_kol) {
                this.is_kol = is_kol;
            }

            public int getIs_cert() {
                return is_cert;
            }

            public void setIs_cert(int is_cert) {
                this.is_cert = is_cert;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRaw_img(String raw_img) {
                this.raw_img = raw_img;
            }

            public void setUsercover(String usercover) {
                this.usercover = usercover;
            }

            public void setUserthumb(String userthumb) {
                this.userthumb = userthumb;
            }

            public void setUsermini(String usermini) {
                this.usermini = usermini;
            }

            public void setFans_num(String fans_num) {
                this.fans_num = fans_num;
            }

            public void setFollow_num(String follow_num) {
                this.follow_num = follow_num;
            }

            public void setAll_post_num(String all_post_num) {
                this.all_post_num = all_post_num;
            }

            public void setTravellog_num(String travellog_num) {
                this.travellog_num = travellog_num;
            }

            public void setRoadmap_num(String roadmap_num) {
                this.roadmap_num = roadmap_num;
            }

            public void setDiscussion_num(String discussion_num) {
                this.discussion_num = discussion_num;
            }

            public void setComment_num(String comment_num) {
                this.comment_num = comment_num;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setIf_fans(boolean if_fans) {
                this.if_fans = if_fans;
            }

            public void setIf_my_fans(boolean if_my_fans) {
                this.if_my_fans = if_my_fans;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getUid() {
                return uid;
            }

            public String getName() {
                return name;
            }

            public String getRaw_img() {
                return raw_img;
            }

            public String getUsercover() {
                return usercover;
            }

            public String getUserthumb() {
                return userthumb;
            }

            public String getUsermini() {
                return usermini;
            }

            public String getFans_num() {
                return fans_num;
            }

            public String getFollow_num() {
                return follow_num;
            }

            public String getAll_post_num() {
                return all_post_num;
            }

            public String getTravellog_num() {
                return travellog_num;
            }

            public String getRoadmap_num() {
                return roadmap_num;
            }

            public String getDiscussion_num() {
                return discussion_num;
            }

            public String getComment_num() {
                return comment_num;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getGender() {
                return gender;
            }

            public String getDescription() {
                return description;
            }

            public boolean getIf_fans() {
                return if_fans;
            }

            public boolean getIf_my_fans() {
                return if_my_fans;
            }

            public String getRemark() {
                return remark;
            }
        }

        /**
         * Element type of the scenics list; each element is a separate object with the same eleven
         * text fields as OnboardEntity and no link back to the DataEntity that holds it.
         */
        public static class ScenicsEntity implements Serializable {

            private String uid;
            private String name;
            private String english_name;
            private String scenecover;
            private String scenestd;
            private String scenethumb;
            /**
             * Counts kept as text, as in OnboardEntity; nothing here adds or compares them.
             */
            private String fans_num;
            private String all_post_num;
            private String travellog_num;
            private String roadmap_num;
            private String discussion_num;

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setEnglish_name(String english_name) {
                this.english_name = english_name;
            }

            public void setScenecover(String scenecover) {
                this.scenecover = scenecover;
            }

            public void setScenestd(String scenestd) {
                this.scenestd = scenestd;
            }

            public void setScenethumb(String scenethumb) {
                this.scenethumb = scenethumb;
            }

            public void setFans_num(String fans_num) {
                this.fans_num = fans_num;
            }

            public void setAll_post_num(String all_post_num) {
                this.all_post_num = all_post_num;
            }

            public void setTravellog_num(String travellog_num) {
                this.travellog_num = travellog_num;
            }

            public void setRoadmap_num(String roadmap_num) {
                this.roadmap_num = roadmap_num;
            }

            public void setDiscussion_num(String discussion_num) {
                this.discussion_num = discussion_num;
            }

            public String getUid() {
                return uid;
            }

            public String getName() {
                return name;
            }

            public String getEnglish_name() {
                return english_name;
            }

            public String getScenecover() {
                return scenecover;
            }

            public String getScenestd() {
                return scenestd;
            }

            public String getScenethumb() {
                return scenethumb;
            }

            public String getFans_num() {
                return fans_num;
            }

            public String getAll_post_num() {
                return all_post_num;
            }

            public String getTravellog_num() {
                return travellog_num;
            }

            public String getRoadmap_num() {
                return roadmap_num;
            }

            public String getDiscussion_num() {
                return discussion_num;
            }
        }

        /**
         * Stores the count as given; nothing checks it against any list or other count in this
         * entity, and negative values are kept.
         */
        public void setComment_cnt(int comment_cnt) {
            this.comment_cnt = comment_cnt;
        }

        /**
         * Replaces only attach_imgs; the cover, std and src lists keep their old values.
         */
        public void setAttach_imgs(List<String> attach_imgs) {
            this.attach_imgs = attach_imgs;
        }

        public int getComment_cnt() {
            return comment_cnt;
        }

        /**
         * Returns the same list object that was set, or null if setAttach_imgs was never called.
         */
        public List<String> getAttach_imgs() {
            return attach_imgs;
        }
    }
}
