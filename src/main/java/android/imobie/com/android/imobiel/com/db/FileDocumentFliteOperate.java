/*
 * Scans a directory tree on external storage, sorts each visible file into a category by MIME
 * type, and sends each accepted file to a Netty channel as a JSON entry, then closes the stream
 * with an END message. scanSdcardFolderFile is the entry point. It lists the root with a shell ls
 * through GetFiles, hands each subdirectory to scanSdcardDoucmentFile for a breadth-first walk,
 * and passes each file to IsSupportFile. IsSupportFile gets an extension from the path, or from
 * the first three bytes through getFileHeader and the shared mFileTypes table, and maps its MIME
 * type to a category code. Accepted files go to WriteDocumentToSocket, which also records them in
 * cacheFiles.
 */
package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.imobie.com.bean.FileData;
import android.imobie.com.communicate.ToolCommunicat;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.Cmd;
import android.imobie.com.util.LogMessagerUtil;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.channel.Channel;

/**
 * Per-scan state lives in instance fields that only scanSdcardFolderFile clears, so direct calls
 * to scanSdcardDoucmentFile keep adding to the lists left by earlier scans.
 */
public class FileDocumentFliteOperate implements IOperaDb<FileData> {
    private static final String TAG = FileDocumentFliteOperate.class.getName();
    /**
     * Static and shared by all instances. Each constructor puts the same pairs again, so building
     * more instances leaves the content unchanged. Keys are upper-case hex strings compared
     * against getFileHeader output.
     */
    public static final Map<String, String> mFileTypes = new ConcurrentHashMap<String, String>();
    private Cmd cmd = new Cmd();
    /**
     * Category lists that IsSupportFile checks with List.contains against the lower-cased MIME
     * type. Each instance fills its own copies in CreateSupportMIMEType.
     */
    private List<String> SupportZIPMIMEType = new ArrayList<String>();
    private List<String> SupportVideoMIME = new ArrayList<String>();
    private List<String> SupportAudioMIME = new ArrayList<String>();
    private List<String> SupportBookMIME = new ArrayList<String>();
    private List<String> SupportImageMIME = new ArrayList<String>();
    private List<String> SupportDocumentMIME = new ArrayList<String>();
    /**
     * Null when the no-arg constructor is used. WriteDocumentToSocket then only caches entries,
     * while scanSdcardFolderFile still passes this null channel to ChannelWriterHelper for END.
     */
    private Channel socketChannel = null;
    private Gson gson = null;
    /**
     * Every entry handed to WriteDocumentToSocket during a scan, whether or not it was sent.
     */
    private List<FileData> cacheFiles = new ArrayList<FileData>();
    /**
     * Extensions with no MimeTypeMap mapping, and MIME types outside every category list, in the
     * order they are met, duplicates included.
     */
    private List<String> noSupportMIME = new ArrayList<String>();

    /**
     * With no channel, scans still classify and cache files but send nothing per file.
     */
    public FileDocumentFliteOperate(){
        CreateSupportMIMEType();
    }

    /**
     * Gson is created eagerly here; without it, WriteDocumentToSocket creates one on first use.
     */
    public FileDocumentFliteOperate(Channel channel){
        socketChannel = channel;
        gson = new Gson();
        CreateSupportMIMEType();
    }

