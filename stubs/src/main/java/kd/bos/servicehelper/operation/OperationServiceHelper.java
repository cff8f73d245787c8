// Stand-in for the host platform: runs an operation on entity rows through the entity's registered plug-ins and validators.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityDefinition;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperateMessage;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    /**
     * Loads the rows with the given pks, validates them, and runs the plug-in hooks (the middle
     * one inside a transaction) on the rows no validator rejected with Error or FatalError; a
     * "delete" then removes those rows in the same transaction.
     */
    public static OperationResult executeOperate(String operationKey, String entityName, Object[] pks) {
        List<AbstractOperationServicePlugIn> plugIns = createPlugIns(entityName);
        Map<String, Object> operateMeta = new HashMap<>();
        operateMeta.put("type", operationKey);

        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.setOperateMeta(operateMeta);
            plugIn.onPreparePropertys(prepareArgs);
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.onAddValidators(validatorArgs);
        }
        Set<String> fields = new LinkedHashSet<>();
        fields.add(EntityDefinition.PK_FIELD);
        fields.addAll(prepareArgs.getFieldKeys());
        // Validators here come only from the plug-ins; the platform also adds the standard
        // validators configured on the operation, such as required-field checks.
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            fields.addAll(validator.preparePropertys());
        }

        QFilter[] filters = new QFilter[]{new QFilter(EntityDefinition.PK_FIELD, "in", pks)};
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, String.join(",", fields), filters);

        OperationResult result = new OperationResult();
        ExtendedDataEntity[] extended = new ExtendedDataEntity[rows.length];
        for (int i = 0; i < rows.length; i++) {
            extended[i] = new ExtendedDataEntity(rows[i]);
        }
        Set<Object> rejectedPks = new HashSet<>();
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.setOperateKey(operationKey);
            validator.setDataEntities(extended);
            validator.initializeConfiguration();
            validator.validate();
            for (OperateMessage message : validator.getMessages()) {
                result.getMessages().add(message);
                if (message.getLevel() == ErrorLevel.Error || message.getLevel() == ErrorLevel.FatalError) {
                    rejectedPks.add(message.getPkValue());
                }
            }
        }

        List<DynamicObject> remainingList = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (rejectedPks.contains(row.getPkValue())) {
                result.setSuccess(false);
            } else {
                remainingList.add(row);
            }
        }
        if (remainingList.isEmpty()) {
            return result;
        }

        DynamicObject[] remaining = remainingList.toArray(new DynamicObject[0]);
        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(remaining);
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.beforeExecuteOperationTransaction(beforeArgs);
        }
        BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(remaining);
        try (TXHandle h = TX.required()) {
            try {
                for (AbstractOperationServicePlugIn plugIn : plugIns) {
                    plugIn.beginOperationTransaction(beginArgs);
                }
                // Only a delete changes stored data in this stub; any other operation key, save
                // included, runs the plug-in hooks but writes nothing, unlike the platform, whose
                // save and similar operations persist the rows.
                if ("delete".equals(operationKey)) {
                    deleteRows(entityName, remaining);
                }
            } catch (RuntimeException ex) {
                h.markRollback();
                throw ex;
            }
        }
        AfterOperationArgs afterArgs = new AfterOperationArgs(remaining);
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.afterExecuteOperationTransaction(afterArgs);
        }
        for (DynamicObject row : remaining) {
            result.getSuccessPkIds().add(row.getPkValue());
        }
        return result;
    }

    /** The host's own part of a delete: removes the rows from the entity's table by pk. */
    private static void deleteRows(String entityName, DynamicObject[] rows) {
        EntityDefinition def = EntityDefinition.get(entityName);
        String sql = "DELETE FROM " + def.getTable() + " WHERE " + def.getPkColumn() + " = ?";
        for (DynamicObject row : rows) {
            DB.execute(DBRoute.meta, sql, new SqlParameter[]{new SqlParameter(":" + def.getPkColumn(), Types.VARCHAR,
                    row.getPkValue())});
        }
    }

    /** Instantiates the plug-in classes listed in kd/bos/entity/<entityName>.opplugins, if any. */
    private static List<AbstractOperationServicePlugIn> createPlugIns(String entityName) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        // Plug-ins come only from a classpath resource naming one class per line, whereas the
        // platform takes an entity's operation plug-ins from its operation metadata.
        try (InputStream in = OperationServiceHelper.class.getClassLoader()
                .getResourceAsStream("kd/bos/entity/" + entityName + ".opplugins")) {
            if (in == null) {
                return plugIns;
            }
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (!line.isBlank() && !line.trim().startsWith("#")) {
                    plugIns.add((AbstractOperationServicePlugIn) Class.forName(line.trim()).getDeclaredConstructor()
                            .newInstance());
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load operation plug-ins of " + entityName, e);
        }
        return plugIns;
    }
}
