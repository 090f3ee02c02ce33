/*
 * Walks an object graph by reflection, starting from a caller-supplied root, looking for
 * SDK-package objects with a String field equal to a marker value. For each such object, it
 * records the object's largest positive double field as a bid price in a GromoreBidTrace.
 * reflectObject is both the entry point and the recursion point. reflectList and reflectArray step
 * into elements and call back into it with an indexed PathStep, while plain object fields are
 * followed directly. The caller's visited set and a depth limit stop cycles, and each class's
 * field list, inherited fields included, is computed once and kept in a static cache shared across
 * threads.
 */
package cn.jiguang.jgssp.adapter.gromore.bid;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GromoreBidTraceReflector {
    /**
     * Maps a runtime class to its own declared fields followed by those of each SDK-package
     * superclass, each tagged with how many superclass steps up it was declared.
     */
    private static final Map<Class<?>, List<FieldWithLevel>> CLASS_FIELD_CACHE = new ConcurrentHashMap<>();

    /**
     * Pairs a field with its inheritance level; 0 means the field is declared on the runtime class
     * itself.
     */
    static class FieldWithLevel {
        Field field;
        int inheritLevel;

        FieldWithLevel(Field field, int inheritLevel) {
            this.field = field;
            this.inheritLevel = inheritLevel;
        }
    }

    /**
     * 反射查找某个对象的属性
     */
    final void reflectObject(Object bean, String tagExtra,
                             GromoreBidTrace gromoreBidTrace, List<GromoreBidTrace.PathStep> pathSteps, Set<Object> visited, int depth) {
        // Stops on null, on an object already in visited, or once depth exceeds 15, so a search
        // started at depth 0 descends at most 16 levels. tagExtra must be non-null: otherwise the
        // first non-null String field throws, and the catch below silently ends this object's
        // scan.
        if (bean == null || visited.contains(bean) || depth > 15) {
            return;
        }
        // The object is marked visited before the package check, so objects outside the SDK
        // packages are also never entered again in this search.
        visited.add(bean);

        final Class<?> beanClass = bean.getClass();
        // 只处理内部定义的自定义字段
        if (!isByteDanceClass(beanClass.getName())) return;

        try {
            // 获取或缓存字段（包含继承的字段）
            List<FieldWithLevel> fields = CLASS_FIELD_CACHE.get(beanClass);
            // The walk climbs from the runtime class until it reaches Object or a class outside
            // the SDK packages. Example: SDK class A extends SDK class B, which extends a non-SDK
            // class C; the list holds A's fields at level 0, B's at level 1, and none of C's.
            if (fields == null) {
                synchronized (CLASS_FIELD_CACHE) {
                    if (fields == null) {
                        fields = new ArrayList<>();
                        Class<?> current = beanClass;
                        int level = 0; // 当前类的继承深度为0，父类为1，以此类推

                        while (current != null && current != Object.class && isByteDanceClass(current.getName())) {
                            for (Field field : current.getDeclaredFields()) {
                                fields.add(new FieldWithLevel(field, level));
                            }
                            current = current.getSuperclass();
                            level++;
                        }
                        CLASS_FIELD_CACHE.put(beanClass, fields);
                    }
                }
            }

            // 遍历所有字段（包含继承的字段）
            boolean hasConditionValue = false;
            // For each field, null values are skipped and a String equal to tagExtra marks the
            // object as a match. A List goes to reflectList, an object array goes to reflectArray,
            // and a primitive array is skipped. Any other value that is not a basic type is
            // followed with an unindexed step.
            for (FieldWithLevel fieldWithLevel : fields) {
                Field field = fieldWithLevel.field;
                // Needed to read private SDK fields; if access is refused, the exception ends this
                // object's scan, including price extraction.
                field.setAccessible(true);
                Object fieldValue = field.get(bean);
                if (fieldValue == null) {
                    continue;
                }


                if (field.getType() == String.class) {
                    String strValue = (String) fieldValue;
                    if (tagExtra.equals(strValue)) {
                        hasConditionValue = true;
                    }
                }

                // 处理集合类型
                if (fieldValue instanceof List) {
                    // The element's step records the declared field type, such as java.util.List,
                    // rather than the element class.
                    reflectList(beanClass, field, (List<?>) fieldValue, tagExtra,
                            gromoreBidTrace, pathSteps, visited, depth, fieldWithLevel.inheritLevel);
                }
                // 处理Array类型
                else if (fieldValue.getClass().isArray()) {
                    Class<?> componentType = fieldValue.getClass().getComponentType();
                    if (componentType == null || componentType.isPrimitive()) {
                        continue;
                    }
                    reflectArray(beanClass, field, (Object[]) fieldValue, tagExtra,
                            gromoreBidTrace, pathSteps, visited, depth, fieldWithLevel.inheritLevel);
                }
                // 处理普通字段
                else if (!isBasicType(fieldValue.getClass())) {
                    // The step names the runtime class of the bean, not the declaring class; the
                    // inheritance level tells how far up the declaration sits.
                    GromoreBidTrace.PathStep pathStep = new GromoreBidTrace.PathStep(
                            beanClass.getName(),
                            field.getType().getName(),
                            field.getName(),
                            null,
                            null,
                            fieldWithLevel.inheritLevel
                    );

                    // Each branch gets a fresh copy, so sibling fields never see each other's
                    // steps and the caller's pathSteps stays unchanged.
                    List<GromoreBidTrace.PathStep> newPath = new ArrayList<>(pathSteps);
                    newPath.add(pathStep);
                    reflectObject(fieldValue, tagExtra,
                            gromoreBidTrace, newPath, visited, depth + 1);
                }
            }
            // Price extraction runs only after every field has been scanned, and only for a
            // matching object that also implements Comparable. The recorded path is the one
            // leading to this object.
            if (hasConditionValue && bean instanceof Comparable) {
                extractHighestPrice(bean, fields, pathSteps, gromoreBidTrace);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Prefix test on the fully qualified class name; it decides both which objects are scanned and
     * how far up the superclass chain fields are collected.
     */
    private static boolean isByteDanceClass(String classPathName) {
        return classPathName.startsWith("com.bytedance") ||
                classPathName.startsWith("com.byazt");
    }

    /**
     * Picks the largest strictly positive double or Double field in the cached list, keeping the
     * first one on ties, and records it as a chain ending in a step for that field. Example:
     * values 0.0, 12.5 and 8.0 give 12.5. If every value is zero, negative or null, nothing is
     * recorded and highestPrice is left unchanged.
     */
    private static void extractHighestPrice(Object bean,
                                            List<FieldWithLevel> fields,
                                            List<GromoreBidTrace.PathStep> pathSteps,
                                            GromoreBidTrace gromoreBidTrace) {
        String classPath = bean.getClass().getName();
        Field ecpmField = null;
        double ecpm = 0;
        int inheritLevel = -1;

        for (FieldWithLevel fieldWithLevel : fields) {
            Field field = fieldWithLevel.field;
            field.setAccessible(true);
            if (field.getType() == double.class || field.getType() == Double.class) {
                try {
                    double c;
                    Object fieldValue = field.get(bean);
                    if (fieldValue == null) {
                        continue;
                    }
                    if (field.getType() == double.class) {
                        c = field.getDouble(bean);
                    } else {
                        c = (Double) fieldValue;
                    }
                    if (c > ecpm) {
                        ecpm = c;
                        inheritLevel = fieldWithLevel.inheritLevel;
                        ecpmField = field;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        if (ecpm > 0) {
            // 创建字段组合
            if (ecpmField != null) {
                List<GromoreBidTrace.PathStep> newPath = new ArrayList<>(pathSteps);
                newPath.add(new GromoreBidTrace.PathStep(
                        classPath,
                        ecpmField.getType().getName(),
                        ecpmField.getName(),
                        null,  // 出价字段无索引
                        null,
                        inheritLevel
                ));

                // 创建价格链
                gromoreBidTrace.addPricePathChain(newPath, ecpm);

                // highestPrice only rises across all matches in a search, while every distinct
                // chain is kept whatever its price.
                if (ecpm > gromoreBidTrace.highestPrice) {
                    gromoreBidTrace.highestPrice = ecpm;
                }
            }
        }
    }

    /**
     * Visits elements in index order, skipping nulls and elements already visited, and recurses
     * one level deeper with a step carrying the element index and the list field's inheritance
     * level. Elements outside the SDK packages are marked visited by reflectObject and go no
     * further.
     */
    private void reflectList(Class<?> beanClass, Field listField, List<?> list,
                             String conditionValue, GromoreBidTrace gromoreBidTrace,
                             List<GromoreBidTrace.PathStep> pathSteps, Set<Object> visited, int depth, int inheritLevel) {

        String fieldName = listField.getName();
        String className = beanClass.getName();
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item == null || visited.contains(item)) {
                continue;
            }
            GromoreBidTrace.PathStep pathStep = new GromoreBidTrace.PathStep(
                    className,
                    listField.getType().getName(),
                    fieldName,
                    i,
                    null,
                    inheritLevel
            );

            List<GromoreBidTrace.PathStep> newPath = new ArrayList<>(pathSteps);
            newPath.add(pathStep);
            reflectObject(item, conditionValue, gromoreBidTrace, newPath, visited, depth + 1);
        }
    }

    /**
     * Works like reflectList but over object arrays; primitive arrays never arrive here because
     * reflectObject skips them first.
     */
    private void reflectArray(Class<?> beanClass, Field field, Object[] array,
                              String conditionValue, GromoreBidTrace gromoreBidTrace,
                              List<GromoreBidTrace.PathStep> pathSteps, Set<Object> visited, int depth, int inheritLevel) {

        String fieldName = field.getName();
        String className = beanClass.getName();
        for (int i = 0; i < array.length; i++) {
            Object item = array[i];
            if (item == null || visited.contains(item)) {
                continue;
            }
            GromoreBidTrace.PathStep pathStep = new GromoreBidTrace.PathStep(
                    className,
                    field.getType().getName(),
                    fieldName,
                    i,
                    null,
                    inheritLevel
            );

            List<GromoreBidTrace.PathStep> newPath = new ArrayList<>(pathSteps);
            newPath.add(pathStep);
            reflectObject(item, conditionValue, gromoreBidTrace, newPath, visited, depth + 1);
        }
    }

    /**
     * Values of these types are not followed as objects: primitives, Boolean, Character, any
     * Number subclass, String, the Enum class itself, and primitive arrays.
     */
    private boolean isBasicType(Class<?> clazz) {
        return clazz.isPrimitive()
                || clazz == Boolean.class
                || clazz == Character.class
                || Number.class.isAssignableFrom(clazz)
                || clazz == String.class
                || clazz == Enum.class
                || (clazz.isArray() && clazz.getComponentType() != null && clazz.getComponentType().isPrimitive());
    }
}
