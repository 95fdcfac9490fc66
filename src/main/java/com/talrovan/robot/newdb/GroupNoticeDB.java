/*
 * Stores the latest notice of each group, one row per gid, because gid is unique with REPLACE and
 * each save overwrites that group's earlier notice. A notice comes either as a prepared
 * GroupNoticeDB or from a chat message whose content begins with PREFIX_NOTICE. The send time is
 * kept as a Date under the column name notice_time. The string notice_time field is parsed into
 * that Date lazily, either by getDate or by saveNew(GroupNoticeDB).
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.TimeUtils;
import com.talrovan.robot.vo.ChatVo;

import java.util.Date;

/**
 * 最新的groupNotice
 */
@Table(name = "GroupNoticeDB")
public class GroupNoticeDB extends Model {

    /**
     * Chat contents carrying a notice start with this marker. saveNew(ChatVo) strips it, so
     * "notice=Hi" is stored as "Hi".
     */
    public static final String PREFIX_NOTICE = "notice=";
    @Column(name = "gid", notNull = true
            , onUniqueConflict = Column.ConflictAction.REPLACE
            , unique = true, onNullConflict = Column.ConflictAction.IGNORE)
    private String gid;
    /**
     * A null notice makes SQLite skip the insert.
     */
    @Column(name = "notice", notNull = true
            , onNullConflict = Column.ConflictAction.IGNORE)
    private String notice; //内容
    @Column(name = "notice_sid")
    private String notice_sid; //发的人ID
    @Column(name = "notice_sname")
    private String notice_sname; //发的人name
    /**
     * Not a column: this raw time text is only an input for the date.
     */
    private String notice_time; //发的时间

    @Column(name = "notice_time")
    private transient Date date;
    /**
     * New notices start as unread.
     */
    @Column(name = "unread")
    private boolean unread = true;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNotice_sid() {
        return notice_sid;
    }

    public void setNotice_sid(String notice_sid) {
        this.notice_sid = notice_sid;
    }

    /**
     * Parses notice_time on first use and caches the resulting Date. Returns null when both are
     * null.
     */
    public Date getDate() {
        if (null == date) {
            if (null == notice_time) {
                return null;
            }
            // The parser is chosen by length. A string as long as the YMDHMS pattern is parsed
            // with it, and one as long as YMDHMS2 with that pattern; any other length leaves date
            // null.
            if (notice_time.length() == TimeUtils.YMDHMS.toPattern().length()) {
                date = TimeUtils.stringToDate(notice_time, TimeUtils.YMDHMS);
            } else if (notice_time.length() == TimeUtils.YMDHMS2.toPattern().length()) {
                date = TimeUtils.stringToDate(notice_time, TimeUtils.YMDHMS2);
            }
        }
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getNotice_sname() {
        return notice_sname;
    }

    public void setNotice_sname(String notice_sname) {
        this.notice_sname = notice_sname;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public static synchronized GroupNoticeDB query(String gid) {
        return new Select().from(GroupNoticeDB.class)
                .where("gid=?", gid).executeSingle();
    }

    /**
     * Only unsaved notices are stored; an object that already has a valid id is left alone.
     */
    public static synchronized void saveNew(GroupNoticeDB groupNoticeDB) {
        if (Common.validDBId(groupNoticeDB.getId())) {
            return;
        }
        // Fills date from notice_time, using the YMDHMS pattern only.
        if (groupNoticeDB.date == null) {
            groupNoticeDB.date = TimeUtils.stringToDate(groupNoticeDB.notice_time, TimeUtils.YMDHMS);
        }
        groupNoticeDB.save();
    }

    public static synchronized void saveNew(ChatVo chatVo) {
        GroupNoticeDB groupNoticeDB = new GroupNoticeDB();
        groupNoticeDB.setGid(chatVo.getGroupId());
        // The content must begin with PREFIX_NOTICE. A content shorter than the prefix throws
        // StringIndexOutOfBoundsException.
        groupNoticeDB.setNotice(chatVo.getContent().substring(PREFIX_NOTICE.length()));
        groupNoticeDB.setNotice_sid(chatVo.getSender());
        groupNoticeDB.setNotice_sname(chatVo.getName());
        groupNoticeDB.setDate(chatVo.getDate());
        groupNoticeDB.save();
    }
}
