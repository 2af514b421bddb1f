// Stand-in for mobile-ffmpeg's StatisticsCallback: the library itself is not used; FFmpeg hands
// each command to the system's ffmpeg program and calls this with its progress.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {

    void apply(Statistics statistics);
}
