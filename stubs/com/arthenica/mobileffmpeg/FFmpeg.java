// Stand-in for mobile-ffmpeg's FFmpeg: no native library is loaded; each command is handed to the
// system's ffmpeg program, whose "-progress" output feeds Config's statistics callback.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class FFmpeg {

    private static final int KEPT_ERROR_LINES = 20;

    /** Splits the command on spaces, keeping text inside single or double quotes together. */
    public static int execute(String command) {
        return execute(parseArguments(command));
    }

    /** Runs ffmpeg with the arguments as given, waits for it and returns its exit code. */
    public static int execute(String[] arguments) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin", "-progress", "pipe:1"));
        cmd.addAll(Arrays.asList(arguments));
        int returnCode;
        Process process;
        try {
            process = new ProcessBuilder(cmd).start();
        } catch (IOException e) {
            Config.setLastReturnCode(1);
            Log.w(Config.TAG, "Cannot start ffmpeg: " + e.getMessage());
            return 1;
        }
        final Deque<String> errorLines = new ArrayDeque<>();
        Thread errorDrain = drain(process.getErrorStream(), errorLines);
        try {
            readProgress(process.getInputStream());
            returnCode = process.waitFor();
            errorDrain.join();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            returnCode = Config.RETURN_CODE_CANCEL;
        }
        Config.setLastReturnCode(returnCode);
        // Only the last 20 stderr lines are logged, and only after a failure; the library sends
        // ffmpeg's own log output to logcat while the command runs.
        if (returnCode != Config.RETURN_CODE_SUCCESS) {
            synchronized (errorLines) {
                for (String line : errorLines) {
                    Log.w(Config.TAG, line);
                }
            }
        }
        return returnCode;
    }

    /** Reads ffmpeg's key=value progress blocks; out_time_us gives the output time (out_time_ms repeats it, also in µs). */
    private static void readProgress(InputStream in) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        long micros = Long.parseLong(line.substring(line.indexOf('=') + 1).trim());
                        Config.statistics(new Statistics((int) (micros / 1000)));
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                }
            }
        } catch (IOException ignored) {
            // the process ended; waitFor gives the outcome
        }
    }

    private static Thread drain(final InputStream in, final Deque<String> lastLines) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        synchronized (lastLines) {
                            if (lastLines.size() == KEPT_ERROR_LINES) {
                                lastLines.removeFirst();
                            }
                            lastLines.addLast(line);
                        }
                    }
                } catch (IOException ignored) {
                    // the process ended
                }
            }
        }, "ffmpeg-stderr");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Splits on spaces; a quote opens or closes a quoted part unless it follows a backslash or sits inside the other quote. */
    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            boolean escaped = i > 0 && command.charAt(i - 1) == '\\';
            if (c == ' ' && !inSingle && !inDouble) {
                if (current.length() > 0) {
                    arguments.add(current.toString());
                    current.setLength(0);
                }
            } else if (c == '\'' && !escaped && !inDouble) {
                inSingle = !inSingle;
            } else if (c == '"' && !escaped && !inSingle) {
                inDouble = !inDouble;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
