// Stand-in for the host platform: a property of an entity type, read and written by reflection.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    Class<?> getPropertyType();

    Object getValue(Object entity);

    /** Sets the value, converted to the property's type. */
    void setValue(Object entity, Object value);
}
