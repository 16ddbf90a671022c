/*
 * Holds a task type's configuration, a list of components, a task type and a map of extra named
 * values, and carries it through an Android Parcel. writeToParcel writes the list, then the type,
 * then the map, and the CREATOR's readFromParcel builds a new instance by reading them back in
 * that same order. Parcel stores no field names, so a change to one side must be made at the same
 * position on the other.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonBean
public class TaskTypeConfig implements Parcelable{

    /**
     * Starts null on a new instance; an instance rebuilt from a parcel always has a list here,
     * never null.
     */
    private List<TaskComponent> components = null;
    /**
     * 任务类型
     * 
     */
    private TaskType taskType;

    /**
     * Starts as an empty HashMap so setAdditionalProperty can put into it at once; after
     * unparcelling it holds whatever map readValue returned, which is null if null was written.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    
    public static final Creator<TaskTypeConfig> CREATOR = new Creator<TaskTypeConfig>()
    {
        @Override
        public TaskTypeConfig[] newArray(int size)
        {
            return createArray(size);
        }
        
        @Override
        public TaskTypeConfig createFromParcel(Parcel source)
        {
            return readFromParcel(source);
        }
       
        public TaskTypeConfig readFromParcel(Parcel in)
        {
            TaskTypeConfig c = new TaskTypeConfig();
            // Parcel.readList adds into the list it is given, so an empty list must exist first; a
            // null list written by writeList reads back as this empty list.
            c.components = new ArrayList<TaskComponent>();
            in.readList(c.components, TaskComponent.class.getClassLoader());
            // readValue reads the type tag that writeValue stored ahead of the value, and returns
            // null when null was written; the cast expects that value to be a TaskType.
            c.taskType = (TaskType)in.readValue(TaskType.class.getClassLoader());
            c.additionalProperties = (Map<String, Object>)in.readValue(Map.class.getClassLoader());
            
            return c;
        }
  
        public TaskTypeConfig[] createArray(int size)
        {
            return (new TaskTypeConfig[size]);
        }
        
    };

    /**
     * 任务描述组件列表
     * 
     * @return
     *     The components
     */
    public List<TaskComponent> getComponents() {
        return components;
    }

    /**
     * 任务描述组件列表
     * 
     * @param components
     *     The components
     */
    public void setComponents(List<TaskComponent> components) {
        this.components = components;
    }

    /**
     * 任务类型
     * 
     * @return
     *     The taskType
     */
    public TaskType getTaskType() {
        return taskType;
    }

    /**
     * 任务类型
     * 
     * @param taskType
     *     The taskType
     */
    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }
    
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // Replaces the value of an existing name; throws NullPointerException if the map came back
        // from a parcel as null.
        this.additionalProperties.put(name, value);
        
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeList sends each element through writeValue, which throws for a kind of value it
        // cannot marshal, so every component, the task type and every map value must be of a
        // writable kind.
        dest.writeList(components);
        dest.writeValue(taskType);
        dest.writeValue(additionalProperties);
    }
}
