// Part of the stand-in for the app's PHP backend: one parsed request (form fields and uploaded
// files), as PHP's $_POST/$_GET and $_FILES would have given them to the real endpoints.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** One uploaded file part. */
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final Map<String, String> params;
    private final Map<String, Upload> files = new LinkedHashMap<>();

    /** Query params (without the action) plus the body's fields; body fields win. */
    Request(Map<String, String> query, String contentType, byte[] body) throws UnsupportedEncodingException {
        params = new LinkedHashMap<>(query);
        String type = contentType == null ? "" : contentType;
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
    }

    /** The param's value, "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** Uploaded files by field name. */
    public Map<String, Upload> files() {
        return Collections.unmodifiableMap(files);
    }

    /** The uploaded file of that field, or null. */
    public Upload file(String name) {
        return files.get(name);
    }

    static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return map;
    }

    /** Splits the body on the boundary; ISO-8859-1 keeps one char per byte. */
    private void parseMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) {
                break;
            }
            addPart(all.substring(start + 2, next));
            pos = next + 2;
        }
    }

    private void addPart(String part) {
        int split = part.indexOf("\r\n\r\n");
        String headers = split < 0 ? part : part.substring(0, split);
        byte[] content = split < 0 ? new byte[0]
                : part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
        String name = headerAttr(headers, "name");
        String fileName = headerAttr(headers, "filename");
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.put(name, new Upload(baseName(fileName), content));
        } else {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /** Value of name="..." in the Content-Disposition header, or null. */
    private static String headerAttr(String headers, String attr) {
        String h = new String(headers.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("[;\\s]" + attr + "=\"([^\"]*)\"").matcher(h);
        return m.find() ? m.group(1) : null;
    }

    private static String baseName(String fileName) {
        return fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
    }
}
