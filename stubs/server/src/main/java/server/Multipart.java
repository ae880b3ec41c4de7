// Part of the replacement backend for local runs and tests: the parts of a multipart/form-data body, read by commons-fileupload.
package server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import server.Backend.Fail;

/** Splits a multipart/form-data body into parts; text parts have no filename. */
public final class Multipart {
    /** One part of the body. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private Multipart() {
    }

    public static List<Part> parse(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        try {
            FileItemIterator it = new FileUpload().getItemIterator(new RequestContext() {
                public String getCharacterEncoding() {
                    return "UTF-8";
                }

                public String getContentType() {
                    return contentType;
                }

                public int getContentLength() {
                    return body.length;
                }

                public InputStream getInputStream() {
                    return new ByteArrayInputStream(body);
                }
            });
            while (it.hasNext()) {
                FileItemStream item = it.next();
                try (InputStream in = item.openStream()) {
                    parts.add(new Part(item.getFieldName(), item.getName(), item.getContentType(), in.readAllBytes()));
                }
            }
        } catch (FileUploadException | IOException e) {
            throw new Fail(400, "Unreadable multipart body: " + e.getMessage());
        }
        return parts;
    }
}
