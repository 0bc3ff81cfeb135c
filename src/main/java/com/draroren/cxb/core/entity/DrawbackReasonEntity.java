/*
 * One selectable reason with its text and a checked flag that is false until set. The getter is
 * named getChecked, not isChecked.
 */
package com.draroren.cxb.core.entity;

public class DrawbackReasonEntity {

    private String name;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
