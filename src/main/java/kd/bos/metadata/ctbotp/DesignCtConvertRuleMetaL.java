/*
 * Multilingual companion of the conversion rule record, stored in T_CTBOTP_ConvertRule_L on the
 * sys route. It holds the source and target entity names and the source and target business app
 * names as NVARCHAR columns. The inherited number is kept out of this table.
 */
package kd.bos.metadata.ctbotp;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMetaL;

/**
 * 转换规则设计时元数据多语言
 */

@DataEntityTypeAttribute(tableName = "T_CTBOTP_ConvertRule_L", dbRouteKey = "sys")
public class DesignCtConvertRuleMetaL extends DesignMetaL {

    private String sourceentityname;

    private String sbizappname;

    private String targetentityname;

    private String tbizappname;


    /**
     * isDbIgnore keeps the inherited number out of the multilingual table.
     */
    @Override
    @SimplePropertyAttribute(isDbIgnore = true)
    public String getNumber() {
        return super.getNumber();
    }


    /**
     * NVARCHAR holds localized text. The aliases here differ in case from the main table's
     * lowercase name aliases.
     */
    @SimplePropertyAttribute(alias = "FSourceEntityName", dbType = Types.NVARCHAR)
    public String getSourceentityname() {
        return sourceentityname;
    }

    public void setSourceentityname(String sourceentityname) {
        this.sourceentityname = sourceentityname;
    }

    @SimplePropertyAttribute(alias = "FSbizAppName", dbType = Types.NVARCHAR)
    public String getSbizappname() {
        return sbizappname;
    }

    public void setSbizappname(String sbizappname) {
        this.sbizappname = sbizappname;
    }

    @SimplePropertyAttribute(alias = "FTargetEntityName", dbType = Types.NVARCHAR)
    public String getTargetentityname() {
        return targetentityname;
    }

    public void setTargetentityname(String targetentityname) {
        this.targetentityname = targetentityname;
    }

    @SimplePropertyAttribute(alias = "FTbizAppName", dbType = Types.NVARCHAR)
    public String getTbizappname() {
        return tbizappname;
    }

    public void setTbizappname(String tbizappname) {
        this.tbizappname = tbizappname;
    }
}
