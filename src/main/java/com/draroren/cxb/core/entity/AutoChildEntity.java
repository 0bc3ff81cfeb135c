/*
 * One service category: an id and a name, the ServerEntity services under it, and a checked flag.
 */
package com.draroren.cxb.core.entity;

import java.util.List;

public class AutoChildEntity {

    private String id;
    private String name;
    /** 该类别下的服务 */
    private List<ServerEntity> list;
    /**
     * Starts false. Nothing in this class changes it, so the caller owns the selection state.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ServerEntity> getList() {
        return list;
    }

    public void setList(List<ServerEntity> list) {
        this.list = list;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
