// Stand-in for the archive library's Decoding (com.dianping.archive): an object that fills its
// members from an Unarchiver, reading member hashes until the end of its record.
package com.dianping.archive;

public interface Decoding {

    void decode(Unarchiver unarchiver) throws ArchiveException;
}
