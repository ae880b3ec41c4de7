// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media) for local runs under Robolectric, where the served
// AAR's native code cannot load: the frame and the "rotate" metadata (all the app asks for) come from this machine's
// ffmpeg / ffprobe binaries; without them there are none (null).
package wseemann.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FFmpegMediaMetadataRetriever {
    private String path;
    private JsonObject probe; // ffprobe's description of the file, when ffprobe runs

    public void setDataSource(String path) {
        release();
        this.path = path;
        try {
            String json = run("ffprobe", "-v", "error", "-print_format", "json", "-show_format", "-show_streams", path);
            probe = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            probe = null;
        }
    }

    /**
     * The frame at (about) timeUs microseconds as stored, not turned upright (see "rotate"); ffmpeg seeks to
     * that time whatever the option (closest, sync...).
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (path == null) return null;
        try {
            File frame = File.createTempFile("frame", ".png");
            try {
                String seconds = String.format(Locale.ROOT, "%.6f", timeUs / 1_000_000.0);
                if (run("ffmpeg", "-y", "-v", "error", "-noautorotate", "-ss", seconds, "-i", path, "-frames:v", "1", frame.getPath()) == null
                        || frame.length() == 0) return null;
                return BitmapFactory.decodeFile(frame.getPath());
            } finally {
                frame.delete();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** "rotate" (the only key the app asks for) gives the video's rotation in degrees. */
    public String extractMetadata(String key) {
        if (probe == null || !"rotate".equals(key)) return null;
        for (JsonElement s : array(probe, "streams")) {
            JsonObject stream = s.getAsJsonObject();
            if (!"video".equals(text(stream, "codec_type"))) continue;
            JsonObject tags = stream.getAsJsonObject("tags");
            if (tags != null && tags.has("rotate")) return tags.get("rotate").getAsString();
            for (JsonElement d : array(stream, "side_data_list")) {
                String rotation = text(d.getAsJsonObject(), "rotation"); // display matrix: counter-clockwise
                if (rotation != null) return String.valueOf(Math.floorMod(-Math.round(Float.parseFloat(rotation)), 360));
            }
            return "0";
        }
        return null;
    }

    public void release() {
        probe = null;
        path = null;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    /** The command's standard output when it exits with 0, else null (also when the binary is missing). */
    private static String run(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return null;
            }
            return p.exitValue() == 0 ? out.toString("UTF-8") : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
