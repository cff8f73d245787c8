// Stand-in for the host platform: base class of operation plug-ins, with hooks called during an operation run.
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    /** Operation description; "type" holds the operation key. */
    protected Map<String, Object> operateMeta;

    public void setOperateMeta(Map<String, Object> operateMeta) {
        this.operateMeta = operateMeta;
    }

    /** Hook: add the fields the operation needs loaded. */
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    /** Hook: add validators to run on the loaded rows. */
    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    /** Hook: called with the rows that passed validation, before the transaction. */
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    /** Hook: called inside the operation transaction. */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    /** Hook: called after the transaction committed. */
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
