/*
 * Carries four text values, a name, a client image, content and a time, stored one by one through
 * the setters and returned unchanged by the getters; any field never set reads as null.
 */
package com.draroren.cxb.core.entity;

public class PjEntity {

    private String name;
    private String clientImage;
    private String content;
    private String time;

    public void setName(String name) {
        this.name = name;
    }

    public void setClientImage(String clientImage) {
        this.clientImage = clientImage;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getClientImage() {
        return clientImage;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
