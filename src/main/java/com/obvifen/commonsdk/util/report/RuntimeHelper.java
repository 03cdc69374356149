package com.obvifen.commonsdk.util.report;

import java.io.IOException;
import java.util.List;

/**
 * Starts and ends external commands.
 */
public class RuntimeHelper {

    /**
     * Starts cmd with its error output merged into its standard output.
     */
    public static Process exec(List<String> cmd) throws IOException {
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /**
     * Any exception from destroy is swallowed, and a null p lands in the same catch, so callers
     * never learn whether the process ended.
     */
    public static void destroy(Process p) {
        try {
            p.destroy();
        } catch (Exception e) {
        }
    }
}
