/*
 * Plain mutable holder of a channel's id and name, both strings that stay null until set.
 */
package com.talrovan.robot.vo;

/**
 * 云端公司的一个频道：id 与名称。
 */
public class CloudMoudleVo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
