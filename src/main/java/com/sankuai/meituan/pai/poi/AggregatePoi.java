/*
 * Holds one map point as plain fields with getters and setters, and answers TaskPoi's id and
 * position accessors from those fields. equals and hashCode work over the same eleven fields, so a
 * new field has to be added to both to keep equal points hashing alike.
 */
package com.sankuai.meituan.pai.poi;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.network.api.model.TaskPoi;

/**
 * Map point as sent by the server. equals and hashCode cover the fields, so instances can serve as
 * set or map keys. As a TaskPoi it is a point of the home map (base/BaseMapFragment): its own id,
 * name, address and position (degrees) stand for TaskPoi's; price item and tags are TaskPoi's.
 */
@JsonBean()
public class AggregatePoi extends TaskPoi {
    public static final int TYPE_POIS = 0;
    public static final int TYPE_POI = 1;
    /**
     * Starts at -1, so a point whose id was never set reports -1 from getId.
     */
    private int id = -1;
    private double longitude;
    private double latitude;
    private int price;
    private String address;
    private String pointName;
    /**
     * Any int is stored here; nothing in this class ties the value to TYPE_POIS or TYPE_POI.
     */
    private int type;
    private int notFoundPrice;
    private boolean phoneOptional;
    private int frontPrice;
    private int phonePrice;

    public boolean isPhoneOptional() {
        return phoneOptional;
    }

    public void setPhoneOptional(boolean phoneOptional) {
        this.phoneOptional = phoneOptional;
    }

    public int getFrontPrice() {
        return frontPrice;
    }

    public void setFrontPrice(int frontPrice) {
        this.frontPrice = frontPrice;
    }

    public int getPhonePrice() {
        return phonePrice;
    }

    public void setPhonePrice(int phonePrice) {
        this.phonePrice = phonePrice;
    }

    /**
     * Answers TaskPoi's long id with this class's int field, widened. setId takes only an int, so
     * ids beyond the int range can't be held.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /** The map point's own position, in degrees. */
    @Override
    public double getLatitudeValue() {
        return latitude;
    }

    /**
     * Like getLatitudeValue, this reads the same field as the plain getter, so both names always
     * return one value.
     */
    @Override
    public double getLongitudeValue() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getNotFoundPrice() {
        return notFoundPrice;
    }

    public void setNotFoundPrice(int notFoundPrice) {
        this.notFoundPrice = notFoundPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of any subclass never equals a
        // plain AggregatePoi, and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        AggregatePoi that = (AggregatePoi) o;

        // Only this class's own fields are compared; super.equals is not called, so TaskPoi state
        // plays no part in equality.
        if (id != that.id) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // the doubleToLongBits values that hashCode hashes.
        if (Double.compare(that.latitude, latitude) != 0) return false;
        if (Double.compare(that.longitude, longitude) != 0) return false;
        if (notFoundPrice != that.notFoundPrice) return false;
        if (price != that.price) return false;
        if (type != that.type) return false;
        // A null-safe test: two null addresses count as equal, while null against non-null does
        // not.
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (pointName != null ? !pointName.equals(that.pointName) : that.pointName != null)
            return false;
        if (frontPrice != that.frontPrice) return false;
        if (phonePrice != that.phonePrice) return false;
        if (phoneOptional != that.phoneOptional) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each step is result = 31 * result + fieldHash, starting from latitude. For example, with
        // latitude and longitude at 0.0 their bit patterns are 0, and with every other field zero
        // or null the result stays 0.
        int result;
        long temp;
        // A double is folded to an int by XOR-ing the high and low 32 bits of its bit pattern, the
        // same formula Double.hashCode uses.
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + type;
        result = 31 * result + (pointName != null ? pointName.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + price;
        result = 31 * result + notFoundPrice;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (phoneOptional ? 1 : 0);
        result = 31 * result + frontPrice;
        result = 31 * result + phonePrice;
        return result;
    }
}
