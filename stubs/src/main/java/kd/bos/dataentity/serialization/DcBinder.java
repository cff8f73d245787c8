// Stand-in for the host platform: binds a serializer to the root type of what it reads and writes.
package kd.bos.dataentity.serialization;

public class DcBinder {
    private final Class<?> rootType;

    public DcBinder(Class<?> rootType) {
        this.rootType = rootType;
    }

    public Class<?> getRootType() {
        return rootType;
    }
}
