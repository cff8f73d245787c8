// Stand-in for the host platform: the properties of an entity type.
package kd.bos.dataentity.metadata;

import java.util.ArrayList;
import java.util.List;

public class DataEntityPropertyCollection {
    private final List<ISimpleProperty> simpleProperties;
    private final List<IDataEntityProperty> complexProperties;

    public DataEntityPropertyCollection(List<ISimpleProperty> simpleProperties,
            List<IDataEntityProperty> complexProperties) {
        this.simpleProperties = simpleProperties;
        this.complexProperties = complexProperties;
    }

    /** With onlyDbProperty, the column-mapped ones: an alias and not db-ignored. */
    public List<ISimpleProperty> getSimpleProperties(boolean onlyDbProperty) {
        if (!onlyDbProperty) {
            return simpleProperties;
        }
        List<ISimpleProperty> list = new ArrayList<>();
        for (ISimpleProperty p : simpleProperties) {
            if (!p.isDbIgnore() && !p.getAlias().isEmpty()) {
                list.add(p);
            }
        }
        return list;
    }

    public List<IDataEntityProperty> getComplexProperties() {
        return complexProperties;
    }
}
