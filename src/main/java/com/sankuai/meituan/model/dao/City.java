package com.sankuai.meituan.model.dao;

/**
 * A city, as the city controller keeps it: its id and its name.
 */
public class City {

    private Long id;
    private String name;

    public City(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
