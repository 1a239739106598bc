/*
 * Reads the human-readable names stored in a TrueType font's "name" table. readFontName creates a
 * reader, and load opens the file and hands it to parseNameTable. parseNameTable walks the table
 * directory to the name table and stores each record's string under its name ID. getPreferredName
 * then picks the full name or the family name. A file that is missing, cannot be read, has another
 * signature, lacks a name table or has neither name gives null.
 */
package com.aldenex.smartps.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class MetadataReader {
    /**
     * Name IDs as defined for the name table; ID_COPYRIGHT keeps its default value 0.
     */
    public static int ID_COPYRIGHT;
    public static int ID_FAMILY = 1;
    public static int ID_SUBFAMILY = 2;
    public static int ID_UNIQUE_ID = 3;
    public static int ID_FULL_NAME = 4;
    public static int ID_VERSION = 5;
    public static int ID_POSTSCRIPT = 6;
    public static int ID_TRADEMARK = 7;
    public static int ID_MANUFACTURER = 8;
    public static int ID_DESIGNER = 9;
    public static int ID_DESCRIPTION = 10;
    public static int ID_VENDOR_URL = 11;
    public static int ID_DESIGNER_URL = 12;
    public static int ID_LICENSE = 13;
    public static int ID_LICENSE_URL = 14;

    /**
     * Maps each name ID to its decoded string. When several records share an ID, for example one
     * per platform or language, the last one read wins.
     */
    private Map<Integer, String> nameTable = new HashMap<>();

    public static String readFontName(String fontFile) {
        // A missing file returns null before any reading. An IOException, including reaching the
        // end of a truncated file, also ends in null.
        if (!new File(fontFile).exists()) return null;
        MetadataReader reader = new MetadataReader();
        try {
            reader.load(fontFile);
            return reader.getPreferredName();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void parseNameTable(RandomAccessFile raf) throws IOException {
        short majorVersion = raf.readShort();
        short minorVersion = raf.readShort();
        short tableCount = raf.readShort();
        boolean hasNameTable = false;

        // The first four bytes must be the 0x00010000 version. Any other signature, such as a
        // CFF-based OTTO font, leaves nameTable empty.
        if (majorVersion != 1 || minorVersion != 0) {
            return;
        }
        // table records start after the 12-byte offset table
        raf.seek(12L);

        byte[] tag = new byte[4];
        TableEntry entry = new TableEntry();
        TableHeader header = new TableHeader();
        // Each table record is 16 bytes: tag, checksum, offset and length. The search stops at the
        // record tagged name, so entry keeps that record's offset.
        for (int i = 0; i < tableCount; i++) {
            raf.read(tag);
            entry.tag = new String(tag);

            entry.checksum = raf.readInt();
            entry.offset = raf.readInt();
            entry.length = raf.readInt();
            if ("name".equalsIgnoreCase(entry.tag)) {
                hasNameTable = true;
                break;
            }
            if (entry.tag == null || entry.tag.length() == 0)
                break;
        }
        if (!hasNameTable) return;

        // The name table starts with its format, its record count and the offset of its string
        // storage from the start of the table.
        raf.seek(entry.offset);
        header.format = raf.readShort();
        header.recordCount = raf.readShort();
        header.stringOffset = raf.readShort();

        NameRecord rec = new NameRecord();
        // Each name record is 12 bytes. Its string lies at table offset + stringOffset + record
        // offset, so the reader jumps there and then seeks back to dataPos for the next record.
        for (int i = 0; i < header.recordCount; i++) {
            rec.platformId = raf.readShort();
            rec.encodingId = raf.readShort();
            rec.languageId = raf.readShort();
            rec.nameId = raf.readShort();
            rec.length = raf.readUnsignedShort();
            rec.offset = raf.readUnsignedShort();

            long dataPos = raf.getFilePointer();
            byte[] recBuf = new byte[rec.length];
            raf.seek(entry.offset + rec.offset + header.stringOffset);
            raf.read(recBuf);
            // Decoded as UTF-16, which reads the bytes as big-endian when no byte-order mark is
            // present.
            String recStr = new String(recBuf, Charset.forName("utf-16"));

            nameTable.put(rec.nameId, recStr);
            raf.seek(dataPos);
        }
    }

    public String getPreferredName() {
        if (nameTable.containsKey(ID_FULL_NAME))
            return nameTable.get(ID_FULL_NAME);
        if (nameTable.containsKey(ID_FAMILY))
            return nameTable.get(ID_FAMILY);
        return null;
    }

    public void load(String filename) throws IOException {
        // Clearing first keeps a reused reader from mixing names from two files.
        nameTable.clear();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filename, "r");
            parseNameTable(raf);
        } finally {
            // Close is always attempted, and its exceptions, including the NullPointerException
            // when opening failed, are swallowed so they cannot hide the exception from opening or
            // parsing.
            try {
                raf.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String toString() {
        return nameTable.toString();
    }

    /**
     * Holds the table record being read; one instance is reused for every record.
     */
    public class TableEntry {
        public String tag;
        public int checksum;
        public int offset;
        public int length;
    }

    /**
     * Holds the fields of one name record; one instance is reused for every record.
     */
    public class NameRecord {
        public int platformId;
        public int encodingId;
        public int languageId;
        public int nameId;
        public int length;
        public int offset;
    }

    /**
     * Holds the three fields read from the start of the name table.
     */
    public class TableHeader {
        public int format;
        public int recordCount;
        public int stringOffset;
    }
}
