// Stand-in for the host platform: the messages collected while checking a rule.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {

    private final List<CheckMessage> messages = new ArrayList<>();

    /** The mutable list of failed checks. */
    public List<CheckMessage> getMessages() {
        return messages;
    }

    /** True when no check failed. */
    public boolean isPass() {
        return messages.isEmpty();
    }
}
