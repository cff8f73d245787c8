// Stand-in for the host platform: a simple (column-mapped or serialized) property.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    String getAlias();

    int getDbType();

    boolean isPrimaryKey();

    boolean isDbIgnore();
}
