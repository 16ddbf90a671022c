/*
 * Holds one appointment row as fifteen values, each a wrapper type or a String, so every column
 * can be null. They are filled by a single positional constructor and read and changed through
 * plain getters and setters.
 */
package com.sankuai.meituan.model.dao;

/**
 * Entity of table Appointment, the columns that AppointmentDao reads and binds, in its column order.
 */
public class Appointment {

    /**
     * Because these are wrapper types, unboxing a null one into a primitive throws
     * NullPointerException, as in long id = getAptId() when aptId is null.
     */
    private Long aptId;
    private Long hotelId;
    private Integer aptType;
    private String sourceId;
    private String orderId;
    private Integer days;
    private String roomType;
    private String roomName;
    private Integer roomCount;
    private Integer status;
    private String userName;
    private String phone;
    /**
     * checkinTime and checkoutTime are stored as given. Nothing here checks that checkout comes
     * after checkin or fixes the unit of either value.
     */
    private Long checkinTime;
    private Long checkoutTime;
    private String comment;

    /**
     * Arguments bind to fields purely by position. roomType and roomName are both Strings, and so
     * are userName and phone, so swapping either pair compiles and silently stores each value in
     * the other field. Keep this order matched to the DAO's column order when adding a column.
     */
    public Appointment(Long aptId, Long hotelId, Integer aptType, String sourceId, String orderId, Integer days, String roomType, String roomName, Integer roomCount, Integer status, String userName, String phone, Long checkinTime, Long checkoutTime, String comment) {
        this.aptId = aptId;
        this.hotelId = hotelId;
        this.aptType = aptType;
        this.sourceId = sourceId;
        this.orderId = orderId;
        this.days = days;
        this.roomType = roomType;
        this.roomName = roomName;
        this.roomCount = roomCount;
        this.status = status;
        this.userName = userName;
        this.phone = phone;
        this.checkinTime = checkinTime;
        this.checkoutTime = checkoutTime;
        this.comment = comment;
    }

    /**
     * Getters return the stored reference, and setters store whatever they get, null included,
     * with no validation. A changed value reaches the table only when the entity is written back
     * through its DAO.
     */
    public Long getAptId() {
        return aptId;
    }

    public void setAptId(Long aptId) {
        this.aptId = aptId;
    }

    public Long getHotelId() {
        return hotelId;
    }

    public void setHotelId(Long hotelId) {
        this.hotelId = hotelId;
    }

    public Integer getAptType() {
        return aptType;
    }

    public void setAptType(Integer aptType) {
        this.aptType = aptType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getCheckinTime() {
        return checkinTime;
    }

    public void setCheckinTime(Long checkinTime) {
        this.checkinTime = checkinTime;
    }

    public Long getCheckoutTime() {
        return checkoutTime;
    }

    public void setCheckoutTime(Long checkoutTime) {
        this.checkoutTime = checkoutTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
