/*
 * Writes a file so that a failed or broken-off write can fall back to the earlier contents, by
 * keeping the old file beside it with a .bak suffix while writing. startWrite moves the current
 * file aside and opens a fresh stream, finishWrite syncs, closes and drops the backup, and
 * failWrite syncs, closes and puts the backup back. openRead and readFully restore a leftover
 * backup before reading, so each startWrite must be followed by finishWrite or failWrite.
 */
package com.meituan.android.cipstorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class AtomicFile {
    private final File baseName;
    private final File backupName;

    AtomicFile(File baseName) {
        this.baseName = baseName;
        this.backupName = new File(baseName.getPath() + ".bak");
    }

    /**
     * Forces written bytes to the device; returns false only when sync throws, and true for a null
     * stream.
     */
    static boolean sync2(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.getFD().sync();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    File getFile() {
        return this.baseName;
    }

    void finishWrite(FileOutputStream str) {
        if (str != null) {
            sync2(str);

            try {
                str.close();
                this.backupName.delete();
            } catch (IOException e) {
            }

        }
    }

    void delete() {
        this.baseName.delete();
        this.backupName.delete();
    }

    void failWrite(FileOutputStream str) {
        if (str != null) {
            sync2(str);

            try {
                str.close();
                this.baseName.delete();
                this.backupName.renameTo(this.baseName);
            } catch (IOException ignored) {
            }
        }
    }

    FileOutputStream startWrite() throws IOException {
        if (this.baseName.exists()) {
            // If a backup already exists it is kept and the current base file is deleted;
            // otherwise the base file is renamed to become the backup.
            if (!this.backupName.exists()) {
                if (!this.baseName.renameTo(this.backupName)) {
                }
            } else {
                this.baseName.delete();
            }
        }

        FileOutputStream str;
        try {
            str = new FileOutputStream(this.baseName);
        } catch (FileNotFoundException e) {
            // Missing parent directories are created and the open is tried once more; when mkdirs
            // returns false, which includes directories that already exist, an IOException is
            // thrown.
            if (!this.baseName.getParentFile().mkdirs()) {
                throw new IOException("Couldn't create directory " + this.baseName);
            }

            try {
                str = new FileOutputStream(this.baseName);
            } catch (FileNotFoundException e1) {
                throw new IOException("Couldn't create " + this.baseName);
            }
        }

        return str;
    }

    FileInputStream openRead() throws FileNotFoundException {
        // A leftover backup means the last write did not finish; restore it.
        if (this.backupName.exists()) {
            this.baseName.delete();
            this.backupName.renameTo(this.baseName);
        }

        return new FileInputStream(this.baseName);
    }

    byte[] readFully() throws IOException {
        FileInputStream stream = this.openRead();

        byte[] input;
        try {
            int pos = 0;
            // The buffer starts at the size available() reports and grows only when available()
            // reports more than the space left. Example: available 10, read 10, pos 10, then
            // available 5, so a 15-byte array takes the first 10 bytes.
            int avail = stream.available();

            byte[] data;
            for (data = new byte[avail]; true; ) {
                int amt = stream.read(data, pos, data.length - pos);
                if (amt <= 0) {
                    input = data;
                    break;
                }

                pos += amt;
                avail = stream.available();
                if (avail > data.length - pos) {
                    byte[] newData = new byte[pos + avail];
                    System.arraycopy(data, 0, newData, 0, pos);
                    data = newData;
                }
            }
        } finally {
            stream.close();
        }
        return input;
    }
}
