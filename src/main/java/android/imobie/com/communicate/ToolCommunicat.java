/*
 * Encodes a reply string as UTF-8; a null string throws NullPointerException.
 */
package android.imobie.com.communicate;

import java.nio.charset.StandardCharsets;

public class ToolCommunicat {
    public static byte[] GetResultBytes(String result) {
        return result.getBytes(StandardCharsets.UTF_8);
    }
}
