// Stand-in for the host platform: the db package's SQL parameter, the same as the data-entity one.
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {
    public SqlParameter(String name, int dbType, Object value) {
        super(name, dbType, value);
    }
}
