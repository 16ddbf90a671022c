package com.sankuai.meituan.model.dao.region;

/**
 * A region of the administrative division table: a province (level 1), a city (2) or a district (3).
 */
public class RegionDef {

    private Long id;
    private String name;
    private Integer level;

    public RegionDef(Long id, String name, Integer level) {
        this.id = id;
        this.name = name;
        this.level = level;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
