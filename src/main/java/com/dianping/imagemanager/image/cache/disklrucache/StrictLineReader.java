/*
 * Reads text lines from an InputStream through a fixed byte buffer, splitting on LF and dropping a
 * CR directly before it. readLine scans the unread bytes between pos and end and calls fill when
 * they run out. A line that spans several refills is joined in a ByteArrayOutputStream. readLine
 * and close both lock on the stream, and close drops the buffer so later reads throw IOException.
 * End of stream shows up as EOFException, not as a null line.
 */
package com.dianping.imagemanager.image.cache.disklrucache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

class StrictLineReader implements Closeable {
    private final InputStream in;
    private final Charset charset;
    /**
     * buf[pos..end) holds bytes read but not yet returned; end is set to -1 while a line spans a
     * refill, which is what hasUnterminatedLine reports.
     */
    private byte[] buf;
    private int pos;
    private int end;

    public StrictLineReader(InputStream stream, Charset charset) {
        this(stream, 8192, charset);
    }

    public StrictLineReader(InputStream stream, int capacity, Charset charset) {
        if (stream != null && charset != null) {
            if (capacity < 0) {
                throw new IllegalArgumentException("capacity <= 0");
            } else if (!charset.equals(Util.DEFAULT_CHARSET)) {
                throw new IllegalArgumentException("Unsupported encoding");
            } else {
                this.in = stream;
                this.charset = charset;
                this.buf = new byte[capacity];
            }
        } else {
            throw new NullPointerException();
        }
    }

    public void close() throws IOException {
        synchronized (this.in) {
            // A null buffer marks the reader closed, so a second close does not close the stream
            // again.
            if (this.buf != null) {
                this.buf = null;
                this.in.close();
            }

        }
    }

    public String readLine() throws IOException {
        synchronized (this.in) {
            if (this.buf == null) {
                throw new IOException("LineReader is closed");
            } else {
                if (this.pos >= this.end) {
                    this.fill();
                }

                int i = this.pos;

                while (i != this.end) {
                    if (this.buf[i] == 10) {
                        int temp = i;
                        // Example: buffer bytes "ab\r\n" at pos 0 give i = 3 and temp = 2, so the
                        // line is "ab" and pos becomes 4.
                        if (i != this.pos && this.buf[i - 1] == 13) {
                            temp = i - 1;
                        }

                        String str = new String(this.buf, this.pos, temp - this.pos, this.charset.name());
                        this.pos = i + 1;
                        return str;
                    }

                    ++i;
                }

                // No LF is left in the buffer, so the rest is copied out and later refills are
                // appended until an LF turns up; toString strips one trailing CR, which also
                // covers a CR that ended the previous buffer.
                ByteArrayOutputStream out = new ByteArrayOutputStream(this.end - this.pos + 80) {
                    public String toString() {
                        int tempCount = this.count > 0 && this.buf[this.count - 1] == 13 ? this.count - 1 : this.count;

                        try {
                            return new String(this.buf, 0, tempCount, StrictLineReader.this.charset.name());
                        } catch (UnsupportedEncodingException e) {
                            throw new AssertionError(e);
                        }
                    }
                };

                while (true) {
                    out.write(this.buf, this.pos, this.end - this.pos);
                    // If fill then throws EOFException, end stays -1, so hasUnterminatedLine
                    // reports that bytes after the last LF were consumed without forming a line.
                    this.end = -1;
                    this.fill();
                    i = this.pos;

                    while (i != this.end) {
                        if (this.buf[i] == 10) {
                            if (i != this.pos) {
                                out.write(this.buf, this.pos, i - this.pos);
                            }

                            this.pos = i + 1;
                            return out.toString();
                        }

                        ++i;
                    }
                }
            }
        }
    }

    public boolean hasUnterminatedLine() {
        return this.end == -1;
    }

    private void fill() throws IOException {
        // A refill overwrites the whole buffer, so pos..end must already be consumed or copied.
        int result = this.in.read(this.buf, 0, this.buf.length);
        if (result == -1) {
            throw new EOFException();
        } else {
            this.pos = 0;
            this.end = result;
        }
    }
}
