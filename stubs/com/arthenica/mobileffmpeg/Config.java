// Stand-in for mobile-ffmpeg's Config: no native library is loaded; FFmpeg hands each command to
// the system's ffmpeg program, and this keeps its last exit code and the statistics callback.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile StatisticsCallback statisticsCallback;
    private static volatile int lastReturnCode = 0;

    /** Sets the callback that receives progress of every following execution; it stays set. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }

    static void setLastReturnCode(int returnCode) {
        lastReturnCode = returnCode;
    }

    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
