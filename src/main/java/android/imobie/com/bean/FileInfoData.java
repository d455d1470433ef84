package android.imobie.com.bean;

/** The head of a file export: code 0008 with the file's length, or 0010 when there is none. */
public class FileInfoData {
    private String code;
    private Long fileLen;

    public void setCode(String code) {
        this.code = code;
    }

    public void setFileLen(Long fileLen) {
        this.fileLen = fileLen;
    }
}
