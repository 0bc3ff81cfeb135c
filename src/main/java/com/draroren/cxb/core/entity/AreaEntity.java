/*
 * One area with an id, a name and its DistrictEntity children, which form a two-level list. The
 * district list is null until set, and it is stored without copying.
 */
package com.draroren.cxb.core.entity;

import java.util.List;

public class AreaEntity {

    private String id;
    private String name;
    private List<DistrictEntity> districtList;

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

    public List<DistrictEntity> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictEntity> districtList) {
        this.districtList = districtList;
    }
}
