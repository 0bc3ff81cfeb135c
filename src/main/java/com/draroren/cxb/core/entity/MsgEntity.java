/*
 * One message with id, action type, content and date strings. Only content and date have getters
 * here.
 */
package com.draroren.cxb.core.entity;

public class MsgEntity {

    private String id;
    private String actionType;
    private String content;
    private String date;

    public void setId(String id) {
        this.id = id;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    /**
     * The date is stored as a string in the form it was given.
     */
    public String getDate() {
        return date;
    }
}
