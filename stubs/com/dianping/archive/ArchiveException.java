// Stand-in for the archive library's ArchiveException (com.dianping.archive, not served by any
// registry): thrown when archive bytes do not hold what the reader asked for.
package com.dianping.archive;

public class ArchiveException extends Exception {

    public ArchiveException(String message) {
        super(message);
    }
}
