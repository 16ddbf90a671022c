/*
 * Holds one movie show as a Serializable record: cinema name and address, movie id, name, image
 * and duration, ticket and seat state, two prices, a show id and several short text fields. Each
 * field has a plain getter and setter.
 */
package com.sankuai.meituan.model.datarequest.poi.movie;

import com.sankuai.meituan.model.JsonBean;

import java.io.Serializable;

@JsonBean
public class Show implements Serializable{
    /**
     * This is the only String field with no initial value, so it is null until set, while the
     * other String fields start as empty strings.
     */
    private String preTag;
    /**
     * Fields with the m prefix are exposed under unprefixed accessor names; for example,
     * mCinemaName is read through getCinemaName and written through setCinemaName.
     */
    private String mCinemaName = "";
    private String mCinemaAddr = "";
    /**
     * Numeric fields start at 0 and the boolean at false until set.
     */
    private long mMovieId;
    private int ticketStatus;
    private int showClosedSeat;
    private String mMovieName = "";
    private String mMovieImg = "";
    private int mMovieDur;
    /**
     * Short names such as lang, tp, tm, th and dt keep accessors with the same name, for example
     * getTp for tp.
     */
    private String lang = "";
    private String tp = "";
    private String tm = "";
    private String th = "";
    private int embed;
    /**
     * The two float prices, pr and sellPr, are stored side by side; nothing here derives one from
     * the other.
     */
    private float pr;
    private float sellPr;
    private long showId;
    private String dt = "";
    /**
     * sell is exposed as isSell, following the boolean is-prefix convention.
     */
    private boolean sell;
    private int preferential;

    public String getPreTag() {
        return preTag;
    }

    public void setPreTag(String preTag) {
        this.preTag = preTag;
    }

    public String getCinemaName() {
        return mCinemaName;
    }

    /**
     * Setters store the argument as given, so passing null replaces the empty-string default with
     * null.
     */
    public void setCinemaName(String cinemaName) {
        this.mCinemaName = cinemaName;
    }

    public String getCinemaAddr() {
        return mCinemaAddr;
    }

    public void setCinemaAddr(String cinemaAddr) {
        this.mCinemaAddr = cinemaAddr;
    }

    public long getMovieId() {
        return mMovieId;
    }

    public void setMovieId(long movieId) {
        this.mMovieId = movieId;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(int ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public int getShowClosedSeat() {
        return showClosedSeat;
    }

    public void setShowClosedSeat(int showClosedSeat) {
        this.showClosedSeat = showClosedSeat;
    }

    public String getMovieName() {
        return mMovieName;
    }

    public void setMovieName(String movieName) {
        this.mMovieName = movieName;
    }

    public String getMovieImg() {
        return mMovieImg;
    }

    public void setMovieImg(String movieImg) {
        this.mMovieImg = movieImg;
    }

    public int getMovieDur() {
        return mMovieDur;
    }

    public void setMovieDur(int movieDur) {
        this.mMovieDur = movieDur;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getTh() {
        return th;
    }

    public void setTh(String th) {
        this.th = th;
    }

    public int getEmbed() {
        return embed;
    }

    public void setEmbed(int embed) {
        this.embed = embed;
    }

    public float getPr() {
        return pr;
    }

    public void setPr(float pr) {
        this.pr = pr;
    }

    public float getSellPr() {
        return sellPr;
    }

    public void setSellPr(float sellPr) {
        this.sellPr = sellPr;
    }

    public long getShowId() {
        return showId;
    }

    public void setShowId(long showId) {
        this.showId = showId;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public boolean isSell() {
        return sell;
    }

    public void setSell(boolean sell) {
        this.sell = sell;
    }

    public int getPreferential() {
        return preferential;
    }

    public void setPreferential(int preferential) {
        this.preferential = preferential;
    }
}
