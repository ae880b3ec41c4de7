// Stand-in for FFmpeg-Android's FFprobe (nl.bravobit.ffmpeg) for local runs under Robolectric: commands go to this
// machine's ffprobe binary (see Binary); isSupported() tells whether it runs.
package nl.bravobit.ffmpeg;

import android.content.Context;

import nl.bravobit.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

public class FFprobe {
    private static FFprobe instance;
    private final Binary binary = new Binary("ffprobe");

    private FFprobe() {
    }

    public static synchronized FFprobe getInstance(Context context) {
        if (instance == null) instance = new FFprobe();
        return instance;
    }

    public boolean isSupported() {
        return binary.isSupported();
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        binary.execute(cmd, handler);
    }
}
