// Stand-in for the host platform: records and queries BOTP metadata change logs.
package kd.bos.service.metadata;

import java.util.List;

public interface MetadataLogService {

    void addBotpMetaLog(String metaId, String metaNumber, String data, int logType, long logId, String bizAppId,
            String remark);

    /** Returns the ids among {@code metaIds} that have at least one log row. */
    List<String> queryMetaIds(List<String> metaIds);
}
