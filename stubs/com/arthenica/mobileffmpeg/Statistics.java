// Stand-in for mobile-ffmpeg's Statistics: the library itself is not used; FFmpeg hands each
// command to the system's ffmpeg program and builds these from its progress output.
package com.arthenica.mobileffmpeg;

/**
 * Carries only the output time; the library's Statistics also reports frame number, fps, size,
 * bitrate and speed.
 */
public class Statistics {

    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** Output time reached so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
