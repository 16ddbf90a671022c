package com.meituan.android.common.dfingerprint.collection.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * An expanded File abstraction that supports Procfs virtual files by pre-loading
 * their content, so it can be passed around as a Parcelable.
 */
class ProcFile extends File implements Parcelable {

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };

    public final String content;

    /**
     * Constructs a ProcFile from a path, and preloads its content into {@link #content}.
     *
     * @param path The file path to be accessed.
     * @throws IOException If the file cannot be accessed, or its content cannot be read or if
     *                     the file is a directory.
     */
    ProcFile(String path) throws IOException {
        super(path);
        content = readFile(path);
    }

    ProcFile(Parcel in) {
        super(in.readString());
        content = in.readString();
    }

    /**
     * Reads line by line and rejoins with "\n", so a trailing newline is dropped and an empty file
     * gives "". The reader is closed even when reading fails, and errors from close are ignored.
     */
    static String readFile(String path) throws IOException {
        BufferedReader br = null;
        try {
            StringBuilder sb = new StringBuilder();
            br = new BufferedReader(new FileReader(path));
            String line = br.readLine();
            String sep = "";
            while (line != null) {
                sb.append(sep).append(line);
                sep = "\n";
                line = br.readLine();
            }
            return sb.toString();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Returns the character count of the preloaded content, not the size reported by the file
     * system.
     */
    @Override
    public long length() {
        return content.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order (path, then content) must match the read order in the Parcel constructor.
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }
}
