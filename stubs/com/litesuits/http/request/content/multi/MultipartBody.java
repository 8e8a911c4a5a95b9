package com.litesuits.http.request.content.multi;

import java.io.File;
import java.io.FileNotFoundException;

/** SKELETON - to be written (issue 6) */
public class MultipartBody {
    public MultipartBody addPart(String name, File file, String mimeType) throws FileNotFoundException {
        return this;
    }
}
