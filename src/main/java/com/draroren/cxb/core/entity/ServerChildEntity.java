/*
 * Describes one selectable item with id, name, type name, price and count kept as text, plus a
 * checked flag. It implements Serializable so instances can go wherever Java serialization is
 * used.
 */
package com.draroren.cxb.core.entity;

import java.io.Serializable;

public class ServerChildEntity implements Serializable {

    /**
     * Pinned explicitly so the serialized form does not depend on a computed default.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String type_name;
    private String price;
    private String num;
    /**
     * A primitive, so it is false on construction and never null, unlike the text fields.
     */
    private boolean checked;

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

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
