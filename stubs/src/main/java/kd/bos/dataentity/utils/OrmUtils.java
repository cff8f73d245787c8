// Stand-in for the host platform: builds (and caches) the ORM type of an annotated class. The
// properties are the getters carrying a property attribute; the most derived one carrying it wins.
package kd.bos.dataentity.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class OrmUtils {
    private static final Map<Class<?>, IDataEntityType> TYPES = new ConcurrentHashMap<>();

    public static IDataEntityType getDataEntityType(Class<?> type) {
        return TYPES.computeIfAbsent(type, OrmUtils::build);
    }

    private static IDataEntityType build(Class<?> type) {
        List<ISimpleProperty> simple = new ArrayList<>();
        List<IDataEntityProperty> complex = new ArrayList<>();
        for (Method getter : type.getMethods()) {
            String name = getter.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || getter.getParameterCount() > 0 || getter.isBridge()) {
                continue;
            }
            String suffix = name.substring(prefix);
            String propName = Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
            Method setter = findSetter(type, "set" + suffix, getter.getReturnType());
            SimplePropertyAttribute attr = findAnnotation(getter, SimplePropertyAttribute.class);
            if (attr != null) {
                simple.add(new DataEntityProperty(propName, getter, setter, attr));
            } else if (findAnnotation(getter, ComplexPropertyAttribute.class) != null) {
                complex.add(new DataEntityProperty(propName, getter, setter, null));
            }
        }
        simple.sort(Comparator.comparing(IDataEntityProperty::getName));
        complex.sort(Comparator.comparing(IDataEntityProperty::getName));
        String alias = "";
        String route = "";
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            DataEntityTypeAttribute attr = c.getAnnotation(DataEntityTypeAttribute.class);
            if (attr != null) {
                alias = attr.tableName();
                route = attr.dbRouteKey();
                break;
            }
        }
        return new DataEntityType(type, alias, route, new DataEntityPropertyCollection(simple, complex));
    }

    private static Method findSetter(Class<?> type, String name, Class<?> valueType) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isAssignableFrom(valueType)) {
                return m;
            }
        }
        return null;
    }

    private static <A extends java.lang.annotation.Annotation> A findAnnotation(Method getter, Class<A> annotation) {
        for (Class<?> c = getter.getDeclaringClass(); c != null; c = c.getSuperclass()) {
            try {
                A found = c.getDeclaredMethod(getter.getName()).getAnnotation(annotation);
                if (found != null) {
                    return found;
                }
            } catch (NoSuchMethodException e) {
                // not declared at this level
            }
        }
        return null;
    }
}
