/*
 * Describes a task type with a name, tutorial text, a type description, a boxed Integer id and a
 * map of extra properties. Each field has a getter and setter, and setAdditionalProperty adds map
 * entries. Parceling writes all five values with writeValue in one order, and the CREATOR reads
 * them back in the same order straight into the fields.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

import java.util.HashMap;
import java.util.Map;

@JsonBean
public class TaskType implements Parcelable {
    private String taskName;

    private String tutorial;

    private String typeDesc;

    /**
     * Boxed so the id can stay null when unset; writeValue and readValue keep that null across a
     * Parcel.
     */
    private Integer id;

    /**
     * Starts as an empty HashMap so entries can be put without a null check; putting an existing
     * name replaces its value.
     */
    private Map<java.lang.String, java.lang.Object> additionalProperties = new HashMap<java.lang.String, java.lang.Object>();

    /**
     * No args constructor
     *
     */
    public TaskType() {
    }

    /**
     *
     * @return
     *     The taskName
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     *
     * @param taskName
     *     The taskName
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     *
     * @return
     *     The tutorial
     */
    public String getTutorial() {
        return tutorial;
    }

    /**
     *
     * @param tutorial
     *     The tutorial
     */
    public void setTutorial(String tutorial) {
        this.tutorial = tutorial;
    }

    /**
     *
     * @return
     *     The typeDesc
     */
    public String getTypeDesc() {
        return typeDesc;
    }

    /**
     *
     * @param typeDesc
     *     The typeDesc
     */
    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Hands out the live map, so edits to it are carried by the next writeToParcel.
     */
    public Map<java.lang.String, java.lang.Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(java.lang.String name, java.lang.Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(taskName);
        out.writeValue(tutorial);
        out.writeValue(typeDesc);
        out.writeValue(id);
        // Map values must be types that Parcel.writeValue can marshal, or this call throws a
        // RuntimeException.
        out.writeValue(additionalProperties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaskType> CREATOR
            = new Creator<TaskType>() {

        @Override
        public TaskType createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public TaskType[] newArray(int size) {
            return newArrayOf(size);
        }

        public TaskType readFromParcel(Parcel in) {
            TaskType type = new TaskType();
            type.taskName = (String) in.readValue(String.class.getClassLoader());
            type.tutorial = (String) in.readValue(String.class.getClassLoader());
            type.typeDesc = (String) in.readValue(String.class.getClassLoader());
            type.id = (Integer) in.readValue(Integer.class.getClassLoader());
            // The map comes back as a HashMap and replaces the empty map created by the no-arg
            // constructor above.
            type.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
            return type;
        }

        public TaskType[] newArrayOf(int size) {
            return new TaskType[size];
        }
    };
}
