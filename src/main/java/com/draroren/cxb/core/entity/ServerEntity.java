/*
 * Serializable holder of a service's id, name, work_price, word_hour, child list and havepj flag,
 * exposed through unchecked getters and setters.
 */
package com.draroren.cxb.core.entity;

import java.io.Serializable;
import java.util.List;

public class ServerEntity implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4L;
    private String id;
    private String name;
    /**
     * Price and hour values are kept as raw strings, so callers must parse them themselves.
     */
    private String work_price;
    private String word_hour;

    /**
     * 服务下面的子标签
     */
    private List<ServerChildEntity> ChildList;

    /**
     * 服务下面有无配件
     */

    private boolean havepj;

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHavepj() {
        return havepj;
    }

    public void setHavepj(boolean havepj) {
        this.havepj = havepj;
    }

    public List<ServerChildEntity> getChildList() {
        return ChildList;
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list show through
     * getChildList, and null is accepted.
     */
    public void setChildList(List<ServerChildEntity> childList) {
        ChildList = childList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWork_price() {
        return work_price;
    }

    public void setWork_price(String work_price) {
        this.work_price = work_price;
    }

    public String getWord_hour() {
        return word_hour;
    }

    public void setWord_hour(String word_hour) {
        this.word_hour = word_hour;
    }

}
