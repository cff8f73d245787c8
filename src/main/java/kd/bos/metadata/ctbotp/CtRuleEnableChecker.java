/*
 * Validator for the "enable" operation. For each selected rule it loads the write-back rule
 * metadata with that id, runs its element check, and turns each failed check message into an
 * Error-level message tagged with the checkpoint's full path.
 */
package kd.bos.metadata.ctbotp;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.CheckMessage;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

class CtRuleEnableChecker extends AbstractValidator {
    boolean check = false;

    public void initializeConfiguration() {
        super.initializeConfiguration();
        if (StringUtils.equalsIgnoreCase("enable", getOperateKey()))
            this.check = true;
    }

    public void validate() {
        if (!this.check)
            return;
        // One reader is shared by all entities; each rule is loaded separately by its primary key.
        CtWriteBackRuleReader reader = new CtWriteBackRuleReader();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            String ruleId = (String) dataEntity.getDataEntity().getPkValue();
            CtWriteBackRuleMetadata ruleMeta = reader.loadMeta(ruleId, true);
            CheckResult checkResult = new CheckResult();
            // The check gets null as its first argument and collects findings into checkResult.
            // Messages are added only when the result does not pass.
            ruleMeta.getRuleElement().check(null, checkResult);
            if (!checkResult.isPass())
                for (CheckMessage msg : checkResult.getMessages())
                    addMessage(dataEntity, msg.getCheckPoint().getFullPoint(), msg.getMessage(), ErrorLevel.Error);
        }
    }
}
