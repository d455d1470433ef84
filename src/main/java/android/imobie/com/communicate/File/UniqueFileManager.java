package android.imobie.com.communicate.File;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives each transfer (uniqueId) one file path that is free when first asked for, so that an
 * import sent in several fragments appends to one new file.
 */
public class UniqueFileManager {
    private static UniqueFileManager instance = null;
    private final Map<String, String> paths = new HashMap<String, String>();

    public static synchronized UniqueFileManager getInstance() {
        if (instance == null) {
            instance = new UniqueFileManager();
        }
        return instance;
    }

    public synchronized String getUniqueFilePath(String uniqueId, String path) {
        String kept = paths.get(uniqueId);
        if (kept != null) {
            return kept;
        }
        String unique = path;
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/')) {
            dot = path.length();
        }
        for (int i = 1; new File(unique).exists(); i++) {
            unique = path.substring(0, dot) + "(" + i + ")" + path.substring(dot);
        }
        paths.put(uniqueId, unique);
        return unique;
    }

    public synchronized void remove(String uniqueId) {
        paths.remove(uniqueId);
    }
}
