/*
 * Holds one position estimate with its accuracy (cep), heading, speed and motion type, plus an
 * error flag and a reason code. Heading and motion type begin at sentinel values, so callers
 * should test hasValidHeading and hasValidMotionType before reading them. Bearing conversion in
 * both directions goes through Utils. The full constructors set coordinates, altitude, cep,
 * heading and speed, but leave motion type invalid and the error fields at their defaults.
 */
package com.meituan.android.common.locate.megrez.library.model;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.utils.Utils;

public class InertialLocation {

	public static final int ERROR_CODE_NONE = 0;
	public static final int ERROR_CODE_CPP_FAILED_WHEN_SEND_NATIVE = 1;

    public static final int MOTION_TYPE_INVALID = -1;
    public static final int MOTION_TYPE_Motionless = 0;
    public static final int MOTION_TYPE_Person = 1;
    public static final int MOTION_TYPE_Vehicle = 2;
    public static final int MOTION_TYPE_Default = 3;

	/**
	 * Stored in heading until a real value is set. hasValidHeading compares against it exactly, so
	 * a heading of exactly -1000 also reads as invalid.
	 */
	private static final double DEFAULT_INVALID_HEADING_VALUE = -1000;

	private boolean isExceptionHappend;
	private int exceptionReason;

	private double latitude;
	private double longtitude;
	private double height;
	private double cep;
	private double heading = DEFAULT_INVALID_HEADING_VALUE;
	/**
	 * Stays MOTION_TYPE_INVALID until setMotionType is called, because no constructor sets it.
	 */
	private int motionType = MOTION_TYPE_INVALID;
    private double speed=0;

	public InertialLocation() {
	}

    /**
     * Only latitude, longitude and altitude come from the platform Location. Its own bearing and
     * speed are not read; the heading and speed arguments are used instead.
     */
    public InertialLocation(Location gpsLocation, double heading, double cep,double speed) {
        this(gpsLocation.getLatitude(), gpsLocation.getLongitude(), gpsLocation.getAltitude(), cep, heading,speed);
	}

	public InertialLocation(double localLatitude, double localLongtitude, double localAltitude, double localCep, double localHeading,double speed) {
		this.latitude = localLatitude;
		this.longtitude = localLongtitude;
		this.cep = localCep;
		this.height = localAltitude;
		this.heading = localHeading;
		this.speed=speed;
	}


	public double getAltitude() {
		return this.height;
	}

	/**
	 * Narrows heading to float before converting. With no heading set, this converts the -1000
	 * sentinel, so check hasValidHeading first.
	 */
	public float getBearing() {
		return Utils.convertMegrezHeading2Bearing((float) heading);
	}

	public double getCep() {
		return this.cep;
	}

	public int getExceptionReason() {
		return exceptionReason;
	}

	public double getHeading() {
		return heading;
	}

	public double getHeight() {
		return height;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public int getMotionType() {
		return motionType;
	}

    public double getSpeed() {
        return speed;
    }

	/**
	 * Exactly 0 on either axis counts as unset, so (0, 120.5) is invalid. Fields left unset
	 * default to 0.
	 */
	public boolean hasValidCoords() {
		return this.latitude != 0 && this.longtitude != 0;
	}

	public boolean hasValidHeading() {
		return heading != DEFAULT_INVALID_HEADING_VALUE;
	}

	public boolean hasValidMotionType() {
		return motionType != MOTION_TYPE_INVALID;
	}

	public boolean isExceptionHappend() {
		return isExceptionHappend;
	}

	public double setAltitude() {
		return height;
	}

	public void setCep(double localCep) {
		this.cep = localCep;
	}
	public void setExceptionHappend(boolean isExceptionHappend) {
		this.isExceptionHappend = isExceptionHappend;
	}

	public void setExceptionReason(int exceptionReason) {
		this.exceptionReason = exceptionReason;
	}

	public void setHeading(double localHeading) {
		this.heading = localHeading;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/**
	 * The reverse of getBearing: a GPS-style bearing is converted through Utils and stored as
	 * heading.
	 */
	public void setInertHeadingFromGpsBearing(double gpsBearing) {
		heading = Utils.convertBearing2MegrezHeading((float) gpsBearing);

	}

	public void setLatitude(double localLatitude) {
		this.latitude = localLatitude;
	}

	public void setLongtitude(double localLongtitude) {
		this.longtitude = localLongtitude;
	}

	public void setMotionType(int loalMotionType) {
		this.motionType = loalMotionType;
	}

    public void setSpeed(double speed) {
        this.speed = speed;
    }

	@Override
	public String toString() {
		return "InertialLocation{"
				+ "isExcep？=" + isExceptionHappend
				+ ", latitude=" + latitude
				+ ", longtitude=" + longtitude
				+ ", height=" + height
				+ ", cep=" + cep
				+ ", heading=" + heading
				+ ", motionType=" + motionType
				+ '}';
	}
}
