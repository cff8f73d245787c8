/*
 * Holds one cross-tenant convert path as six immutable strings: the tenant, account id and entity
 * number on the source side, and the same three on the target side. The constructor sets them
 * once, and after that they can only be read through the getters.
 */
package kd.bos.entity.ctbotp;

/**
 * 跨租户转换路线: the source and target tenant, account and entity of a convert path.
 */
public class CtConvertPath {
    private final String sourceTenant;
    private final String sourceAccountId;
    private final String sourceEntityNumber;
    private final String targetTenant;
    private final String targetAccountId;
    private final String targetEntityNumber;

    /**
     * Stores each argument exactly as given. Nothing here checks for null or blank values, so
     * callers must supply complete paths.
     */
    public CtConvertPath(String sourceTenant, String sourceAccountId, String sourceEntityNumber, String targetTenant,
            String targetAccountId, String targetEntityNumber) {
        this.sourceTenant = sourceTenant;
        this.sourceAccountId = sourceAccountId;
        this.sourceEntityNumber = sourceEntityNumber;
        this.targetTenant = targetTenant;
        this.targetAccountId = targetAccountId;
        this.targetEntityNumber = targetEntityNumber;
    }

    public String getSourceTenant() {
        return sourceTenant;
    }

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public String getTargetTenant() {
        return targetTenant;
    }

    public String getTargetAccountId() {
        return targetAccountId;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }
}
