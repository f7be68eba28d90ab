/*
 * Maps the letterCache table through xUtils annotations: letterId is the primary key, masterId and
 * targetId are plain String columns, and letterStr holds cached content as text. Only letterStr
 * has a name constant, LETTER_STR, whose value equals its column name.
 */
package com.lanrivex.qingyi.bean.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "letterCache")
public class DbLetterModel {

    @Column(name = "letterId", isId = true)
    private String letterId;

    /**
     * masterId and targetId are stored separately; nothing in this class ties them to letterId.
     */
    @Column(name = "masterId")
    private String masterId;

    @Column(name = "targetId")
    private String targetId;

    @Column(name = "letterStr")
    private String letterStr;

    /**
     *  缓存私信列表
     */
    public static final String LETTER_STR = "letterStr";

    public String getLetterId() {
        return letterId;
    }

    public void setLetterId(String letterId) {
        this.letterId = letterId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getLetterStr() {
        return letterStr;
    }

    public void setLetterStr(String letterStr) {
        this.letterStr = letterStr;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
