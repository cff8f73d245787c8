/*
 * Runs the enable, disable and delete operations on write-back rules. It asks for devtype and
 * masterid to be loaded and adds a checker for enable and delete. Before the transaction it
 * collects the selected rule ids, adding the master id of any row whose devtype is "2". For these
 * three operations it loads their metadata into an instance map, then clears the rule cache for
 * every collected id. Inside the transaction it inserts, updates or deletes each selected rule's
 * row in t_botp_WriteBackRule_S. Afterwards it reads the map filled earlier to write one metadata
 * log per rule, so the before step must run first on the same instance.
 */
package kd.bos.metadata.ctbotp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;

public class CtWriteBackRuleOpPlug extends AbstractOperationServicePlugIn {

    private final static String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
    private static final String KEY_DEVTYPE = "devtype";
    private static final String KEY_MASTERID = "masterid";
    private static final String ENABLE_STR = "enable";
    private static final String DISABLE_STR = "disable";
    private static final String DELETE_STR = "delete";
    private static final String BOS_BOTP_METADATA = "bos-botp-metadata";
    /**
     * Rule id to metadata, captured before the transaction so the after step can log each rule as
     * it stood before the operation; only filled for enable, disable and delete.
     */
    private Map<String, CtWriteBackRuleMetadata> opWriteBackRuleMetadataMap;

