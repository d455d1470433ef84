/*
 * Streams descriptions of storage files to a Netty channel as JSON, one FileData per message, and
 * can also build the same records as lists. Files come from one of two sources. The first is the
 * external MediaStore files table, where a row is kept only when its MIME type is in the category
 * map each constructor fills. The second is a directory walk that lists folders through
 * File.listFiles or through an ls command. Each record goes through WriteFileToSocket, and only
 * queryAll, scanFolderFile and scanSdcardFolderFile write an END result, so one END closes each
 * top-level request.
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

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jboss.netty.channel.Channel;

public class FileDoucmentOperaDb implements IOperaDb<FileData> {

    private static final String TAG = FileDoucmentOperaDb.class.getName();
    /**
     * Maps a category name to its accepted MIME types, and queryAll sends the matching key as the
     * record's parentName. The map is static, so all instances share it; each constructor refills
     * it through InitFilterConfig, and put replaces the lists under the same six keys.
     */
    public static final HashMap<String, List<String>> mFileTypes = new HashMap<String, List<String>>();
    /**
     * Runs the ls command that GetFiles uses to list folders.
     */
    private Cmd cmd = new Cmd();
    private Channel socketChannel = null;
    /**
     * Created by the channel constructor, or lazily by WriteFileToSocket.
     */
    private Gson gson = null;

    /**
     * Fills the shared MIME map only; socketChannel and gson stay null.
     */
    public FileDoucmentOperaDb() {
        InitFilterConfig();
    }

    /**
     * Only this constructor sets socketChannel. With the no-arg constructor, WriteFileToSocket
     * sends nothing.
     */
    public FileDoucmentOperaDb(Channel channel) {
        socketChannel = channel;
        gson = new Gson();
        InitFilterConfig();
    }

    /**
     * Builds six MIME lists and registers them under the category keys. No MIME type appears under
     * two keys, so the order in which queryAll walks the map never changes which key a type
     * resolves to.
     */
    private void InitFilterConfig() {
        //压缩文件
        List<String> SupportZIPMIMEType = new ArrayList<String>();
        //视频
        List<String> SupportVideoMIME = new ArrayList<String>();
        //音频
        List<String> SupportAudioMIME = new ArrayList<String>();
        //文本（书籍）
        List<String> SupportBookMIME = new ArrayList<String>();
        //图片
        List<String> SupportImageMIME = new ArrayList<String>();
        //文档
        List<String> SupportDocumentMIME = new ArrayList<String>();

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

        SupportBookMIME.add("application/pdf");
        SupportBookMIME.add("application/epub+zip");

        SupportImageMIME.add("image/bmp");
        SupportImageMIME.add("image/gif");
        SupportImageMIME.add("image/jpeg");
        SupportImageMIME.add("image/png");
        SupportImageMIME.add("image/x-ms-bmp");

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
        SupportDocumentMIME.add("image/x-photoshop");//psd 文件

        SupportZIPMIMEType.add("application/x-gtar");
        SupportZIPMIMEType.add("application/x-gzip");
        SupportZIPMIMEType.add("application/x-rar-compressed");
        SupportZIPMIMEType.add("application/x-tar");
        SupportZIPMIMEType.add("application/x-compressed");
        SupportZIPMIMEType.add("application/zip");
        SupportZIPMIMEType.add("application/x-7z-compressed");

        // The key names become parentName in queryAll records; a row with MIME type image/png is
        // sent with parentName PhotoLibrary.
        mFileTypes.put("Movies", SupportVideoMIME);
        mFileTypes.put("Music", SupportAudioMIME);
        mFileTypes.put("PhotoLibrary", SupportImageMIME);

        mFileTypes.put("iBooks", SupportBookMIME);
        mFileTypes.put("Document", SupportDocumentMIME);
        mFileTypes.put("Compressed", SupportZIPMIMEType);
    }

    /**
     * Walks every row of the external MediaStore files table and sends one record for each row
     * whose MIME type is in mFileTypes; rows of other types are dropped. Records go out as they
     * are found instead of being collected, so the method always returns null and callers get
     * results only through the channel, followed by one END.
     */
    @Override
    public List<FileData> queryAll() {
        LogMessagerUtil.WirteLog(TAG,"Query files database table.");
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        // A null projection fetches all columns, so the by-name column lookups below resolve; a
        // null cursor goes straight to END.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String fileType = null;
                // Rows with a null or empty MIME type keep fileType null and are skipped.
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                if (mimeType != null && !mimeType.isEmpty()) {
                    // The labeled break leaves both loops on the first match; audio/mpeg stops at
                    // key Music.
                    findLoop:
                    for (String key : mFileTypes.keySet()) {
                        for (String value : mFileTypes.get(key)) {
                            if (value.equals(mimeType)) {
                                fileType = key;
                                break findLoop;
                            }
                        }
                    }
                }
                if (fileType != null){
                    // Size, title and the DATA path are read only for kept rows, and DATA supplies
                    // the absolute path sent to the client.
                    long fileLength = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    LogMessagerUtil.WirteLog(TAG,"file Path:"+path);
                    FileData fileData = new FileData();
                    fileData.setFile(true);
                    fileData.setFilePath(path);
                    fileData.setFileName(title);
                    fileData.setFileSize(fileLength);
                    fileData.setParentName(fileType);
                    WriteFileToSocket(fileData);
                }
            }
            cursor.close();
        }
        // Written after the cursor loop, also when the query returned null, so an end marker
        // follows every queryAll call.
        ChannelWriterHelper.Writer(socketChannel, ToolCommunicat.GetResultBytes("END"), 0);
        return null;
    }

    /**
     * Deleting is not supported for this source; the method reports false.
     */
    @Override
    public boolean delete(String id) {
        return false;
    }

    /**
     * Inserting is not supported for this source; the method reports false.
     */
    @Override
    public boolean insert(FileData bean) {
        return false;
    }

    /**
     * Reports true without querying anything.
     */
    @Override
    public boolean CheckPermission() {
        return true;
    }

    /**
     * Lists a folder by running ls on it and turns each output name into a File under that folder,
     * keeping only names that exist. It never returns null: a failed or empty listing gives an
     * empty list, and an error on one name only drops that name.
     */
    private LinkedList<File> GetFiles(String path) {
        LinkedList<File> fileList = new LinkedList<File>();
        String[] commands = new String[]{"ls", path};
        List<String> names = cmd.CmdExcute(commands);
        if (names != null && names.size() > 0) {
            for (String p : names) {
                try {
                    File file = new File(path + "/" + p);
                    if (file.exists()) {
                        fileList.add(file);
                    }
                } catch (Exception ex) {

                }

            }
        }
        return fileList;
    }

    /**
     * Walks breadth-first over every readable, non-hidden file under path, returning them as a
     * list and also streaming one record per file. Folders are queued but not reported, and every
     * record gets the root folder's name as parentName: for root /sdcard/Music, the file
     * /sdcard/Music/rock/a.mp3 is sent with parentName Music. Returns null when the root is empty
     * or cannot be listed, and sends no END.
     */
    public List<FileData> scanDoucmentFile(String path) {
        List<FileData> fileList = new LinkedList<FileData>();
        LinkedList<File> treeNode = new LinkedList<File>();
        File home = new File(path);
        if (home == null)
            return null;
        // listFiles gives null for a missing path, an unreadable folder or a plain file.
        File[] list = home.listFiles();
        if (list == null || list.length < 1)
            return null;
        String parentName = home.getName();
        for (int i = 0; i < list.length; i++) {
            if (list[i].isHidden() || !list[i].canRead())
                continue;
            // Top-level folders wait in treeNode, so all direct files are sent before any nested
            // file.
            if (list[i].isDirectory()) {
                treeNode.add(list[i]);
                continue;
            }
            FileData fileData = new FileData();
            fileData.setFile(list[i].isFile());
            fileData.setFilePath(list[i].getAbsolutePath());
            fileData.setFileName(list[i].getName());
            fileData.setFileSize(list[i].length());
            fileData.setParentName(parentName);
            fileList.add(fileData);
            WriteFileToSocket(fileData);

        }
        // treeNode works as a FIFO queue: removeFirst takes the oldest folder and subfolders are
        // appended, which gives level-by-level order.
        while (!treeNode.isEmpty()) {
            File tmp = treeNode.removeFirst();
            if (tmp.isHidden() || !tmp.canRead())
                continue;
            if (tmp.isDirectory()) {
                File[] files = tmp.listFiles();
                // A subfolder that cannot be listed is skipped without stopping the rest of the
                // walk.
                if (files == null) {
                    continue;
                }

                for (int i = 0; i < files.length; i++) {
                    if (!files[i].canRead() || files[i].isHidden())
                        continue;
                    if (files[i].isDirectory()) {
                        treeNode.add(files[i]);
                        continue;
                    }
                    FileData fileData = new FileData();
                    fileData.setFile(files[i].isFile());
                    fileData.setFilePath(files[i].getAbsolutePath());
                    fileData.setFileName(files[i].getName());
                    fileData.setFileSize(files[i].length());
                    fileData.setParentName(parentName);
                    fileList.add(fileData);
                    WriteFileToSocket(fileData);
                }
            } else {
                // Only directories are queued, so this branch runs only for an entry that was no
                // longer a folder when taken from the queue.
                FileData fileData = new FileData();
                fileData.setFile(tmp.isFile());
                fileData.setFilePath(tmp.getAbsolutePath());
                fileData.setFileName(tmp.getName());
                fileData.setFileSize(tmp.length());
                fileData.setParentName(parentName);
                fileList.add(fileData);
                WriteFileToSocket(fileData);
            }

        }
        return fileList;
    }

    /**
     * Runs the same breadth-first walk as scanDoucmentFile but lists folders with GetFiles (the ls
     * command) instead of listFiles. It collects nothing and returns nothing, so records exist
     * only as channel messages. parentName is again the root's name for every file, and an empty
     * or failed listing of the root ends the walk without any message.
     */
    public void scanSdcardDoucmentFile(String path) {
        LinkedList<File> treeNode = new LinkedList<File>();
        File home = new File(path);
        if (home == null)
            return;
        LinkedList<File> list = GetFiles(path);
        if (list == null || list.size() < 1)
            return;
        String parentName = home.getName();
        for (File file : list) {
            if (file.isHidden() || !file.canRead())
                continue;
            if (file.isDirectory()) {
                treeNode.add(file);
                continue;
            }
            FileData fileData = new FileData();
            fileData.setFile(file.isFile());
            fileData.setFilePath(file.getAbsolutePath());
            fileData.setFileName(file.getName());
            fileData.setFileSize(file.length());
            fileData.setParentName(parentName);
            WriteFileToSocket(fileData);
        }
        while (!treeNode.isEmpty()) {
            File tmp = treeNode.removeFirst();
            if (tmp.isHidden() || !tmp.canRead())
                continue;
            if (tmp.isDirectory()) {
                // GetFiles never returns null, so a folder that cannot be listed yields no entries
                // and the walk moves on.
                LinkedList<File> files = GetFiles(tmp.getAbsolutePath());
                if (files == null) {
                    continue;
                }

                for (File file : files) {
                    if (!file.canRead() || file.isHidden())
                        continue;
                    if (file.isDirectory()) {
                        treeNode.add(file);
                        continue;
                    }
                    FileData fileData = new FileData();
                    fileData.setFile(file.isFile());
                    fileData.setFilePath(file.getAbsolutePath());
                    fileData.setFileName(file.getName());
                    fileData.setFileSize(file.length());
                    fileData.setParentName(parentName);
                    WriteFileToSocket(fileData);
                }
            } else {
                FileData fileData = new FileData();
                fileData.setFile(tmp.isFile());
                fileData.setFilePath(tmp.getAbsolutePath());
                fileData.setFileName(tmp.getName());
                fileData.setFileSize(tmp.length());
                fileData.setParentName(parentName);
                WriteFileToSocket(fileData);
            }
        }
    }

    /**
     * 仅遍历当前sdcard目录下文件，遇到文件夹递归遍历
     *
     * @param path
     */
    public void scanSdcardFolderFile(String path) {
        File folderFile = new File(path);
        if (!folderFile.exists()) {
            // A missing path still gets END, so the client is not left waiting for a marker.
            ChannelWriterHelper.Writer(socketChannel, ToolCommunicat.GetResultBytes("END"), 0);
            return;
        }
        LinkedList<File> list = GetFiles(folderFile.getAbsolutePath());
        String parentName = folderFile.getName();
        // Only this level is reported entry by entry. Each subfolder is sent as a folder record
        // without size, then every file beneath it is streamed by scanSdcardDoucmentFile with that
        // subfolder's name as parentName. For /sdcard/DCIM holding Camera/a.jpg, Camera goes out
        // with parentName DCIM, then a.jpg with parentName Camera.
        for (File f : list) {
            if (f.isHidden())
                continue;
            if (f.isDirectory()) {
                FileData folderData = new FileData();
                folderData.setFile(f.isFile());
                folderData.setFilePath(f.getAbsolutePath());
                folderData.setFileName(f.getName());
                folderData.setParentName(parentName);
                WriteFileToSocket(folderData);

                scanSdcardDoucmentFile(folderData.getFilePath());
                continue;
            }
            FileData fileData = new FileData();
            fileData.setFile(f.isFile());
            fileData.setFilePath(f.getAbsolutePath());
            fileData.setFileName(f.getName());
            fileData.setFileSize(f.length());
            fileData.setParentName(parentName);
            WriteFileToSocket(fileData);

        }

        // Sent once after all subfolder walks finish, because the nested walks write no END of
        // their own.
        ChannelWriterHelper.Writer(socketChannel, ToolCommunicat.GetResultBytes("END"), 0);
    }

    /**
     * Works like scanSdcardFolderFile but lists with listFiles and also returns a tree. Each
     * subfolder record carries the flat list from scanDoucmentFile, which is null when that
     * subfolder is empty or cannot be listed. The folder record is streamed before its contents,
     * and one END follows all of them.
     */
    public List<FileData> scanFolderFile(String path) {
        //仅遍历当前目录下文件，遇到文件夹递归遍历
        List<FileData> fileList = new LinkedList<FileData>();
        File home = new File(path);
        File[] list = home.listFiles();
        String parentName = home.getName();
        for (File f : list) {
            if (f.isHidden())
                continue;
            if (f.isDirectory()) {
                FileData folderData = new FileData();
                folderData.setFile(f.isFile());
                folderData.setFilePath(f.getAbsolutePath());
                folderData.setFileName(f.getName());
                folderData.setParentName(parentName);
                WriteFileToSocket(folderData);
                List<FileData> folderFiles = scanDoucmentFile(folderData.getFilePath());

                folderData.setFileList(folderFiles);
                fileList.add(folderData);
                continue;
            }
            FileData fileData = new FileData();
            fileData.setFile(f.isFile());
            fileData.setFilePath(f.getAbsolutePath());
            fileData.setFileName(f.getName());
            fileData.setFileSize(f.length());
            fileData.setParentName(parentName);
            fileList.add(fileData);
            WriteFileToSocket(fileData);
        }
        ChannelWriterHelper.Writer(socketChannel, ToolCommunicat.GetResultBytes("END"), 0);
        return fileList;
    }
    /**
     * Builds the full tree depth-first by recursion and sends nothing to the channel. Unlike the
     * other scans, parentName is the full parent path, not the root's name. Hidden entries are
     * skipped; a folder that cannot be listed gives an empty list.
     */
    public List<FileData> scanDoucmentFileFormRecursive(String path) {
        List<FileData> fileList = new LinkedList<FileData>();
        File home = new File(path);
        File[] list = home.listFiles();
        if (list == null)
            return fileList;
        for (File f : list) {
            if (f.isHidden())
                continue;
            if (f.isDirectory()) {
                FileData folderData = new FileData();
                folderData.setFile(f.isFile());
                folderData.setFilePath(f.getAbsolutePath());
                folderData.setFileName(f.getName());
                folderData.setParentName(f.getParent());
                // The recursion goes one level deeper for each level of folder nesting.
                List<FileData> folderFiles = scanDoucmentFileFormRecursive(folderData.getFilePath());
                folderData.setFileList(folderFiles);
                fileList.add(folderData);
                continue;

            }
            System.out.println(f.getAbsolutePath());
            FileData fileData = new FileData();
            fileData.setFile(f.isFile());
            fileData.setFilePath(f.getAbsolutePath());
            fileData.setFileName(f.getName());
            fileData.setFileSize(f.length());
            fileData.setParentName(f.getParent());
            fileList.add(fileData);
        }
        return fileList;
    }

    /**
     * Serializes one record with Gson, frames it with ToolCommunicat.GetResultBytes and writes it
     * with flag 1, while END markers are written with 0. Does nothing when no channel was given.
     */
    private void WriteFileToSocket(FileData fileData) {
        if (socketChannel != null) {
            if(gson==null)
                gson=new Gson();
            String jsonStr = gson.toJson(fileData);
            byte[] result = ToolCommunicat.GetResultBytes(jsonStr);
            // 等待通道可写
            while (!socketChannel.isWritable()) {
                LogMessagerUtil.WirteLog(TAG, "-------socketChannel isWritable: false.");
            }
            if (socketChannel != null && result != null)
                ChannelWriterHelper.Writer(socketChannel, result,1);
        }
    }
}
