// Stand-in for the host platform: forward-only set of query result rows.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements AutoCloseable {

    private final Iterator<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = new ArrayList<>(rows).iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    /** Returns the next row; throws NoSuchElementException past the end. */
    public Row next() {
        return rows.next();
    }

    /** The rows are held in memory, so there is nothing to release. */
    @Override
    public void close() {
    }
}
