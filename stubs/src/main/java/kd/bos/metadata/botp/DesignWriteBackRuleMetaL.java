// Stand-in for the host platform: the locale row of a write-back rule (T_BOTP_WriteBackRule_L).
package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_BOTP_WriteBackRule_L", dbRouteKey = "sys.meta")
public class DesignWriteBackRuleMetaL extends DesignMetaL {
}
