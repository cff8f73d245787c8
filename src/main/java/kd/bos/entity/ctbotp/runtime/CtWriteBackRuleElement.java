/*
 * A serializable bean for one cross-tenant write-back rule at runtime. It holds the rule's id,
 * localized name, source and target entity numbers, two status strings, and an original and an
 * extension version. The id plus the two versions form the triple that CtWriteBackRuleCache uses
 * as its key for version ids. The check method validates only the two entity numbers. It writes
 * any problems into a CheckResult and never throws.
 */
package kd.bos.entity.ctbotp.runtime;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CheckMessage;
import kd.bos.entity.botp.CheckPoint;
import kd.bos.entity.botp.CheckResult;

/**
 * 跨租户单据反写规则: the runtime element of a write-back rule.
 */
public class CtWriteBackRuleElement implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private LocaleString name = new LocaleString();
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String sysStatus;
    private String custStatus;
    /**
     * Both versions default to zero until they are set.
     */
    private long oriVersion;
    private long extVersion;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    @SimplePropertyAttribute
    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    @SimplePropertyAttribute
    public String getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(String sysStatus) {
        this.sysStatus = sysStatus;
    }

    @SimplePropertyAttribute
    public String getCustStatus() {
        return custStatus;
    }

    public void setCustStatus(String custStatus) {
        this.custStatus = custStatus;
    }

    @SimplePropertyAttribute
    public long getOriVersion() {
        return oriVersion;
    }

    public void setOriVersion(long oriVersion) {
        this.oriVersion = oriVersion;
    }

    @SimplePropertyAttribute
    public long getExtVersion() {
        return extVersion;
    }

    public void setExtVersion(long extVersion) {
        this.extVersion = extVersion;
    }

    /**
     * Adds a message for a blank source or a blank target entity number, each at its own check point
     * under the parent.
     */
    public void check(CheckPoint parent, CheckResult result) {
        // The two checks run independently. An element missing both entity numbers therefore gets
        // two messages. The method returns nothing, so callers must inspect result to see whether
        // anything failed.
        if (StringUtils.isBlank(sourceEntityNumber)) {
            // Each message's check point is a child of parent, named after the field it concerns.
            // This lets a reader of the result tell which of the two numbers is blank.
            result.getMessages().add(new CheckMessage(new CheckPoint(parent, "sourceEntityNumber"),
                    ResManager.loadKDString("源单不能为空", "CtWriteBackRuleElement_0", "bos-botp-metadata")));
        }
        if (StringUtils.isBlank(targetEntityNumber)) {
            result.getMessages().add(new CheckMessage(new CheckPoint(parent, "targetEntityNumber"),
                    ResManager.loadKDString("目标单不能为空", "CtWriteBackRuleElement_1", "bos-botp-metadata")));
        }
    }
}
