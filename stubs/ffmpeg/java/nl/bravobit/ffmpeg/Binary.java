// Part of the stand-in for FFmpeg-Android (nl.bravobit.ffmpeg) for local runs under Robolectric: runs this
// machine's own binary (ffmpeg / ffprobe on the PATH, e.g. Debian's) on a background thread, one command at a time.
package nl.bravobit.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.bravobit.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

class Binary {
    private final String name;
    private Boolean supported;
    private volatile Process running;

    Binary(String name) {
        this.name = name;
    }

    /** Whether `<name> -version` runs and succeeds here. */
    synchronized boolean isSupported() {
        if (supported == null) {
            try {
                Process p = new ProcessBuilder(name, "-version").redirectErrorStream(true).start();
                p.getOutputStream().close();
                while (p.getInputStream().read() >= 0) {
                    // drain the banner
                }
                supported = p.waitFor(10, TimeUnit.SECONDS) && p.exitValue() == 0;
            } catch (IOException | InterruptedException e) {
                supported = false;
            }
        }
        return supported;
    }

    boolean isCommandRunning() {
        Process p = running;
        return p != null && p.isAlive();
    }

    boolean killRunningProcesses() {
        Process p = running;
        if (p == null || !p.isAlive()) return false;
        p.destroy();
        return true;
    }

    void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isCommandRunning()) throw new FFmpegCommandAlreadyRunningException(name + " is already running a command");
        Handler main = new Handler(Looper.getMainLooper());
        List<String> command = new ArrayList<>();
        command.add(name);
        command.addAll(Arrays.asList(cmd));
        main.post(handler::onStart);
        Process p;
        try {
            p = new ProcessBuilder(command).redirectErrorStream(true).start();
            p.getOutputStream().close(); // no answers to prompts: an existing output file makes ffmpeg stop
        } catch (IOException e) {
            main.post(() -> {
                handler.onFailure(String.valueOf(e));
                handler.onFinish();
            });
            return;
        }
        running = p;
        Thread reader = new Thread(() -> {
            StringBuilder output = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    output.append(line).append('\n');
                    String progress = line;
                    main.post(() -> handler.onProgress(progress));
                }
            } catch (IOException ignored) {
                // the process was killed; its exit code tells the rest
            }
            int code;
            try {
                code = p.waitFor();
            } catch (InterruptedException e) {
                code = -1;
            }
            boolean ok = code == 0;
            String text = output.toString();
            main.post(() -> {
                if (ok) handler.onSuccess(text);
                else handler.onFailure(text);
                handler.onFinish();
            });
        }, name);
        reader.setDaemon(true);
        reader.start();
    }
}
