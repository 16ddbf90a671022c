package com.sankuai.meituan.model.dao.region;

/**
 * A link of the division table: region toid lies under region fromid, at the level of toid.
 */
public class RegionLink {

    private Long fromid;
    private Long toid;
    private Integer level;

    public RegionLink(Long fromid, Long toid, Integer level) {
        this.fromid = fromid;
        this.toid = toid;
        this.level = level;
    }

    public Long getFromid() {
        return fromid;
    }

    public void setFromid(Long fromid) {
        this.fromid = fromid;
    }

    public Long getToid() {
        return toid;
    }

    public void setToid(Long toid) {
        this.toid = toid;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
