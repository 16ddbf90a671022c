/*
 * Holds one movie detail row in eighteen fields, filled by one positional constructor and read and
 * changed through plain getters and setters. All fields that are not Strings are primitives, so a
 * missing number reads as 0 and a missing flag as false, never as null.
 */
package com.sankuai.meituan.model.dao;

/**
 * Entity of table MovieDetail, the columns that MovieDetailDao reads and binds, in its column order.
 */
public class MovieDetail {

    private long id;
    private String name;
    private String img;
    /**
     * score is a double here, unlike the float score of MovieComment, and scoreNum is a separate
     * long. Nothing here derives either value from the other.
     */
    private double score;
    private String start;
    private String director;
    private String stars;
    private String src;
    private String category;
    private String scm;
    private boolean late;
    private String version;
    private long length;
    private int wishCount;
    private long scoreNum;
    private String story;
    /**
     * lastModified is a primitive long here, while FilterCount keeps its stamp as a Long that may
     * be null. Code shared between the two must not rely on null meaning unset.
     */
    private long lastModified;
    private String time;

    /**
     * The six Strings from start to scm bind by position only, and so do the numbers length,
     * wishCount and scoreNum. Swapping director and stars, for example, compiles and stores each
     * in the other field. Keep this order matched to the DAO's columns.
     */
    public MovieDetail(long id, String name, String img, double score, String start, String director, String stars, String src, String category, String scm, boolean late, String version, long length, int wishCount, long scoreNum, String story, long lastModified, String time) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.score = score;
        this.start = start;
        this.director = director;
        this.stars = stars;
        this.src = src;
        this.category = category;
        this.scm = scm;
        this.late = late;
        this.version = version;
        this.length = length;
        this.wishCount = wishCount;
        this.scoreNum = scoreNum;
        this.story = story;
        this.lastModified = lastModified;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getScm() {
        return scm;
    }

    public void setScm(String scm) {
        this.scm = scm;
    }

    /**
     * The boolean is exposed under a get prefix rather than is, which matters to any lookup that
     * expects bean naming for booleans.
     */
    public boolean getLate() {
        return late;
    }

    public void setLate(boolean late) {
        this.late = late;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getWishCount() {
        return wishCount;
    }

    public void setWishCount(int wishCount) {
        this.wishCount = wishCount;
    }

    public long getScoreNum() {
        return scoreNum;
    }

    public void setScoreNum(long scoreNum) {
        this.scoreNum = scoreNum;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getTime() {
        return time;
    }

    /**
     * Like every setter here, this stores the value as given, and nothing parses or checks the
     * time string.
     */
    public void setTime(String time) {
        this.time = time;
    }
}
