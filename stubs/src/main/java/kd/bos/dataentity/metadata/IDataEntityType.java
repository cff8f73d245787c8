// Stand-in for the host platform: the ORM type of an annotated class.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    Class<?> getObjectType();

    /** The table name. */
    String getAlias();

    void setAlias(String alias);

    String getDBRouteKey();

    ISimpleProperty getPrimaryKey();

    DataEntityPropertyCollection getProperties();

    Object createInstance();

    Object clone() throws CloneNotSupportedException;
}
