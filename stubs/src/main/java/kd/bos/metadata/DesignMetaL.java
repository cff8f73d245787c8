// Stand-in for the host platform: the base of a design-time locale row (one per rule and language).
package kd.bos.metadata;

import java.sql.Types;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DesignMetaL {
    private String pkId;
    private String id;
    private String localeId;
    private String name;
    private String number;

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FPKId", dbType = Types.VARCHAR)
    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    @SimplePropertyAttribute(alias = "FId", dbType = Types.VARCHAR)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(alias = "FLocaleId", dbType = Types.VARCHAR)
    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    @SimplePropertyAttribute(alias = "FName", dbType = Types.NVARCHAR)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute(alias = "FNumber", dbType = Types.VARCHAR)
    public String getNumber() {
        return number;
    }
}
