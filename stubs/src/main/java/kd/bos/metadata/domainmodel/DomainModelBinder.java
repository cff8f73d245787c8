// Stand-in for the host platform: the serializer binding of a domain model, rooted at its metadata class.
package kd.bos.metadata.domainmodel;

import kd.bos.dataentity.serialization.DcBinder;

public class DomainModelBinder extends DcBinder {
    public DomainModelBinder(DomainModelType modelType) {
        super(modelType.getMetadataType());
    }
}
