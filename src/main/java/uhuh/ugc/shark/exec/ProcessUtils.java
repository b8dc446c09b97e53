package uhuh.ugc.shark.exec;

class ProcessUtils {
    /**
     * Ends the process and closes its streams; a null process is ignored.
     */
    static void destroy(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
