// Stand-in for FFmpeg-Android's FFmpeg (nl.bravobit.ffmpeg) for local runs under Robolectric: commands go to this
// machine's ffmpeg binary (see Binary); isSupported() tells whether it runs.
package nl.bravobit.ffmpeg;

import android.content.Context;

import nl.bravobit.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

public class FFmpeg {
    private static FFmpeg instance;
    private final Binary binary = new Binary("ffmpeg");

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    public boolean isSupported() {
        return binary.isSupported();
    }

    public boolean isCommandRunning() {
        return binary.isCommandRunning();
    }

    public boolean killRunningProcesses() {
        return binary.killRunningProcesses();
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        binary.execute(cmd, handler);
    }
}