    /**
     * Fills the shared header table and this instance's category lists. It runs from both
     * constructors, so the lists are ready before any scan.
     */
    private void CreateSupportMIMEType(){
        mFileTypes.put("FFD8FF", "jpg");
        mFileTypes.put("89504E47", "png");
        mFileTypes.put("89504E", "png");
        mFileTypes.put("47494638", "gif");
        mFileTypes.put("49492A00", "tif");
        mFileTypes.put("424D", "bmp");
        mFileTypes.put("424D3E", "bmp");
        mFileTypes.put("41433130", "dwg"); // CAD
        mFileTypes.put("38425053", "psd");
        mFileTypes.put("384250", "psd");
        mFileTypes.put("7B5C727466", "rtf"); // 日记本
        mFileTypes.put("3C3F786D6C", "xml");
        mFileTypes.put("68746D6C3E", "html");
        mFileTypes.put("44656C69766572792D646174653A", "eml"); // 邮件
        mFileTypes.put("CFAD12FEC5FD746F", "dbx"); // Outlook Express
        mFileTypes.put("2142444E", "pst"); // Outlook
        // 97-03
        mFileTypes.put("D0CF11E0", "doc");
        mFileTypes.put("FF575043", "wpd"); // WordPerfect
        mFileTypes.put("5374616E64617264204A", "mdb"); // MS Access
        mFileTypes.put("252150532D41646F6265", "ps");
        mFileTypes.put("255044462D312E", "pdf");
        mFileTypes.put("255044", "pdf");
        mFileTypes.put("504B0304", "zip");
        mFileTypes.put("504B03", "zip");
        mFileTypes.put("52617221", "rar");
        mFileTypes.put("526172", "rar");
        mFileTypes.put("57415645", "wav");//wav
        mFileTypes.put("524946", "wav");
        mFileTypes.put("3026B2", "wmv");
        mFileTypes.put("41564920", "avi");
        mFileTypes.put("2E524D46", "rm");
        mFileTypes.put("000001BA", "mpg");
        mFileTypes.put("000001B3", "mpg");
        mFileTypes.put("6D6F6F76", "mov");
        mFileTypes.put("FFFB50", "mp3");
        mFileTypes.put("3026B2758E66CF11", "asf");

        mFileTypes.put("4D546864", "mid");
        mFileTypes.put("1F8B08", "gz");
        // A header of D0CF11 resolves to ppt, because IsSupportFile looks up exactly six hex
        // digits.
        mFileTypes.put("D0CF11", "ppt");

        // Video types give code 3 in IsSupportFile.
        SupportVideoMIME.add("video/3gpp");
        SupportVideoMIME.add("video/x-ms-asf");
        SupportVideoMIME.add("video/x-msvideo");
        SupportVideoMIME.add("video/vnd.mpegurl");
        SupportVideoMIME.add("video/x-m4v");
        SupportVideoMIME.add("video/quicktime");
        SupportVideoMIME.add("video/mp4");
        SupportVideoMIME.add("video/mpeg");
        SupportVideoMIME.add("video/mp4v-es");
        SupportVideoMIME.add("video/x-flv");
        SupportVideoMIME.add("video/x-ms-wm");
        SupportVideoMIME.add("video/x-ms-wmv");
        SupportVideoMIME.add("video/x-ms-wmx");

        // Audio types give code 1 and are tested first.
        SupportAudioMIME.add("audio/x-mpegurl");
        SupportAudioMIME.add("audio/mp4a-latm");
        SupportAudioMIME.add("audio/mp4a-latm");
        SupportAudioMIME.add("audio/x-mpeg");
        SupportAudioMIME.add("audio/mpeg");
        SupportAudioMIME.add("audio/ogg");
        SupportAudioMIME.add("audio/x-pn-realaudio");
        SupportAudioMIME.add("audio/x-wav");
        SupportAudioMIME.add("audio/x-ms-wma");
        SupportAudioMIME.add("audio/x-ms-wmv");
        SupportAudioMIME.add("audio/amr");
        // Book types give code 2.
        SupportBookMIME.add("application/pdf");
        SupportBookMIME.add("application/epub+zip");

        // Image types give code 4.
        SupportImageMIME.add("image/bmp");
        SupportImageMIME.add("image/gif");
        SupportImageMIME.add("image/jpeg");
        SupportImageMIME.add("image/png");
        SupportImageMIME.add("image/x-ms-bmp");

        // Document types give code 5. Because application/octet-stream is listed here, any
        // extension that MimeTypeMap maps to it counts as a document.
        SupportDocumentMIME.add("text/plain");
        SupportDocumentMIME.add("application/octet-stream");
        SupportDocumentMIME.add("application/msword");
        SupportDocumentMIME.add("text/html");
        SupportDocumentMIME.add("application/java-archive");
        SupportDocumentMIME.add("text/plain");
        SupportDocumentMIME.add("application/x-javascript");
        SupportDocumentMIME.add("application/vnd.ms-powerpoint");
        SupportDocumentMIME.add("application/rtf");
        SupportDocumentMIME.add("application/vnd.ms-works");
        SupportDocumentMIME.add("image/x-photoshop");

        // Archive types give code 6 and are tested last.
        SupportZIPMIMEType.add("application/x-gtar");
        SupportZIPMIMEType.add("application/x-gzip");
        SupportZIPMIMEType.add("application/x-rar-compressed");
        SupportZIPMIMEType.add("application/x-tar");
        SupportZIPMIMEType.add("application/x-compressed");
        SupportZIPMIMEType.add("application/zip");
        SupportZIPMIMEType.add("application/x-7z-compressed");

    }

