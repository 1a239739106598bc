/*
 * Plain JUnit tests, without Robolectric, of ChineseMoney.toChineseAmount and
 * MetadataReader.readFontName. The font helper writes a minimal sfnt file into a temporary folder.
 * That file holds a version word and two table records: "head", filled with zeros, and a "name"
 * table of Windows Unicode English entries. Each font test therefore varies only the version and
 * the name IDs.
 */
package com.aldenex.smartps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ChineseMoney's amounts in words and MetadataReader's font names. */
public class BuildUtilTest {
    /**
     * The folder and every font file written into it are removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chineseAmounts() {
        assertEquals("零元整", ChineseMoney.toChineseAmount(0));
        assertEquals("壹拾元整", ChineseMoney.toChineseAmount(10));
        // The zero inside the integer part is read once as 零, and with no 分 after 叁角 there is no
        // 整.
        assertEquals("壹仟零伍元叁角", ChineseMoney.toChineseAmount(1005.3));
        // Ten million reads as 壹仟万, with the 万 unit written once after its group.
        assertEquals("壹仟万元整", ChineseMoney.toChineseAmount(10_000_000));
        assertEquals("负壹拾贰元叁角肆分", ChineseMoney.toChineseAmount(-12.34));
        // A zero 角 between the yuan and a nonzero 分 is read as 零.
        assertEquals("贰拾元零伍分", ChineseMoney.toChineseAmount(20.05));
        // The empty thousands and hundreds places between 万 and 拾 collapse into a single 零.
        assertEquals("壹拾万零壹拾元整", ChineseMoney.toChineseAmount(100010));
    }

    @Test
    public void chineseAmountRoundsCentsHalfUp() {
        // 0.125 is exact in binary, so 12.5 cents is a true half and rounds up to 13; 1.999 gives
        // 199.9 cents, which rounds to 200, a whole 2 yuan.
        assertEquals("壹角叁分", ChineseMoney.toChineseAmount(0.125));
        assertEquals("贰元整", ChineseMoney.toChineseAmount(1.999));
        assertEquals("壹角贰分", ChineseMoney.toChineseAmount(0.124));
    }

    @Test
    public void fontNamePrefersFullNameOverFamily() throws IOException {
        // Name ID 1 is the family and ID 4 the full name; when both are present, the full name is
        // returned.
        File font = font(0x00010000, new int[] {1, 4}, new String[] {"Demo Sans", "Demo Sans Bold"});
        assertEquals("Demo Sans Bold", MetadataReader.readFontName(font.getPath()));
        // ID 2 is the subfamily, which is not chosen, so the family is used.
        File familyOnly = font(0x00010000, new int[] {1, 2}, new String[] {"Demo Sans", "Regular"});
        assertEquals("Demo Sans", MetadataReader.readFontName(familyOnly.getPath()));
    }

    @Test
    public void fontNameIsNullForMissingOrOtherVersion() throws IOException {
        // A missing file gives null rather than an exception.
        assertNull(MetadataReader.readFontName(new File(tmp.getRoot(), "none.ttf").getPath()));
        // "OTTO" (CFF OpenType) is not sfnt version 1.0
        File otto = font(0x4F54544F, new int[] {4}, new String[] {"Demo Sans Bold"});
        assertNull(MetadataReader.readFontName(otto.getPath()));
        // With neither ID 1 nor ID 4 present, no name is found.
        File noNames = font(0x00010000, new int[] {2}, new String[] {"Regular"});
        assertNull(MetadataReader.readFontName(noNames.getPath()));
    }

    /** A TrueType file with a "head" table record followed by a name table holding UTF-16BE names. */
    private File font(int version, int[] nameIds, String[] names) throws IOException {
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ByteArrayOutputStream nameTable = new ByteArrayOutputStream();
        DataOutputStream name = new DataOutputStream(nameTable);
        name.writeShort(0);
        name.writeShort(names.length);
        // String storage starts after the 6-byte header and one 12-byte record per name, and the
        // offsets written below are relative to it.
        name.writeShort(6 + 12 * names.length);
        for (int i = 0; i < names.length; i++) {
            byte[] text = names[i].getBytes(StandardCharsets.UTF_16BE);
            // Platform 3 with encoding 1 is Windows Unicode, and 0x409 is US English, which
            // matches the UTF-16BE text.
            name.writeShort(3);
            name.writeShort(1);
            name.writeShort(0x409);
            name.writeShort(nameIds[i]);
            name.writeShort(text.length);
            // Each string's offset is the storage length so far, so the strings are packed in
            // record order.
            name.writeShort(strings.size());
            strings.write(text);
        }
        name.write(strings.toByteArray());

        // 54 bytes, the size of a head table, all zero.
        byte[] head = new byte[54];
        // The 12-byte offset table and two 16-byte table records come first, so head starts at 44
        // and name at 98.
        int headOffset = 12 + 2 * 16;
        int nameOffset = headOffset + head.length;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeInt(version);
        // Two tables; search range 32, entry selector 1 and range shift 0 are the binary-search
        // fields for two records.
        out.writeShort(2);
        out.writeShort(32);
        out.writeShort(1);
        out.writeShort(0);
        out.writeBytes("head");
        // Checksums are left at zero.
        out.writeInt(0);
        out.writeInt(headOffset);
        out.writeInt(head.length);
        out.writeBytes("name");
        out.writeInt(0);
        out.writeInt(nameOffset);
        out.writeInt(nameTable.size());
        out.write(head);
        out.write(nameTable.toByteArray());

        File f = tmp.newFile();
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(file.toByteArray());
        }
        return f;
    }
}
