/*
 * Class loader that returns one preset class when asked for its exact name and passes every other
 * name to ClassLoader's inherited loadClass lookup.
 */
package com.dianping.model;

public class SingleClassLoader extends ClassLoader {
    private final Class targetClass;
    private final String targetName;

    public SingleClassLoader(Class<?> targetClass) {
        this.targetClass = targetClass;
        this.targetName = targetClass.getName();
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        if (targetName.equals(name)) {
            return targetClass;
        } else {
            return super.loadClass(name);
        }
    }
}
