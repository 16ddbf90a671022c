/*
 * Standalone greenDAO generator run from main. It builds a version-8 schema for the
 * com.sankuai.model.hotel.dao package and adds each hotel-domain entity with its properties, keys,
 * and column or serialized names. It then writes the generated entity and DAO classes into a
 * source tree. The entities are independent tables with no relations between them, and list-like
 * data such as ids or group info is kept in string columns. The output must be regenerated after
 * any change here, and its DaoMaster is what HotelDaoSessionProvider opens.
 */
package com.sankuai.model.hotel;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

public class HotelDaoGenerator {
    public static void main(String[] args) {
        // Schema version 8 goes into the generated DaoMaster. Raising it makes the generated
        // DevOpenHelper, used by HotelDaoSessionProvider, drop and recreate every table on
        // upgrade, losing the stored rows.
        Schema schema = new Schema(8, "com.sankuai.model.hotel.dao");

        // Keep sections let hand-written code inside the generated KEEP markers survive each
        // regeneration.
        schema.enableKeepSectionsByDefault();

        createAll(schema);

        DaoGenerator daoGenerator = new DaoGenerator();
        // The output path is relative to the working directory, so the program must be started
        // from a directory that sits beside hotelmodel.
        daoGenerator.generateAll(schema, "../hotelmodel/src/main/java");
    }

    private static void createAll(Schema schema) {
        // Each helper adds one self-contained entity with no relations to the others.
        createHotelRequest(schema);
        createHotel(schema);
        createGroupInfo(schema);
        createHotelGroupRelation(schema);
        createAppointment(schema);
        createAppointmentSummary(schema);
        createCommentRequest(schema);
        createComment(schema);
        createHotelAlbum(schema);
        createBookingOrderRequest(schema);
        createBookingOrder(schema);
        createFavorites(schema);
    }

    private static void createHotelRequest(Schema schema) {
        // Rows are keyed by the string uriKey. hotelIds is a single string column rather than a
        // relation, with total and the timestamps stored beside it.
        Entity request = schema.addEntity("HotelRequest");
        request.setTableName("hotel_request");
        request.addStringProperty("uriKey").primaryKey();
        request.addStringProperty("uri");
        request.addStringProperty("hotelIds");
        request.addLongProperty("total");
        request.addStringProperty("stid");
        request.addLongProperty("created");
        request.addLongProperty("lastModified");
    }

    private static void createHotel(Schema schema) {
        Entity hotel = schema.addEntity("Hotel");
        // Hotel is made Serializable, as BookingOrder is further down.
        hotel.implementsSerializable();
        hotel.setTableName("hotel");
        hotel.addLongProperty("id").primaryKey();
        hotel.addIntProperty("type");
        hotel.addIntProperty("cityId");
        hotel.addIntProperty("areaId");
        hotel.addLongProperty("brandId");
        hotel.addStringProperty("phone");
        hotel.addDoubleProperty("lng");
        hotel.addDoubleProperty("lat");
        hotel.addIntProperty("showPrice");
        hotel.addStringProperty("address");
        hotel.addIntProperty("price");
        hotel.addIntProperty("hourPrice");
        hotel.addIntProperty("showHourPrice");
        hotel.addIntProperty("commentScore");
        hotel.addIntProperty("commentCount");
        hotel.addStringProperty("name");
        // A string column. HotelDeserializer fills it with the raw JSON text of a groupInfo array,
        // or with an empty string.
        hotel.addStringProperty("groupInfo");
        hotel.addStringProperty("images");
        hotel.addIntProperty("hasNobooking");

        hotel.addIntProperty("wifi");
        hotel.addIntProperty("broadband");
        hotel.addIntProperty("bath");
        hotel.addIntProperty("toiletries");
        hotel.addIntProperty("breakfast");
        // serializedName gives partner the external name zlSourceType, and the next line gives
        // range the name rangeName, so the property names and external names differ.
        hotel.addIntProperty("partner").serializedName("zlSourceType");
        hotel.addStringProperty("range").serializedName("rangeName");

        hotel.addLongProperty("lastModified");
        hotel.addIntProperty("flag");
    }

    private static void createHotelGroupRelation(Schema schema) {
        // With no setTableName, greenDAO derives the table name from the entity name. columnName
        // renames the columns; for example, hotelId is stored in column id and lastModify in
        // last_modified.
        Entity hotelGroup = schema.addEntity("HotelGroupRelation");
        hotelGroup.addLongProperty("hotelId").columnName("id").primaryKey();
        hotelGroup.addStringProperty("dealIds").columnName("deal_ids");
        hotelGroup.addLongProperty("lastModify").columnName("last_modified");
    }

    private static void createGroupInfo(Schema schema) {
        // GroupInfo also uses the default table name. id carries the external name did, and
        // unavailableDate is a string that GroupInfoDeserializer fills with raw JSON text.
        Entity groupInfo = schema.addEntity("GroupInfo");
        groupInfo.addLongProperty("id").serializedName("did").primaryKey();
        groupInfo.addStringProperty("title");
        groupInfo.addStringProperty("title2");
        groupInfo.addLongProperty("value");
        groupInfo.addLongProperty("price");
        groupInfo.addStringProperty("imgUrl");
        groupInfo.addStringProperty("timeType");
        groupInfo.addStringProperty("unavailableDate");
    }

