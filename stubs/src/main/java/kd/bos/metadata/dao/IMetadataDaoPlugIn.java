// Stand-in for the host platform: the DAO plug-in of a domain model. Its default save writes the
// design row with the metadata's XML (an extension's as a diff against its parent) and one locale
// row per language the metadata's texts hold.
package kd.bos.metadata.dao;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.lang.LangItemBuilder;

public interface IMetadataDaoPlugIn {

    default void save(AbstractMetadata[] metadatas) {
        for (AbstractMetadata meta : metadatas) {
            MetadataSerializer serializer = new MetadataSerializer(meta.getModelType());
            AbstractMetadata base = null;
            if ("2".equals(meta.getDevType()) && StringUtils.isNotBlank(meta.getParentId())) {
                base = new MetadataReader().readMeta(meta.getParentId(), meta.getDesingerMetaType(), false, false);
            }
            IDataEntityType designType = meta.getDesingerMetaType();
            BusinessDataWriter.save(designType,
                    new Object[] { meta.convertToDesignMeta(serializer.buildDiffXml(meta, base, false)) });

            IDataEntityType localeType = meta.getDesingerMetaLType();
            DB.execute(new DBRoute(localeType.getDBRouteKey()), "DELETE FROM " + localeType.getAlias() + " WHERE FId = ?",
                    new SqlParameter[] { new SqlParameter(":FId", java.sql.Types.VARCHAR, meta.getId()) });
            LangItemBuilder builder = new LangItemBuilder(serializer.getBinder());
            builder.builderResouces(meta, null);
            Set<String> localeIds = new LinkedHashSet<>();
            localeIds.add(RequestContext.get().getLang().name());
            for (Map<String, ILocaleValue<?>> item : builder.getLocaleItemValues()) {
                for (ILocaleValue<?> value : item.values()) {
                    localeIds.addAll(value.keySet());
                }
            }
            for (String localeId : localeIds) {
                DesignMetaL designMetaL = meta.convertToDesignMetaL(localeId);
                designMetaL.setPkId(String.valueOf(DB.genGlobalLongId()));
                BusinessDataWriter.save(localeType, new Object[] { designMetaL });
            }
        }
    }

    /** Called after the reader has built a metadata from its design row. */
    default void afterReadMeta(AbstractMetadata meta) {
    }
}
