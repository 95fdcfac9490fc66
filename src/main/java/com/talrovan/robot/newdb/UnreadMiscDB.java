/*
 * Holds one non-chat unread item from the server and stores it as a table row. The content is kept
 * as a map in memory and as JSON text in the content column. saveOne serialises the map just
 * before saving, and getContent parses the stored text back on first access after a load.
 */
package com.talrovan.robot.newdb;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.comutils.GsonUtils;

import java.util.Map;

/**
 * 非聊天的未读事项（MessageApp.getUnreadMiscs 的 miscs[]），如 type 101 群里有人@我（content.gid）。
 */
@Table(name = "UnreadMiscDB")
public class UnreadMiscDB extends Model {
    @Column(name = "type")
    private int type;
    private Map<String, Object> content;
    @JsonIgnore
    @Column(name = "content")
    private String contentJson;// content 的 JSON 文本
    @Column(name = "time")
    private long time;
    @Column(name = "msgId")
    private String msgId;

    public int getType() {
        return type;
    }

    public Map<String, Object> getContent() {
        // A row read from the table has only contentJson, so the map is rebuilt once and cached.
        if (content == null && contentJson != null) {
            content = GsonUtils.fromJson(contentJson, Map.class);
        }
        return content;
    }

    public long getTime() {
        return time;
    }

    /**
     * 保存成功返回行 id，失败返回 null。
     */
    public Long saveOne() {
        // A null map clears the stored text, so a saved row never keeps stale content.
        contentJson = content == null ? null : GsonUtils.toJson(content);
        Long id = save();
        return Common.validDBId(id) ? id : null;
    }
}