    private static void createAppointmentSummary(Schema schema) {
        // Uses aptId as primary key, like Appointment, but stores orderId as a Long where
        // Appointment uses a String, so moving that value between them needs a type conversion.
        Entity appointmentSummary = schema.addEntity("AppointmentSummary");
        appointmentSummary.setTableName("appointment_summary");
        appointmentSummary.addLongProperty("aptId").primaryKey();
        appointmentSummary.addLongProperty("orderId");
        appointmentSummary.addIntProperty("status");
        appointmentSummary.addIntProperty("roomNights");
        appointmentSummary.addLongProperty("lastModified");
    }

    private static void createAppointment(Schema schema) {
        Entity appointment = schema.addEntity("Appointment");
        appointment.setTableName("appointment");
        appointment.addLongProperty("aptId").primaryKey();
        appointment.addStringProperty("userName");
        appointment.addIntProperty("days");
        appointment.addLongProperty("hotelId");
        appointment.addStringProperty("roomType");
        appointment.addIntProperty("status");
        appointment.addIntProperty("roomCount");
        appointment.addLongProperty("checkinTime");
        appointment.addLongProperty("checkoutTime");
        appointment.addStringProperty("sourceId");
        appointment.addStringProperty("orderId");
        appointment.addStringProperty("phone");
    }

    private static void createCommentRequest(Schema schema) {
        Entity commentRequest = schema.addEntity("CommentRequest");
        commentRequest.setTableName("comment_request");
        // The string property key is the primary key. ids and extras are plain string columns, and
        // lastModified is stored in column last_modified.
        commentRequest.addStringProperty("key").primaryKey();
        commentRequest.addStringProperty("level");
        commentRequest.addStringProperty("type");
        commentRequest.addStringProperty("ids");
        commentRequest.addLongProperty("total");
        commentRequest.addStringProperty("extras");
        commentRequest.addLongProperty("lastModified").columnName("last_modified");
    }

    private static void createComment(Schema schema) {
        Entity comment = schema.addEntity("Comment");
        comment.setTableName("comment");
        comment.addLongProperty("id").primaryKey();
        comment.addLongProperty("hotelId");
        comment.addStringProperty("userName");
        comment.addIntProperty("score");
        comment.addStringProperty("scoreText");
        // content and dateLine carry the external names comment and feedbackTime.
        comment.addStringProperty("content").serializedName("comment");
        comment.addLongProperty("dateLine").serializedName("feedbackTime");
    }

    private static void createHotelAlbum(Schema schema) {
        Entity request = schema.addEntity("HotelAlbum");
        request.setTableName("hotel_album");
        request.addLongProperty("id").primaryKey();
        request.addLongProperty("hotelId");
        request.addLongProperty("imageIndex");
        request.addStringProperty("imgUrl");
        request.addStringProperty("desc");
    }

    private static void createBookingOrderRequest(Schema schema) {
        // Default table name, as for the other entities without setTableName.
        Entity request = schema.addEntity("BookingOrderRequest");
        request.addStringProperty("key").primaryKey();
        request.addStringProperty("type");
        request.addStringProperty("ids");
        request.addLongProperty("lastModified");
    }

    private static void createBookingOrder(Schema schema) {
        Entity order = schema.addEntity("BookingOrder");
        order.implementsSerializable();
        order.setTableName("booking_order");
        order.addLongProperty("id").primaryKey();
        // Several properties here carry external names: for example, createTime is gmtCreate,
        // count is roomCount and amount is totalMoney.
        order.addLongProperty("createTime").serializedName("gmtCreate");
        order.addLongProperty("poiId");
        order.addStringProperty("roomType");
        order.addStringProperty("roomName");
        order.addIntProperty("count").serializedName("roomCount");
        order.addLongProperty("checkinTime");
        order.addLongProperty("checkoutTime");
        order.addIntProperty("amount").serializedName("totalMoney");
        order.addIntProperty("mtUserId");
        order.addStringProperty("name");
        order.addStringProperty("phone");
        order.addStringProperty("comment");
        order.addStringProperty("contactorName");
        order.addStringProperty("contactorPhone");
        order.addIntProperty("status");
        order.addIntProperty("payStatus");
        // notNull makes payTime a primitive long with a NOT NULL column, unlike the boxed,
        // nullable properties around it. maxRemainTime at the end is treated the same way.
        order.addLongProperty("payTime").notNull();
        order.addLongProperty("payDeadline");
        order.addIntProperty("refundStatus");
        order.addLongProperty("refundTime");
        order.addIntProperty("checkinStatus");
        order.addStringProperty("details");
        order.addStringProperty("guests");
        order.addBooleanProperty("canRefund");
        order.addStringProperty("hotelInfo");
        order.addLongProperty("lastModified");
        order.addStringProperty("refundDeadline");
        order.addIntProperty("maxRemainTime").notNull();
    }

    private static void createFavorites(Schema schema) {
        // addIdProperty adds greenDAO's Long id primary key in column _id, and hotelId is stored
        // in column hid.
        Entity order = schema.addEntity("Favorite");
        order.setTableName("favorite");
        order.addIdProperty();
        order.addLongProperty("hotelId").columnName("hid");
    }
}
