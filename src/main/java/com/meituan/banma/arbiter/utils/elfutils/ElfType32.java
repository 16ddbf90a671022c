package com.meituan.banma.arbiter.utils.elfutils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of a 32-bit ELF file that ParseElf32 reads: the header, the section headers and the
 * string tables (each with the name offset of its section), all as the raw little-endian bytes.
 */
public class ElfType32 {
    public elf32_hdr hdr = new elf32_hdr();
    public List<elf32_shdr> shdrList = new ArrayList<>();
    public Map<List<elf32_strtb>, Integer> strtbs = new LinkedHashMap<>();
    public byte[] shstrtab;

    public static class elf32_hdr {
        public byte[] e_ident;
        public byte[] e_type;
        public byte[] e_machine;
        public byte[] e_version;
        public byte[] e_entry;
        public byte[] e_phoff;
        public byte[] e_shoff;
        public byte[] e_flags;
        public byte[] e_ehsize;
        public byte[] e_phentsize;
        public byte[] e_phnum;
        public byte[] e_shentsize;
        public byte[] e_shnum;
        public byte[] e_shstrndx;
    }

    public static class elf32_shdr {
        public byte[] sh_name;
        public byte[] sh_type;
        public byte[] sh_flags;
        public byte[] sh_addr;
        public byte[] sh_offset;
        public byte[] sh_size;
        public byte[] sh_link;
        public byte[] sh_info;
        public byte[] sh_addralign;
        public byte[] sh_entsize;
    }

    /**
     * One NUL-terminated name of a string table.
     */
    public static class elf32_strtb {
        public byte[] str_name;
        public int len;

        @Override
        public String toString() {
            return str_name == null ? "" : new String(str_name, 0, Math.max(0, len - 1));
        }
    }
}