    /**
     * Queries every row of the external MediaStore Files table and prints the title, path and size
     * to standard output. It builds no list and always returns null.
     */
    @Override
    public List<FileData> queryAll() {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), null, null, null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                String type = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                String display = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                int size = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));

                System.out.println("Title:" + title + "Path:" + path + " Size:" + size);
            }
            // Reached only when the query returned a cursor; a null cursor skips the loop and the
            // close.
            cursor.close();
        }
        return null;
    }

    /**
     * Entry point of a scan. Both per-scan lists are cleared first. END is written after the whole
     * tree, or at once when the root does not exist, so each call that returns normally sends one
     * END.
     */
    public void scanSdcardFolderFile(String rootFolder) {
        File root = new File(rootFolder);
        if (!root.exists()) {
            ChannelWriterHelper.Writer(this.socketChannel, ToolCommunicat.GetResultBytes("END"), 0);
            return;
        }
        cacheFiles.clear();
        noSupportMIME.clear();
        LinkedList<File> fileData = GetFiles(root.getAbsolutePath());
        // Only files directly under the root carry the root's name as parentName.
        String parentName = root.getName();
        for (File file : fileData) {
            if (!file.isHidden()) {
                if (file.isDirectory()) {// 就是递归查询
                    // Each subdirectory is walked on its own, and its files carry that
                    // subdirectory's name as parentName, not the root's.
                    scanSdcardDoucmentFile(file.getAbsolutePath());
                } else {
                    // Any positive category code (1 to 6) accepts the file; -1 skips it.
                    int mimeState = IsSupportFile(file.getPath());
                    if (mimeState > 0) {
                        FileData dbFile = new FileData();
                        dbFile.setFile(file.isFile());
                        dbFile.setFilePath(file.getAbsolutePath());
                        dbFile.setFileName(file.getName());
                        dbFile.setFileSize(file.length());
                        dbFile.setParentName(parentName);

                        WriteDocumentToSocket(dbFile);

                    }
                }
            }
        }
        // Written with mode 0, while per-file entries use mode 1.
        ChannelWriterHelper.Writer(this.socketChannel, ToolCommunicat.GetResultBytes("END"), 0);
        // file write over, data in cacheFiles
        if (cacheFiles != null && cacheFiles.size() > 0) {
        } else {
            // Logged when no entry was cached during this scan.
            LogMessagerUtil.WirteLog(TAG, "No file data.");
        }
        // no support mimetype
        if (noSupportMIME != null && noSupportMIME.size() > 0) {
        } else {
            // Logged, with the same text, when no extension or MIME type was recorded as
            // unsupported.
            LogMessagerUtil.WirteLog(TAG, "No file data.");
        }
    }

    /**
     * Breadth-first walk of rootpath. Its direct children are handled first and their directories
     * queued; the loop below then dequeues each folder, sends its supported files and queues its
     * subdirectories. Hidden or unreadable entries are skipped at every level. Example: Docs/a.pdf
     * and Docs/x/b.pdf both get parentName Docs, because parentName is set once from rootpath.
     */
    public void scanSdcardDoucmentFile(String rootpath) {
        LinkedList<File> files = new LinkedList<File>();
        File rootFile = new File(rootpath);
        String parentName = "";
        if (rootFile != null) {
            LinkedList<File> tmp = GetFiles(rootpath);
            // An empty listing ends the walk with nothing sent.
            if (tmp != null && tmp.size() >= 1) {
                parentName = rootFile.getName();
                for (File file : tmp) {
                    if (!file.isHidden() && file.canRead()) { // read file is reable.
                        if (file.isDirectory()) {
                            files.add(file);
                        } else {
                            int mimeState = IsSupportFile(file.getPath());
                            if (mimeState > 0) {
                                FileData dbFile = new FileData();
                                dbFile.setFile(file.isFile());
                                dbFile.setFilePath(file.getAbsolutePath());
                                dbFile.setFileName(file.getName());
                                dbFile.setFileSize(file.length());
                                dbFile.setParentName(parentName);
                                WriteDocumentToSocket(dbFile);
                            }
                        }
                    }
                }
                // walk the remaining folders without recursion
                while (!files.isEmpty()) {
                    // Removing from the front while adding at the back visits shallower folders
                    // before deeper ones.
                    File file = files.removeFirst();
                    if (!file.isHidden() && file.canRead()) {
                        if (file.isDirectory()) {
                            LinkedList<File> childs = GetFiles(file.getAbsolutePath());
                            if (childs != null) {
                                for (File child : childs) {
                                    if (!child.canRead() || child.isHidden()) {
                                        continue;
                                    }
                                    if (child.isDirectory()) {
                                        files.add(child);
                                    } else {
                                        int mimeState = IsSupportFile(child.getPath());
                                        if (mimeState > 0) {
                                            FileData dbFile = new FileData();
                                            dbFile.setFile(child.isFile());
                                            dbFile.setFilePath(child.getAbsolutePath());
                                            dbFile.setFileName(child.getName());
                                            dbFile.setFileSize(child.length());
                                            dbFile.setParentName(parentName);
                                            WriteDocumentToSocket(dbFile);
                                        }
                                    }
                                }
                            }
                        } else {
                            int mimeState = IsSupportFile(file.getPath());
                            if (mimeState > 0) {
                                FileData dbFile = new FileData();
                                dbFile.setFile(file.isFile());
                                dbFile.setFilePath(file.getAbsolutePath());
                                dbFile.setFileName(file.getName());
                                dbFile.setFileSize(file.length());
                                dbFile.setParentName(parentName);
                                WriteDocumentToSocket(dbFile);

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists a folder by running ls through Cmd and turns each output line into rootFolder/line.
     * Lines that do not name an existing entry are dropped, so no output gives an empty list
     * rather than null. Example: rootFolder /sdcard and line Music give /sdcard/Music.
     */
    private LinkedList<File> GetFiles(String rootFolder) {

        LinkedList<File> fileList = new LinkedList<File>();
        String[] cmds = new String[] { "ls", rootFolder };
        List<String> results = this.cmd.CmdExcute(cmds);
        if (results != null && results.size() > 0) {
            for (String item : results) {
                try {
                    // An exception for one entry is swallowed, so one bad name does not stop the
                    // listing.
                    File temp = new File(rootFolder + "/" + item);
                    if (temp.exists()) {
                        fileList.add(temp);
                    }
                } catch (Exception ex) {
                }
            }
        }
        return fileList;
    }

    /**
     * Returns a category code: 1 audio, 2 book, 3 video, 4 image, 5 document, 6 archive, or -1
     * when the type is unknown, outside every list, or an exception occurs. Lists are tested in
     * that order, so a MIME type found in two lists gets the earlier code. Unsupported extensions
     * and types are added to noSupportMIME as a side effect.
     */
    private int IsSupportFile(String path) {
        int result = -1;
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            String mimetype = "";
            if (extension == null || extension.isEmpty()) {
                // no URL extension: take it after the last dot, else from the file header
                int startIndex = path.lastIndexOf(".");
                // startIndex > 0 ignores a dot at index 0. Example: /sdcard/Music/Song.MP3 gives
                // mp3, because the suffix is lower-cased.
                if (startIndex > 0) {
                    extension = path.substring(startIndex + 1, path.length()).toLowerCase();
                }
                if (extension == null || extension.isEmpty()) {
                    // The header is read only for paths containing one of these words; other paths
                    // without an extension stay without one.
                    String lowerPath = path.toLowerCase();
                    if (lowerPath.contains("image") || lowerPath.contains("download") || lowerPath.contains("theme")
                            || lowerPath.contains("document")) {
                        String header = getFileHeader(path);
                        // Only six-digit keys can match, since getFileHeader returns six hex
                        // digits or null.
                        if (header != null && !header.isEmpty() && mFileTypes.containsKey(header)) {
                            extension = mFileTypes.get(header);
                        }
                    }
                }
            }
            // An extension MimeTypeMap doesn't know is recorded in noSupportMIME and leaves
            // mimetype empty, which keeps result at -1.
            if (MimeTypeMap.getSingleton().hasExtension(extension)) {
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } else if (extension != null && !extension.isEmpty()) {
                noSupportMIME.add(extension);
            }
            if (mimetype != null && !mimetype.isEmpty()) {
                String mimetypeLower = mimetype.toLowerCase();
                // Compared in lower case because every list entry is lower case.
                if (SupportAudioMIME.contains(mimetypeLower)) {
                    result = 1;
                } else if (SupportBookMIME.contains(mimetypeLower)) {
                    result = 2;
                } else if (SupportVideoMIME.contains(mimetypeLower)) {
                    result = 3;
                } else if (SupportImageMIME.contains(mimetypeLower)) {
                    result = 4;
                } else if (SupportDocumentMIME.contains(mimetypeLower)) {
                    result = 5;
                } else if (SupportZIPMIMEType.contains(mimetypeLower)) {
                    result = 6;
                } else {
                    result = -1;
                    // Known MIME types outside all lists are recorded too, so noSupportMIME holds
                    // both extensions and MIME types.
                    noSupportMIME.add(mimetype);
                }
            }
        } catch (Exception ex) {
            result = -1;
            LogMessagerUtil.WirteLog(TAG, "Check is support file exception:" + ex.getMessage());
        }
        return result;

    }

    /**
     * Reads the first bytes of a file as an upper-case hex string.
     *
     * @param filePath
     * @return the hex header, or null if it could not be read
     */
    public static String getFileHeader(String filePath) {
        // Three bytes are read, so the result has six hex digits. A shorter file leaves the rest
        // of b at zero, giving trailing 00 pairs. Failures to open or read are swallowed and give
        // null.
        FileInputStream is = null;
        String value = null;
        try {
            is = new FileInputStream(filePath);
            byte[] b = new byte[3];
            /*
             * read the header bytes of the file
             */
            is.read(b, 0, b.length);
            value = bytesToHexString(b);
        } catch (Exception e) {
        } finally {
            // Closed in finally so the stream is released even when the read throws.
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

    /**
     * Encodes each byte as two upper-case hex digits, and returns null for a null or empty array.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into the range 0 to 255; byte -1 becomes
            // 255, giving FF.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            // Pads single-digit values, so 10 gives A and is written 0A, keeping each byte at two
            // characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Does nothing and reports success.
     */
    @Override
    public boolean delete(String id) {
        return true;
    }

    /**
     * Stores nothing and reports success.
     */
    @Override
    public boolean insert(FileData t) {
        return true;
    }

    /**
     * Checks nothing and reports success.
     */
    @Override
    public boolean CheckPermission() {
        return true;
    }


    /**
     * write a document entry to socket
     *
     * @param file
     */
    private void WriteDocumentToSocket(FileData file) {
        // Cached before the channel check, so cacheFiles fills even when there is no channel.
        this.cacheFiles.add(file);
        if (this.socketChannel != null){
            // Created on first use when the constructor did not create it.
            if (this.gson == null) {
                this.gson = new Gson();
            }
            String jsonStr = this.gson.toJson(file);
            // The JSON text is framed by ToolCommunicat.GetResultBytes, the same helper that
            // frames END.
            byte[] content = ToolCommunicat.GetResultBytes(jsonStr);
            while (!this.socketChannel.isWritable()); // wait until the channel is writable
            // The loop above spins without sleeping until Netty reports the channel writable,
            // blocking the scanning thread meanwhile. Each entry is then written with mode 1.
            if (this.socketChannel != null && content != null){
                ChannelWriterHelper.Writer(this.socketChannel, content, 1);
            }
        }

    }


}
