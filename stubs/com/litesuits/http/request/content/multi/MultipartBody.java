// Stand-in for the LiteHttp library's MultipartBody: file parts written as multipart/form-data.
// A file that is missing (or null) is not added: addPart throws FileNotFoundException.
package com.litesuits.http.request.content.multi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MultipartBody {
    private final String boundary = "----part" + System.nanoTime();
    private final List<Part> parts = new ArrayList<Part>();

    private static class Part {
        String name;
        File file;
        String mimeType;
    }

    public MultipartBody addPart(String name, File file, String mimeType) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        Part part = new Part();
        part.name = name;
        part.file = file;
        part.mimeType = mimeType;
        parts.add(part);
        return this;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name
                    + "\"; filename=\"" + part.file.getName() + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(part.file.toPath()));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
