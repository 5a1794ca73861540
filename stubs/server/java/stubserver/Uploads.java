package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.HttpStub.Req;

/**
 * Stands in for the app's file servers: the multipart uploads ("file" + "fileExt") at
 * .../upload/ and .../uploadaudio/ on img.upload.example, img.s.example and img.s.demo.example,
 * answering {state, message, content:{data: url}} as HttpParseJsonUtil.toUploadObject reads it;
 * the uploaded files under /files/; the update package under /download/ (a zip made from the
 * release in the store); and plain one-colour PNGs under /img/ for avatars, logos and banners.
 */
class Uploads {

    static Object handle(Req req) throws IOException {
        String p = req.path;
        if (p.equals("upload") || p.equals("upload/") || p.equals("uploadaudio") || p.equals("uploadaudio/")) {
            return upload(req);
        }
        if (p.startsWith("files/")) {
            Store.StoredFile f = Store.get().file(p.substring("files/".length()));
            if (f == null) {
                return null;
            }
            HttpStub.send(req.ex, 200, f.contentType, f.bytes);
            return f.bytes;
        }
        if (p.startsWith("download/")) {
            return download(req, p.substring("download/".length()));
        }
        if (p.startsWith("img/") && p.endsWith(".png")) {
            byte[] png = png(p.substring(4, p.length() - 4));
            HttpStub.send(req.ex, 200, "image/png", png);
            return png;
        }
        return null;
    }

    static JsonObject upload(Req req) {
        Map<String, Part> parts = multipart(req);
        Part file = parts.get("file");
        JsonObject reply = new JsonObject();
        JsonObject content = new JsonObject();
        if (file == null || file.data.length == 0) {
            reply.addProperty("state", 1);
            reply.addProperty("message", "no file");
            content.addProperty("data", "");
        } else {
            String ext = parts.containsKey("fileExt") ? new String(parts.get("fileExt").data, StandardCharsets.UTF_8).trim() : "";
            if (ext.isEmpty() && file.filename != null && file.filename.lastIndexOf('.') > 0) {
                ext = file.filename.substring(file.filename.lastIndexOf('.'));
            }
            if (!ext.isEmpty() && !ext.startsWith(".")) {
                ext = "." + ext;
            }
            String type = file.contentType != null ? file.contentType : contentTypeOf(ext);
            String name = Store.get().putFile(ext, type, file.data);
            reply.addProperty("state", 0);
            reply.addProperty("message", "success");
            content.addProperty("data", "http://" + req.host + "/files/" + name);
        }
        reply.add("content", content);
        return reply;
    }

    static String contentTypeOf(String ext) {
        switch (ext.toLowerCase()) {
            case ".jpg": case ".jpeg": return "image/jpeg";
            case ".png": return "image/png";
            case ".aac": return "audio/aac";
            case ".amr": return "audio/amr";
            default: return "application/octet-stream";
        }
    }

    static class Part {
        String filename, contentType;
        byte[] data;
    }

    /** Splits a multipart/form-data body into its named parts. */
    static Map<String, Part> multipart(Req req) {
        Map<String, Part> parts = new HashMap<String, Part>();
        String type = req.ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/")) {
            return parts;
        }
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;     // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2;     // CRLF before the next boundary
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition")) {
                    name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            if (name != null) {
                parts.put(name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The update package named by the release: a zip holding the release's notes. */
    static Object download(Req req, String name) throws IOException {
        JsonObject release = Store.get().release;
        if (!name.equals(release.get("file").getAsString())) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("release.json"));
            zip.write(release.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] bytes = out.toByteArray();
        // The reply carries the Android package content type, but the body is a zip holding only
        // release.json. A real Android package also holds AndroidManifest.xml and the compiled
        // app, so a client that tries to install this file gets nothing it can install.
        HttpStub.send(req.ex, 200, "application/vnd.android.package-archive", bytes);
        return bytes;
    }

    /** A 48x48 PNG of one colour taken from the name, so each picture is told apart. */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
