/*
 * Launches each Python stub server under stubs/<name>/ at most once per JVM and caches its base
 * URL by name. Later calls with a known name return the cached URL and ignore their arguments. A
 * free port is taken from a throwaway socket, the script gets it as its first argument, and the
 * method returns only once that port accepts connections.
 */
package de.u2d.vos.server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the Python stand-ins of stubs/ once per test run, each on a free port of this machine.
 */
public final class Stubs {

    private static final Map<String, String> URLS = new HashMap<>();

    private Stubs() {}

    /** URL (with a trailing slash) of stubs/&lt;name&gt;/server.py, started with the extra arguments. */
    public static synchronized String start(String name, String... args) {
        // computeIfAbsent stores the URL only when the lambda returns; an exception leaves no
        // entry, so a later call tries again.
        return URLS.computeIfAbsent(name, n -> {
            try {
                int port;
                try (ServerSocket s = new ServerSocket(0)) {
                    port = s.getLocalPort();
                }
                List<String> cmd = new ArrayList<>(List.of("python3", "stubs/" + n + "/server.py", String.valueOf(port)));
                cmd.addAll(List.of(args));
                // Standard output and errors both go to target/stub-<name>.log.
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                        .redirectOutput(new File("target/stub-" + n + ".log")).start();
                // The process is stopped only when the JVM exits, so one stub serves every test of
                // the run.
                Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                // 100 attempts 100 ms apart give the script about 10 s to start listening.
                for (int i = 0; i < 100; i++) {
                    try (Socket s = new Socket("localhost", port)) {
                        return "http://localhost:" + port + "/";
                    } catch (IOException e) {
                        Thread.sleep(100);
                    }
                }
                throw new IllegalStateException("stub " + n + " did not start");
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
