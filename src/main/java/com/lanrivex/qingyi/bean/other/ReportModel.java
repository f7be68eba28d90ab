/*
 * Carries eight String fields describing a report, set once through the constructor and read as
 * public fields with no getters or checks.
 */
package com.lanrivex.qingyi.bean.other;

public class ReportModel {
    public String object_id;
    public String object_type;
    public String object_vertical_type;
    public String rel_object_id;
    public String from_uid;
    public String to_uid;
    public String reason_type;
    public String comment;

    /**
     * All parameters are Strings, so a wrong argument order still compiles and silently misplaces
     * values.
     */
    public ReportModel(String object_id, String object_type,
                       String object_vertical_type, String rel_object_id,
                       String from_uid, String to_uid, String reason_type, String comment) {
        this.object_id = object_id;
        this.object_type = object_type;
        this.object_vertical_type = object_vertical_type;
        this.rel_object_id = rel_object_id;
        this.from_uid = from_uid;
        this.to_uid = to_uid;
        this.reason_type = reason_type;
        this.comment = comment;
    }

}
