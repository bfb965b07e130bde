/*
 * A fastjson NameFilter that renames property names during serialization. It renames only names
 * that match a field declared by the given bean class or its superclasses; every other name passes
 * through unchanged. The field set is built once in the constructor, so one instance serves one
 * bean class.
 */
package com.telmeno.core.adcore.ad.statistics;

import com.alibaba.fastjson.serializer.NameFilter;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes the fields an error bean class declares (and its superclasses up to Object) under
 * snake_case names, the analytics event's field style: errorScene becomes error_scene.
 */
public class AdErrorSerializer implements NameFilter {
    private final Set<String> fieldNames = new HashSet<>();

    public AdErrorSerializer(Class<?> beanClass) {
        // Stops before Object, so Object's own fields never enter the set.
        for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                fieldNames.add(field.getName());
            }
        }
    }

    @Override
    public String process(Object object, String name, Object value) {
        // Names from getters without a matching field, or from other classes, keep their form.
        if (!fieldNames.contains(name)) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            // Each uppercase letter becomes an underscore plus its lowercase form, so a run of
            // capitals gets one underscore per letter: aURL becomes a_u_r_l.
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
