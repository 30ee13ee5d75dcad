/*
 * Reads by reflection every static field of each class nested in Resources and checks three
 * things: within a class, values rise as the names go up in TreeMap's string order; no value
 * repeats across classes; and there are 666 fields in all.
 */
package com.app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ResourcesTest {
    @Test
    public void idsAreDistinctAndFollowTheOrderOfTheirNames() throws IllegalAccessException {
        Set<Integer> all = new HashSet<>();
        int count = 0;
        for (Class<?> holder : Resources.class.getDeclaredClasses()) {
            Map<String, Integer> byName = new TreeMap<>();
            for (Field field : holder.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    byName.put(field.getName(), field.getInt(null));
                }
            }
            // Starting at Integer.MIN_VALUE lets the first value pass; the strict comparison also
            // fails two equal values in one class, naming the later field.
            int previous = Integer.MIN_VALUE;
            for (Map.Entry<String, Integer> id : byName.entrySet()) {
                assertTrue(holder.getSimpleName() + "." + id.getKey(), id.getValue() > previous);
                previous = id.getValue();
            }
            all.addAll(byName.values());
            count += byName.size();
        }
        assertEquals(600 + 60 + 2 + 4, count);
        assertEquals(count, all.size());
    }
}
