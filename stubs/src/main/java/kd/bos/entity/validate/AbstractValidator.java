// Stand-in for the host platform: base class of operation validators, collecting messages per row.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperateMessage;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];

    private String operateKey;
    private final List<OperateMessage> messages = new ArrayList<>();

    /** Fields the validator needs loaded; returns a new mutable set for subclasses to fill. */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    /** Hook: called after the operate key and rows are set, before validate(). */
    public void initializeConfiguration() {
    }

    public abstract void validate();

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    /** Records a message against the row's pk value. */
    public void addMessage(ExtendedDataEntity entity, String title, String message, ErrorLevel level) {
        messages.add(new OperateMessage(entity.getDataEntity().getPkValue(), title, message, level));
    }

    public List<OperateMessage> getMessages() {
        return messages;
    }
}
