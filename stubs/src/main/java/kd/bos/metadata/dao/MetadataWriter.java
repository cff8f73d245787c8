// Stand-in for the host platform: saves metadata through its domain model's DAO plug-in, in one
// transaction.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.domainmodel.DomainModelType;

public class MetadataWriter {
    private final DomainModelType modelType;

    public MetadataWriter(String modelType) {
        this.modelType = DomainModelType.getDomainModelType(modelType, false);
    }

    public Map<String, Object> save(AbstractMetadata[] metadatas) {
        try (TXHandle tx = TX.required()) {
            try {
                modelType.createDaoPlugin().save(metadatas);
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        return result;
    }
}
