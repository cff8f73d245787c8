// Stand-in for the host platform: reads metadata from its design row (in an app group, from the
// group's copy of the table), an extension over its parent, then lets the DAO plug-in finish it.
package kd.bos.metadata.dao;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.domainmodel.DomainModelType;

public class MetadataReader {
    private String appGroup;

    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
    }

    /** Means something only for the host's collection properties; the metadata here holds none. */
    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
    }

    /** The metadata with this id, or null when it has no design row. */
    public AbstractMetadata readMeta(String id, IDataEntityType designerMetaType, boolean runtime, boolean isBaseMeta) {
        IDataEntityType type = designerMetaType;
        if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
            try {
                type = (IDataEntityType) designerMetaType.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
            type.setAlias(designerMetaType.getAlias() + "_" + appGroup);
        }
        DesignMeta designMeta = (DesignMeta) BusinessDataReader.read(id, type, false);
        if (designMeta == null) {
            return null;
        }
        DomainModelType model = DomainModelType.getByDesignMeta(designerMetaType.getObjectType());
        AbstractMetadata base = null;
        if ("2".equals(designMeta.getDevType()) && StringUtils.isNotBlank(designMeta.getParentId())) {
            base = readMeta(designMeta.getParentId(), designerMetaType, runtime, isBaseMeta);
        }
        MetadataSerializer serializer = new MetadataSerializer(model.getName());
        AbstractMetadata meta = (AbstractMetadata) serializer.deserializeFromXml(designMeta.getDataXml(), base);
        meta.convertFromDesignMeta(designMeta);
        model.createDaoPlugin().afterReadMeta(meta);
        return meta;
    }
}
