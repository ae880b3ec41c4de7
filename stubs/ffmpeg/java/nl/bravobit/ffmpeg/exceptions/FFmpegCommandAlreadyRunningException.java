// Stand-in for FFmpeg-Android's FFmpegCommandAlreadyRunningException (nl.bravobit.ffmpeg.exceptions) for local runs under Robolectric.
package nl.bravobit.ffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
