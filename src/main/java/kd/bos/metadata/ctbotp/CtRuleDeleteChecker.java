/*
 * Validator that blocks deletion of a rule when other rules name it as their parent, or when it
 * belongs to a different developer. It acts only when the operation key is "delete", and its
 * errors are fatal.
 */
package kd.bos.metadata.ctbotp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.metadata.ctbotp.common.CtRuleIsvHelper;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

class CtRuleDeleteChecker extends AbstractValidator {
    /**
     * Set only in initializeConfiguration; while false, validate does nothing.
     */
    boolean check = false;

    /**
     * Adds "isv" to the loaded fields so validateISV can read it from each entity.
     */
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("isv");
        return fields;
    }

    public void initializeConfiguration() {
        super.initializeConfiguration();
        if (StringUtils.equalsIgnoreCase("delete", getOperateKey())) {
            this.check = true;
        }
    }

    public void validate() {
        if (!this.check)
            return;
        validateExistChildren();
        validateISV();
    }

    private void validateExistChildren() {
        List<String> ruleIds = new ArrayList<>(10);
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            String ruleId = (String) dataEntity.getDataEntity().getPkValue();
            ruleIds.add(ruleId);
        }
        Set<String> parentIds = new HashSet<>();
        ORM orm = ORM.create();
        // One query over all selected ids. A rule is blocked if any row of botp_writebackrule
        // lists it as parentid.
        QFilter qFilter = new QFilter("parentid", "in", ruleIds.toArray(new String[0]));
        try (DataSet ds = orm.queryDataSet(getClass().getName(), "botp_writebackrule", "id, parentid", new QFilter[]{qFilter})) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String parentId = row.getString("parentid");
                parentIds.add(parentId);
            }
        }
        String errMsg_existChildren = ResManager.loadKDString("存在扩展或继承的子规则，不允许删除。", "WriteBackRuleOpPlug_0", "bos-botp-metadata");
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            String ruleId = (String) dataEntity.getDataEntity().getPkValue();
            if (parentIds.contains(ruleId))
                addMessage(dataEntity, "", errMsg_existChildren, ErrorLevel.FatalError);
        }
    }

    /**
     * When the current user's developer is the platform owner, a blank owner counts as the current
     * developer. The comparison ignores case, so an owner of "X" passes for current "x" and "y"
     * fails.
     */
    private void validateISV() {
        String errMsg_isv = ResManager.loadKDString("此功能非本开发商开发，不允许删除。", "WriteBackRuleOpPlug_1", "bos-botp-metadata");
        String currentIsv = CtRuleIsvHelper.getUserIsv();
        boolean isKingdee = CtRuleIsvHelper.isKindeeIsv();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            String isv = dataEntity.getDataEntity().getString("isv");
            if (isKingdee && StringUtils.isBlank(isv))
                isv = currentIsv;
            if (!StringUtils.equalsIgnoreCase(isv, currentIsv))
                addMessage(dataEntity, "", errMsg_isv, ErrorLevel.FatalError);
        }
    }
}
