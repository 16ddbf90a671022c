/*
 * Scans the shared libraries mapped into the current process for string-table entries that contain
 * given keywords. initScanInject passes control to readMaps, which walks /proc/self/maps, picks
 * the .so paths that pass a filter, loads each file whole with readElfFile and hands the bytes to
 * parseElfFile. parseElfFile decodes the header with the 32-bit ELF layout, then the section
 * header table, then every string-table section, all into the static type_32, which each call
 * resets first. The first library whose strings match is stored with the matching string in
 * elfinjectinfo, and the scan stops there.
 */
package com.meituan.banma.arbiter.utils.elfutils;

import com.meituan.banma.shadow.ShadowLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParseElf32 {
    private static final String VENDER = "/vendor/lib";
    private static final String SYS = "/system/lib";
    private static final String SAN = "sandhook";
    private static final String CYDIA = "cydia";
    private static final String RIRU = "riru";
    private static final String FAST = "fasthook";
    private static final String xXPOSEDx = "xposed";
    private static final String EDXP = "edxp.";
    private static final String proc = "/proc/self/maps";

    /**
     * Shared parse state reused across calls: parseElfFile clears its lists and parseHeader
     * overwrites the header, so only one file's data is held at a time.
     */
    private static ElfType32 type_32 = new ElfType32();
    /**
     * Holds the last hit as "libraryPath&matchedString"; it stays empty when nothing matched.
     */
    private static String elfinjectinfo = "";


    /**
     * Reads the whole file into memory in 1024-byte chunks; on any error it logs the message and
     * returns null, and both streams are closed either way.
     */
    public static byte[] readElfFile(String path) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;

        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int readLenOnce = 0;
            while ((readLenOnce = fis.read(buf)) != -1) {
                bos.write(buf, 0, readLenOnce);
            }
            return bos.toByteArray();//直接得到读取到的全部字节
        } catch (Exception e) {
            ShadowLog.e("shadow", e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    ShadowLog.e("shadow", e.getMessage());
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    ShadowLog.e("shadow", e.getMessage());
                }
            }
        }
        return null;
    }


    /**
     * Returns null for null input; an offset or length past the end of data throws, which is why
     * readMaps guards the parseElfFile call.
     */
    private static byte[] copyBytes(byte[] data, int offset, int len) {
        if (data == null) {
            return null;
        }
        byte[] filedata = new byte[len];
        System.arraycopy(data, offset, filedata, 0, len);
        return filedata;
    }

    /**
     * Decodes four bytes as a little-endian int; for example 0x34,0x12,0x00,0x00 gives 0x1234, and
     * b[3] supplies the sign bit.
     */
    private static int byte2Int(byte[] b) {
        return (b[0] & 0xff)
                | (b[1] << 8 & 0xff00) // | 表示安位或
                | (b[2] << 24 >>> 8) | (b[3] << 24);
    }

    /**
     * Decodes two bytes as a little-endian signed short; 0x28,0x00 gives 40, and values above
     * 0x7FFF come out negative.
     */
    private static short byte2Short(byte[] b) {
        short a = 0;
        a = (short) (b[0] & 0xFF);
        a |= (short) ((short) (b[1] & 0xFF) << 8);
        return a;
    }

    /**
     * The three parse steps must run in this order, because section headers need the header's
     * offsets and string tables need the section headers.
     */
    public static String parseElfFile(byte[] data, String[] handles) {
        type_32.shdrList.clear();
        type_32.strtbs.clear();
        parseHeader(data);
        parseSectionHeaderList(data);
        parseStringTableList(data);
        String inject = null;
        for (Map.Entry<List<ElfType32.elf32_strtb>, Integer> entry : type_32.strtbs.entrySet()) {
            // Once one string table has produced a match, the remaining tables are not examined.
            if (inject != null) {
                break;
            }
            boolean find = false;
            for (ElfType32.elf32_strtb elf32_strtb : entry.getKey()) {
                String str = elf32_strtb.toString().trim().toLowerCase();
                // Strings that mention ".so" or start with "." are skipped unless the previous
                // string matched; after a match, later strings in the same table are tested too
                // and can replace inject.
                if ((!str.contains(".so") && !str.startsWith(".")) || find) {
                    for (String handle : handles) {
                        if (str.contains(handle.toLowerCase())) {
                            inject = str;
                            find = true;
                            break;
                        }
                        // Reset after each keyword that misses, so find stays true only when the
                        // last string tested matched.
                        find = false;
                    }
                }
            }
        }
        return inject;
    }

    /**
     * Copies the fixed fields of the ELF header at their 32-bit layout offsets, bytes 0 to 51;
     * null data raises an Error rather than an Exception.
     */
    private static void parseHeader(byte[] data) {
        if (data == null) {
            throw new Error("data is null");
        }
        type_32.hdr.e_ident = copyBytes(data, 0, 16);
        type_32.hdr.e_type = copyBytes(data, 16, 2);
        type_32.hdr.e_machine = copyBytes(data, 18, 2);
        type_32.hdr.e_version = copyBytes(data, 20, 4);
        type_32.hdr.e_entry = copyBytes(data, 24, 4);
        type_32.hdr.e_phoff = copyBytes(data, 28, 4);
        type_32.hdr.e_shoff = copyBytes(data, 32, 4);
        type_32.hdr.e_flags = copyBytes(data, 36, 4);
        type_32.hdr.e_ehsize = copyBytes(data, 40, 2);
        type_32.hdr.e_phentsize = copyBytes(data, 42, 2);
        type_32.hdr.e_phnum = copyBytes(data, 44, 2);
        type_32.hdr.e_shentsize = copyBytes(data, 46, 2);
        type_32.hdr.e_shnum = copyBytes(data, 48, 2);
        type_32.hdr.e_shstrndx = copyBytes(data, 50, 2);
    }


    /**
     * Walks e_shnum entries starting at e_shoff with a stride of e_shentsize; for example e_shoff
     * 0x1000 and size 40 place entry 2 at 0x1050. A count that decodes as negative runs no
     * iterations.
     */
    private static void parseSectionHeaderList(byte[] data) {
        int offset = byte2Int(type_32.hdr.e_shoff);
        short shentsize = byte2Short(type_32.hdr.e_shentsize);
        int shnum = byte2Short(type_32.hdr.e_shnum);
        for (int i = 0; i < shnum; i++) {
            type_32.shdrList.add(parseSectionHeader(data, offset));
            offset += shentsize;
        }
    }


    /**
     * Reads one 40-byte section header as ten 4-byte fields, each copied raw and left undecoded.
     */
    private static ElfType32.elf32_shdr parseSectionHeader(byte[] data, int offset) {
        ElfType32.elf32_shdr elf32_shdr = new ElfType32.elf32_shdr();
        elf32_shdr.sh_name = copyBytes(data, offset, 4);
        elf32_shdr.sh_type = copyBytes(data, offset + 4, 4);
        elf32_shdr.sh_flags = copyBytes(data, offset + 8, 4);
        elf32_shdr.sh_addr = copyBytes(data, offset + 12, 4);
        elf32_shdr.sh_offset = copyBytes(data, offset + 16, 4);
        elf32_shdr.sh_size = copyBytes(data, offset + 20, 4);
        elf32_shdr.sh_link = copyBytes(data, offset + 24, 4);
        elf32_shdr.sh_info = copyBytes(data, offset + 28, 4);
        elf32_shdr.sh_addralign = copyBytes(data, offset + 32, 4);
        elf32_shdr.sh_entsize = copyBytes(data, offset + 36, 4);
        return elf32_shdr;
    }

    private static void parseStringTableList(byte[] data) {
        for (int i = 0; i < type_32.shdrList.size(); i++) {
            ElfType32.elf32_shdr elf32_shdr = type_32.shdrList.get(i);
            // Type 3 is the ELF string-table section type; only those sections are split into
            // strings.
            if (byte2Int(elf32_shdr.sh_type) == 3) {
                int e_shstrndx = byte2Short(type_32.hdr.e_shstrndx);
                int str_offset = byte2Int(elf32_shdr.sh_offset);
                int str_size = byte2Int(elf32_shdr.sh_size);
                List<ElfType32.elf32_strtb> strtbs = parseStringTableList(data,
                        str_offset, str_size);
                // The key is the list of strings and the value is the section's name offset, so
                // the map is iterated for its content and not looked up by key.
                type_32.strtbs.put(strtbs, byte2Int(elf32_shdr.sh_name));
                // The table at index e_shstrndx holds the section names, so its raw bytes are also
                // kept as shstrtab.
                if (e_shstrndx == i) {
                    type_32.shstrtab = copyBytes(data, str_offset, str_size);
                }
            }
        }
    }

    /**
     * Splits a region at zero bytes, and each entry keeps its terminating zero: "ab\0c\0" gives
     * "ab\0" of length 3 and "c\0" of length 2. Trailing bytes with no terminator are dropped, and
     * a leading zero gives an entry of length 1.
     */
    private static List<ElfType32.elf32_strtb> parseStringTableList(byte[] data,
                                                                    int offset, int len) {
        List<ElfType32.elf32_strtb> strtbs = new ArrayList<ElfType32.elf32_strtb>();
        int inner_offset = offset;
        int strtb_offset = offset;
        while (inner_offset < offset + len) {
            byte tmp = data[inner_offset++];
            if (tmp == (byte) 0) {
                ElfType32.elf32_strtb strtb = new ElfType32.elf32_strtb();
                strtb.len = inner_offset - strtb_offset;
                strtb.str_name = copyBytes(data, strtb_offset, strtb.len);
                strtbs.add(strtb);
                strtb_offset = inner_offset;
            }
        }
        return strtbs;
    }


    /**
     * Returns quietly when handles is null or the maps file is absent; any read error ends the
     * scan without a result.
     */
    private static void readMaps(String str, String[] handles) {
        if (handles == null) {
            return;
        }
        InputStream inputStream = null;
        try {
            File mapFile = new File(proc);
            if (!mapFile.exists()) {
                return;
            }
            inputStream = new FileInputStream(mapFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line;
            while ((line = br.readLine()) != null) {
                // Only mappings whose line ends in ".so" are considered, and the path is taken as
                // the last space-separated field.
                if (line.endsWith(".so")) {
                    String[] fields = line.split(" ");
                    if (fields.length > 2) {
                        String field = fields[fields.length - 1];
                        // Skip the app's own libraries and system/vendor libraries unless they look like hook frameworks
                        boolean filter = !(field.contains(str)
                                || (field.contains(str) || field.contains(VENDER)
                                || field.contains(SYS) || field.contains(str))
                                && !field.contains(xXPOSEDx)
                                && !field.contains(EDXP)
                                && !field.contains(CYDIA)
                                && !field.contains(SAN)
                                && !field.contains(RIRU)
                                && !field.contains(FAST));
                        // Because && binds tighter than ||, the filter rejects any path containing
                        // str outright, rejects vendor and system libraries unless the path names
                        // one of the listed hook frameworks, and accepts every other library.
                        if (filter) {
                            byte[] data = readElfFile(field);
                            if (data == null) {
                                // Unreadable files are skipped instead of ending the scan.
                                continue;
                            }
                            String filed;
                            try {
                                filed = parseElfFile(data, handles);
                            } catch (Exception e) {
                                // Malformed or truncated files can throw during parsing, so they
                                // are skipped as well.
                                continue;
                            }
                            if (filed != null) {
                                elfinjectinfo = field + "&" + filed;
                                // Only the first matching library is kept.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

    }


    /**
     * str marks the paths to skip outright, and switchs lists the keywords to search for; a null
     * list does nothing.
     */
    public static void initScanInject(String str, String[] switchs) {
        if (switchs == null) {
            return;
        }
        readMaps(str, switchs);
    }
}
