/*
 * Copies data between objects and string-keyed maps by reflection. beanToMap reads an object's own
 * non-static fields directly, whatever their visibility. mapToBean builds a fresh instance and
 * pushes each map entry through setProperties, which calls the JavaBean setter for that key. The
 * two directions therefore work on different things: fields on one side, setter-backed properties
 * on the other.
 */
package com.sankuai.model.hotel;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class BeanConvert {
    public static <T> Map<String, Object> beanToMap(T bean) {
        Class<?> c = bean.getClass();
        Map<String, Object> returnMap = new HashMap<String, Object>();
        try {
            // getDeclaredFields covers only fields declared on the runtime class, so inherited
            // fields are not copied.
            Field[] fields = c.getDeclaredFields();
            for (Field field : fields) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod)) {
                    continue;
                }
                field.setAccessible(true);
                returnMap.put(field.getName(), field.get(bean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnMap;
    }

    public static <T> T mapToBean(Map<String, Object> paramMap, Class<T> c) {
        T obj;
        try {
            // Needs an accessible no-argument constructor. A map key with no matching property
            // aborts the whole conversion with a RuntimeException.
            obj = c.newInstance();
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                setProperties(obj, entry.getKey(), entry.getValue());
            }
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("不合法或不正确的参数", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("实例化JavaBean失败", e);
        } catch (Exception e) {
            throw new RuntimeException("Map转换为Java Bean对象失败", e);
        }

        return obj;
    }

    public static <T> void setProperties(T obj, String propertyName, Object value)
            throws IntrospectionException, IllegalAccessException, InvocationTargetException {
        Class<?> c = obj.getClass();
        // PropertyDescriptor needs both a getter and a setter for the name, otherwise it throws
        // IntrospectionException. For example, key price needs getPrice and setPrice.
        PropertyDescriptor pd = new PropertyDescriptor(propertyName, c);
        Method wM = pd.getWriteMethod();
        wM.invoke(obj, value);
    }
}
