// Stand-in for the host platform: kinds of metadata log entries.
package kd.bos.metadata.dao;

public enum MetaLogType {
    BotpInit(1),
    BotpImport(2),
    BotpSave(3),
    BotpDelete(4);

    private final int value;

    MetaLogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
