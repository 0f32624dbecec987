/*
 * Plain holder for one pushed message row, filled and read through its setters and getters. Unlike
 * the other models it has no JSON parsing and does not implement Parcelable, so it cannot go into
 * an Intent extra as it is.
 */
package com.tortemex.firstboard.model;

/**
 * 推送消息数据类（表 chatNotifyMsg 的一行）
 */
public class ChatMsg {
    private String chatMsgId;//本地自增ID
    private String id;//关联ID，如项目ID
    private String msg;//消息内容
    private String type;//"0" 系统消息，"1" 新盘消息
    private String target;//详情地址
    private String type2;
    private String date;
    /**
     * read and check start false on a new instance, and every String field starts null until it is
     * set.
     */
    private boolean read;//是否已读
    private boolean check;//编辑时是否选中

    public String getChatMsgId() {
        return chatMsgId;
    }

    public void setChatMsgId(String chatMsgId) {
        this.chatMsgId = chatMsgId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
