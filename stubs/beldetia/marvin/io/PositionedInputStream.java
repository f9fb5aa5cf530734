/*
 * Stand-in for the maker's toolkit class beldetia.marvin.io.PositionedInputStream: an input stream
 * that counts the bytes read and, over a SeekableInputStream, can seek back. Not the maker's code.
 */
package beldetia.marvin.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PositionedInputStream extends FilterInputStream {
    private long position;

    public PositionedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int c = super.read();
        if (c >= 0) position++;
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) position += n;
        return n;
    }

    /**
     * Moves to pos; whence 0 counts from the start of the stream, 1 from the current position.
     */
    public void seek(long pos, int whence) throws IOException {
        long target = whence == 1 ? position + pos : pos;
        if (!(in instanceof SeekableInputStream)) throw new IOException("The input cannot seek");
        ((SeekableInputStream) in).seek(target);
        position = target;
    }
}
