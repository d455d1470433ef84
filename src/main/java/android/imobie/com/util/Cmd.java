/*
 * Runs an external program and collects its standard output line by line.
 */
package android.imobie.com.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Cmd {
    private static final String TAG = Cmd.class.getName();

    /**
     * Runs the command and returns the lines it printed; an empty list when it cannot be run.
     */
    public List<String> CmdExcute(String[] commands) {
        List<String> lines = new ArrayList<String>();
        try {
            // Standard error is kept separate and not read here, so only standard-output lines are
            // returned.
            Process process = new ProcessBuilder(commands).redirectErrorStream(false).start();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            // The exit status is ignored, so a failing command still returns what it printed. On
            // an exception, the lines read so far are returned.
            process.waitFor();
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
        }
        return lines;
    }
}
