// Stand-in for the host platform: high-availability flags for a distributed cache region.
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    private final boolean supportHA;
    private final boolean readFromRemote;

    public DistributeCacheHAPolicy(boolean supportHA, boolean readFromRemote) {
        this.supportHA = supportHA;
        this.readFromRemote = readFromRemote;
    }

    public boolean isSupportHA() {
        return supportHA;
    }

    public boolean isReadFromRemote() {
        return readFromRemote;
    }
}
