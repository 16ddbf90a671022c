/*
 * Describes one task component with nullable boxed fields (key, extra text, description, optional
 * flag, two prices, display name, type and tags) plus a map of extra properties. Getters and
 * setters expose each field, and setAdditionalProperty adds entries to the map. For Android
 * parceling, writeToParcel writes every field with writeValue in one fixed order. The CREATOR
 * builds a new instance and reads the same values back in that order directly into the fields.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

import java.util.HashMap;
import java.util.Map;

@JsonBean
public class TaskComponent implements Parcelable {
    private String compExtra;

    private String compKey;

    private String descInfo;

    /**
     * Boxed types let optional, price1, price2 and compType stay null when unset, and writeValue
     * and readValue carry that null through a Parcel instead of turning it into false or 0.
     */
    private Boolean optional;

    private Integer price1;

    private Integer price2;

    private String showName;

    private Integer compType;

    private String tags;

    /**
     * Starts as an empty HashMap, so setAdditionalProperty can put into it without a null check; a
     * repeated name replaces the earlier value.
     */
    private Map<java.lang.String, java.lang.Object> additionalProperties = new HashMap<java.lang.String, java.lang.Object>();

    /**
     * No args constructor
     *
     */
    public TaskComponent() {
    }


    /**
     *
     * @return
     *     The compExtra
     */
    public String getCompExtra() {
        return compExtra;
    }

    /**
     *
     * @param compExtra
     *     The compExtra
     */
    public void setCompExtra(String compExtra) {
        this.compExtra = compExtra;
    }

    /**
     *
     * @return
     *     The compKey
     */
    public String getCompKey() {
        return compKey;
    }

    /**
     *
     * @param compKey
     *     The compKey
     */
    public void setCompKey(String compKey) {
        this.compKey = compKey;
    }

    /**
     *
     * @return
     *     The descInfo
     */
    public String getDescInfo() {
        return descInfo;
    }

    /**
     *
     * @param descInfo
     *     The descInfo
     */
    public void setDescInfo(String descInfo) {
        this.descInfo = descInfo;
    }

    /**
     *
     * @return
     *     The optional
     */
    public Boolean getOptional() {
        return optional;
    }

    /**
     *
     * @param optional
     *     The optional
     */
    public void setOptional(Boolean optional) {
        this.optional = optional;
    }

    /**
     *
     * @return
     *     The price1
     */
    public Integer getPrice1() {
        return price1;
    }

    /**
     *
     * @param price1
     *     The price1
     */
    public void setPrice1(Integer price1) {
        this.price1 = price1;
    }

    /**
     *
     * @return
     *     The price2
     */
    public Integer getPrice2() {
        return price2;
    }

    /**
     *
     * @param price2
     *     The price2
     */
    public void setPrice2(Integer price2) {
        this.price2 = price2;
    }

    /**
     *
     * @return
     *     The showName
     */
    public String getShowName() {
        return showName;
    }

    /**
     *
     * @param showName
     *     The showName
     */
    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     *
     * @return
     *     The compType
     */
    public Integer getCompType() {
        return compType;
    }

    /**
     *
     * @param compType
     *     The compType
     */
    public void setCompType(Integer compType) {
        this.compType = compType;
    }

    /**
     * 
     * @return
     *     The tags
     */
    public String getTags() {
        return tags;
    }

    /**
     * 
     * @param tags
     *     The tags
     */
    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Returns the map itself, so changes made through it are seen by this object and by the next
     * writeToParcel.
     */
    public Map<java.lang.String, java.lang.Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(java.lang.String name, java.lang.Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(compExtra);
        out.writeValue(compKey);
        out.writeValue(descInfo);
        out.writeValue(optional);
        out.writeValue(price1);
        out.writeValue(price2);
        out.writeValue(showName);
        out.writeValue(compType);
        out.writeValue(tags);
        // Every map value must be a type that Parcel.writeValue can marshal; any other value makes
        // this call throw a RuntimeException.
        out.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild TaskComponent objects from a Parcel.
     */
    public static final Creator<TaskComponent> CREATOR
            = new Creator<TaskComponent>() {

        @Override
        public TaskComponent createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public TaskComponent[] newArray(int size) {
            return newArrayOf(size);
        }

        // Reads the ten values in the exact order writeToParcel wrote them and assigns the fields
        // directly, bypassing the setters.
        public TaskComponent readFromParcel(Parcel in) {
            TaskComponent component = new TaskComponent();
            component.compExtra = (String) in.readValue(String.class.getClassLoader());
            component.compKey = (String) in.readValue(String.class.getClassLoader());
            component.descInfo = (String) in.readValue(String.class.getClassLoader());
            component.optional = (Boolean) in.readValue(Boolean.class.getClassLoader());
            component.price1 = (Integer) in.readValue(Integer.class.getClassLoader());
            component.price2 = (Integer) in.readValue(Integer.class.getClassLoader());
            component.showName = (String) in.readValue(String.class.getClassLoader());
            component.compType = (Integer) in.readValue(Integer.class.getClassLoader());
            component.tags = (String) in.readValue(String.class.getClassLoader());
            // A map written with writeValue comes back as a HashMap. It is stored through a raw
            // Map cast in place of the empty map the constructor made.
            component.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
            return component;
        }

        public TaskComponent[] newArrayOf(int size) {
            return new TaskComponent[size];
        }
    };
}
