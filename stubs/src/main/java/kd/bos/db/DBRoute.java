// Stand-in for the host platform: a database route; every route leads to the one embedded database.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute base = new DBRoute("sys");
    public static final DBRoute meta = new DBRoute("sys.meta");

    /** Every route key leads to the one database. */
    public DBRoute(String routeKey) {
    }
}
