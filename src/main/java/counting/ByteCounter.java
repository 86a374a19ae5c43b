/*
 * Counts bytes written without storing them; each write overload adds to one running long total
 * read by getByteCount.
 */
package counting;

import java.io.OutputStream;

final class ByteCounter extends OutputStream {
    private long byteCount;

    ByteCounter() {
        this.byteCount = 0L;
    }

    @Override
    public void write(int b) {
        ++this.byteCount;
    }

    @Override
    public void write(byte[] b) {
        this.byteCount += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The last test catches int overflow: off=1, len=Integer.MAX_VALUE sums to a negative
        // value that passes the upper bound alone.
        if (off >= 0 && off <= b.length && len >= 0 && off + len <= b.length && off + len >= 0) {
            this.byteCount += len;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    long getByteCount() {
        return this.byteCount;
    }
}
