// Stand-in for the host platform: outcome of an operation run (operated pks and validation messages).
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateMessage> messages = new ArrayList<>();

    /** True when no row was rejected by validation. */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateMessage> getMessages() {
        return messages;
    }
}
