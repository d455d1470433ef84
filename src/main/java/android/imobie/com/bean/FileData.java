/*
 * Plain holder for one storage entry: path, name, size, parent name and a list of child FileData,
 * so entries can form a tree. Setters fill it, and only path, name and size have getters.
 */
package android.imobie.com.bean;

import java.util.List;

/** A file or folder found on storage. */
public class FileData {
    private boolean file;
    private String filePath;
    private String fileName;
    private long fileSize;
    private String parentName;
    /**
     * Child entries of the same type, allowing nested folders.
     */
    private List<FileData> fileList;

    public void setFile(boolean file) {
        this.file = file;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setFileList(List<FileData> fileList) {
        this.fileList = fileList;
    }
}
