/*
 * Lists a folder's plain files, skipping subdirectories, sorted by modification time.
 */
package com.aldenex.smartps.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    /**
     * The regular files directly in the directory, newest first. A missing directory gives an empty
     * list.
     */
    public static List<File> listFiles(String dirPath) {
        List<File> files = new ArrayList<>();
        File[] all = new File(dirPath).listFiles();
        // File.listFiles returns null when the path is missing, is not a directory, or cannot be
        // read.
        if (all == null) return files;
        for (File file : all) {
            if (file.isFile()) files.add(file);
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are reversed (b before a) so the sort is descending and the newest
                // file comes first; files with equal times keep their listing order because
                // Collections.sort is stable.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }
}
