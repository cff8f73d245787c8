// Stand-in for the host platform: a short start that plays the host. It starts the stand-in on the
// embedded database, makes two tenants and the tenant path between them, then calls this module's
// entry points as the host does and prints what comes back.
package kd.bos.example;

import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.OperationResult;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtConvertRuleReader;
import kd.bos.metadata.ctbotp.CtConvertRuleTemplate;
import kd.bos.metadata.ctbotp.CtConvertRuleWriter;
import kd.bos.metadata.ctbotp.CtMetadataDao;
import kd.bos.metadata.ctbotp.CtRuleTreeNode;
import kd.bos.metadata.ctbotp.CtWriteBackRuleMetadata;
import kd.bos.metadata.ctbotp.CtWriteBackRuleTemplate;
import kd.bos.metadata.ctbotp.CtWriteBackRuleWriter;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.service.botp.BOTPServiceFactory;
import kd.bos.service.botp.metadata.ICtBOTPMetadataReaderProxy;
import kd.bos.service.botp.metadata.IWriteBackRuleReaderProxy;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class CtRuleExample {

    public static void main(String[] args) {
        String run = String.valueOf(DB.genGlobalLongId());
        insert("INSERT INTO ctsy_tenant (FId, FTenantId, FAccountId, FAccountNumber) VALUES (?, ?, ?, ?)",
                "s" + run, "tenantA" + run, "accA", "A-001");
        insert("INSERT INTO ctsy_tenant (FId, FTenantId, FAccountId, FAccountNumber) VALUES (?, ?, ?, ?)",
                "t" + run, "tenantB" + run, "accB", "B-001");
        insert("INSERT INTO T_CTBOTP_TenantPath (FId, FNumber, FSourceTenantId, FTargetTenantId) VALUES (?, ?, ?, ?)",
                run, "path" + run, "s" + run, "t" + run);

        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().CreateBlankRule();
        rule.getRuleElement().setSourceEntityNumber("sal_order");
        rule.getRuleElement().setTargetEntityNumber("pur_order");
        rule.getRuleElement().setTenantPath("path" + run);
        rule.getRuleElement().setEnabled(true);
        System.out.println("save convert rule: " + CtConvertRuleWriter.save(rule));
        CtConvertRuleMetadata loaded = new CtConvertRuleReader().loadMeta(rule.getId(), false);
        System.out.println("read convert rule: " + loaded.getName() + ", enabled " + loaded.getRuleElement().isEnabled()
                + ", " + loaded.getRuleElement().getSourceTenant() + " -> " + loaded.getRuleElement().getTargetTenant()
                + ", version " + loaded.getRuleElement().getCurrentVerId());

        CtConvertRuleWriter.saveRuleVer(rule.getId());
        ICtBOTPMetadataReaderProxy proxy = (ICtBOTPMetadataReaderProxy) BOTPServiceFactory
                .getSingletonService(ICtBOTPMetadataReaderProxy.class);
        System.out.println("rule version: " + proxy.loadCtConvertRule(rule.getId()));
        System.out.println("rule ids by tenants: " + proxy.loadCtConvertRuleIds("tenantA" + run, "accA", "sal_order",
                "tenantB" + run, "accB", "pur_order"));

        CtRuleTreeNode root = CtRuleTreeNode.BuildRuleTree(java.util.List.of(loaded));
        System.out.println("rule tree: " + root.buildTreeNodes().getText() + " > "
                + root.getChildren().get(rule.getId()).buildTreeNode().getText());
        for (DeployFile file : CtMetadataDao.getCtConvertRuleDeployFile(rule.getId())) {
            System.out.println("deploy file: " + file.getFileName());
        }

        CtWriteBackRuleMetadata writeBack = new CtWriteBackRuleTemplate().CreateBlankRule();
        writeBack.getRuleElement().setSourceEntityNumber("pur_order");
        writeBack.getRuleElement().setTargetEntityNumber("sal_order");
        System.out.println("save write-back rule: " + CtWriteBackRuleWriter.save(writeBack));
        OperationResult result = OperationServiceHelper.executeOperate("enable", "botp_writebackrule",
                new Object[] { writeBack.getId() });
        System.out.println("enable write-back rule: success " + result.isSuccess() + ", " + result.getSuccessPkIds());
        IWriteBackRuleReaderProxy reader = (IWriteBackRuleReaderProxy) BOTPServiceFactory
                .getSingletonService(IWriteBackRuleReaderProxy.class);
        System.out.println("write-back rule XML: " + reader.buildXml(writeBack.getId(), false, false));
    }

    private static void insert(String sql, String... values) {
        SqlParameter[] params = new SqlParameter[values.length];
        for (int i = 0; i < values.length; i++) {
            params[i] = new SqlParameter(":p" + i, Types.VARCHAR, values[i]);
        }
        DB.execute(DBRoute.base, sql, params);
    }
}
