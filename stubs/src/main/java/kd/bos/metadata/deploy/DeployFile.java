// Stand-in for the host platform: one deploy file, its name and content.
package kd.bos.metadata.deploy;

public class DeployFile {
    private final String fileName;
    private final String content;

    public DeployFile(String fileName, String content) {
        this.fileName = fileName;
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        return content;
    }
}