    /**
     * Without these two fields loaded, the devtype and masterid reads in
     * beforeExecuteOperationTransaction would have nothing to work with.
     */
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add(KEY_DEVTYPE);
        e.getFieldKeys().add(KEY_MASTERID);
    }

    /**
     * The type match ignores case; disable, and any other type, gets no validator here.
     */
    public void onAddValidators(AddValidatorsEventArgs e) {
        String opType = (String) this.operateMeta.get("type");
        if (StringUtils.equalsIgnoreCase(ENABLE_STR, opType)) {
            e.addValidator(new CtRuleEnableChecker());
        } else if (StringUtils.equalsIgnoreCase(DELETE_STR, opType)) {
            e.addValidator(new CtRuleDeleteChecker());
        }
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // A set, because two extension rows sharing one master would otherwise add that master id
        // twice.
        Set<String> ruleIds = new HashSet<>(e.getDataEntities().length);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            String ruleId = (String) dataEntity.getPkValue();
            String devType = dataEntity.getString(KEY_DEVTYPE);
            DynamicObject masterObj = dataEntity.getDynamicObject(KEY_MASTERID);
            ruleIds.add(ruleId);
            // Example: a row with devtype "2" and masterid M contributes its own id and M; a row
            // with devtype "1", or with no master, contributes only its own id.
            if (StringUtils.isNotBlank(devType) && devType.equals("2") && (masterObj != null)) {
                ruleIds.add((String) masterObj.getPkValue());
            }
        }

        String opType = (String) this.operateMeta.get("type");
        if (StringUtils.equalsIgnoreCase(DELETE_STR, opType)
                || StringUtils.equalsIgnoreCase(ENABLE_STR, opType)
                || StringUtils.equalsIgnoreCase(DISABLE_STR, opType)) {
            CtWriteBackRuleReader writeBackRuleReader = new CtWriteBackRuleReader();
            List<CtWriteBackRuleMetadata> deleteWriteBackRuleMetadataList = writeBackRuleReader.loadMetas(new ArrayList<>(ruleIds), false, true);
            // Collectors.toMap throws on duplicate keys, so the ids must stay distinct. Master
            // rules loaded above end up in the map too; ids whose metadata could not be loaded
            // are left out.
            this.opWriteBackRuleMetadataMap = deleteWriteBackRuleMetadataList.stream().filter((item) -> item != null).collect(Collectors.toMap(CtWriteBackRuleMetadata::getId, (item) -> item));
        }
        // Runs for every operation type, not only the three above, and covers the added master ids
        // as well.
        CtWriteBackRuleWriter.clearCache(ruleIds.toArray(new String[ruleIds.size()]));
    }

    /**
     * Only the selected rows' own ids are written here; master ids gathered before the transaction
     * are not touched.
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        List<String> ruleIds = new ArrayList<>(10);
        for (DynamicObject obj : e.getDataEntities()) {
            ruleIds.add((String) obj.getPkValue());
        }

        String opType = (String) this.operateMeta.get("type");
        // Enable stores status "1", disable stores "2", delete removes the row; other types change
        // nothing.
        if (StringUtils.equalsIgnoreCase(ENABLE_STR, opType)) {
            updateCustStatus(ruleIds, "1");
        } else if (StringUtils.equalsIgnoreCase(DISABLE_STR, opType)) {
            updateCustStatus(ruleIds, "2");
        } else if (StringUtils.equalsIgnoreCase(DELETE_STR, opType)) {
            deleteCustStatus(ruleIds);
        }
    }

    /**
     * Builds one remark from a base resource text plus an operation suffix; delete logs as
     * BotpDelete, enable and disable as BotpSave, and any other type leaves metaLogType at 0 so
     * nothing is logged.
     */
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String opType = (String) this.operateMeta.get("type");
        int metaLogType = 0;
        StringBuilder remarkBuilder = new StringBuilder(ResManager.loadKDString("\u53cd\u5199\u89c4\u5219", "WriteBackRuleOpPlug_2", BOS_BOTP_METADATA));
        if (StringUtils.equalsIgnoreCase(DELETE_STR, opType)) {
            metaLogType = MetaLogType.BotpDelete.getValue();
            remarkBuilder.append(ResManager.loadKDString("_\u5220\u9664", "WriteBackRuleOpPlug_3", BOS_BOTP_METADATA));
        } else if (StringUtils.equalsIgnoreCase(DISABLE_STR, opType)) {
            metaLogType = MetaLogType.BotpSave.getValue();
            remarkBuilder.append(ResManager.loadKDString("_\u7981\u7528", "WriteBackRuleOpPlug_4", BOS_BOTP_METADATA));
        } else if (StringUtils.equalsIgnoreCase(ENABLE_STR, opType)) {
            metaLogType = MetaLogType.BotpSave.getValue();
            remarkBuilder.append(ResManager.loadKDString("_\u542f\u7528", "WriteBackRuleOpPlug_5", BOS_BOTP_METADATA));
        }

        if (metaLogType != 0) {
            for (DynamicObject obj : e.getDataEntities()) {
                // Rows whose metadata could not be loaded before the transaction have no entry and
                // are skipped without a log.
                CtWriteBackRuleMetadata writeBackRuleMetadata = this.opWriteBackRuleMetadataMap.get((String) obj.getPkValue());
                if (writeBackRuleMetadata != null) {
                    this.writeOpLog(writeBackRuleMetadata, metaLogType, remarkBuilder.toString());
                }
            }
        }
    }

    /**
     * Upsert in three steps: one select finds which ids already have a row, a batch insert adds
     * the rest and a batch update rewrites the found ones. Example: ids A, B, C with only B
     * present gives inserts for A and C and an update for B. The early return keeps an empty list
     * from producing "in ()".
     */
    private void updateCustStatus(final List<String> ruleIds, final String status) {
        if (ruleIds.isEmpty()) {
            return;
        }

        String sqlExists = "select FID from t_botp_WriteBackRule_S where FId in (%s) ";
        //find the ids exist in t_botp_WriteBackRule_S
        List<String> list = new ArrayList<>(10);
        SqlParameter[] params = new SqlParameter[ruleIds.size()];
        for (int i = 0; i < ruleIds.size(); i++) {
            list.add("?");
            // There is one "?" per id, so 3 ids give "in (?,?,?)". The names ":FId0", ":FId1"
            // and so on only label the parameters; binding is by position.
            params[i] = new SqlParameter(":FId" + i, Types.VARCHAR, ruleIds.get(i));
        }

        sqlExists = String.format(sqlExists, StringUtils.join(list.toArray(), ","));
        ResultSetHandler<Set<String>> action = new ResultSetHandler<Set<String>>() {
            public Set<String> handle(ResultSet rs) throws Exception {
                Set<String> idSet = new HashSet<>(16);
                while (rs.next()) {
                    idSet.add(rs.getString(1));
                }
                return idSet;
            }
        };
        // The handler collects the FID column of each returned row, so the set holds exactly the
        // ids already stored.
        Set<String> existsRuleIds = DB.query(DBRoute.meta, sqlExists, params, action);

        //insert rules that are not yet in t_botp_WriteBackRule_S
        List<String> insertRuleIds = new ArrayList<>();
        for (String ruleId : ruleIds) {
            if (!existsRuleIds.contains(ruleId)) {
                insertRuleIds.add(ruleId);
            }
        }

        if (!insertRuleIds.isEmpty()) {
            String strInsertSQL = "INSERT INTO t_botp_WriteBackRule_S (FID, FCustStatus) VALUES (?, ?) ";
            List<Object[]> insertParams = new ArrayList<>(10);
            for (String ruleId : insertRuleIds) {
                SqlParameter[] sqlParams = new SqlParameter[2];
                // Parameter order follows the column list, FID then FCustStatus.
                sqlParams[0] = new SqlParameter(":FId", Types.VARCHAR, ruleId);
                sqlParams[1] = new SqlParameter(":FCustStatus", Types.CHAR, status);
                insertParams.add(sqlParams);
            }
            DB.executeBatch(DBRoute.meta, strInsertSQL, insertParams);
        }

        //Update existing rules
        if (!existsRuleIds.isEmpty()) {
            String strUpdateSQL = "Update t_botp_WriteBackRule_S SET FCustStatus = ? WHERE FID = ? ";
            List<Object[]> updateParams = new ArrayList<>(10);
            // Iterates the ids returned by the select rather than the input list, so only rows
            // known to exist are updated.
            for (String ruleId : existsRuleIds) {
                SqlParameter[] sqlParams = new SqlParameter[2];
                // Order is reversed from the insert because the SET value precedes the WHERE id in
                // this statement.
                sqlParams[0] = new SqlParameter(":FCustStatus", Types.CHAR, status);
                sqlParams[1] = new SqlParameter(":FId", Types.VARCHAR, ruleId);
                updateParams.add(sqlParams);
            }
            DB.executeBatch(DBRoute.meta, strUpdateSQL, updateParams);
        }

    }

    /**
     * Removes all given ids in one statement, with one "?" per id built the same way as in
     * updateCustStatus; an empty list returns before any SQL is built.
     */
    private void deleteCustStatus(List<String> ruleIds) {
        if (ruleIds.isEmpty()) {
            return;
        }

        String sql = "DELETE FROM T_BOTP_WriteBackRule_S WHERE FID IN (%s)";
        List<String> list = new ArrayList<>(10);
        SqlParameter[] params = new SqlParameter[ruleIds.size()];
        for (int i = 0; i < ruleIds.size(); i++) {
            list.add("?");
            params[i] = new SqlParameter(":FId" + i, Types.VARCHAR, ruleIds.get(i));
        }

        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        DB.execute(DBRoute.meta, sql, params);
    }

    /**
     * Each call takes a fresh global id for the log entry. The number joins source and target
     * entity numbers, e.g. "A" and "B" give "A-B". The diff XML is built against null with full
     * values, not locale values only.
     */
    private void writeOpLog(CtWriteBackRuleMetadata rule, int metaLogType, String remark) {
        CtWriteBackRuleTemplate template = new CtWriteBackRuleTemplate();
        long logId = DB.genGlobalLongId();

        String metaId = rule.getId();
        String metaNumber = rule.getRuleElement().getSourceEntityNumber() + "-" + rule.getRuleElement().getTargetEntityNumber();
        MetadataLogService logService = (MetadataLogService) ServiceFactory.getService(MetadataLogService.class);
        logService.addBotpMetaLog(metaId, metaNumber, template.buildDiffXml(rule, null, false), metaLogType, logId, rule.getBizappId(), remark);
    }
}
