/* Stand-in for the maker's toolkit class beldetia.marvin.io.SeekableInputStream: a file input stream that can seek. Not the maker's code. */
package beldetia.marvin.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class SeekableInputStream extends InputStream {
    private final RandomAccessFile file;

    public SeekableInputStream(File f) throws IOException {
        file = new RandomAccessFile(f, "r");
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
