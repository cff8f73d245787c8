// Stand-in for the host platform: collects the field keys an operation loads.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    /** The mutable list of field keys to load. */
    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
