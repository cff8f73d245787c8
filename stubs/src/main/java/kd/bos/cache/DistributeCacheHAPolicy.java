// Stand-in for the host platform: high-availability flags for a distributed cache region.
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    /** The flags mean nothing to an in-memory region. */
    public DistributeCacheHAPolicy(boolean supportHA, boolean readFromRemote) {
    }
}
