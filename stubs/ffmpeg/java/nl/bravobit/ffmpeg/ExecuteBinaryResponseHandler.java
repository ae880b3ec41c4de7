// Stand-in for FFmpeg-Android's ExecuteBinaryResponseHandler (nl.bravobit.ffmpeg) for local runs under Robolectric:
// the steps of one command, all called on the main thread; each output line comes as progress.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
