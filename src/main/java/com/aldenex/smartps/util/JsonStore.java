/*
 * Loads a JSON file from disk into a typed object with Gson, reading it as UTF-8.
 */
package com.aldenex.smartps.util;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class JsonStore {

    /**
     * Reads the JSON file into an object of the class, nested lists included. A missing or
     * unreadable file gives null.
     */
    public static <T> T fromJson(String filePath, Class<T> cls) {
        // try-with-resources closes the file stream, and a new Gson on each call keeps no state
        // between calls.
        try (Reader reader = new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8)) {
            // Gson also returns null for an empty file, so callers must handle null in that case
            // too.
            return new Gson().fromJson(reader, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
