/*
 * Runs a list of ImageHeaderParser instances in order over one image source (file descriptor,
 * stream or byte buffer) and returns the first definite answer: an orientation other than -1 or an
 * ImageType other than UNKNOWN. Each source-specific wrapper rewinds its source after every
 * parser, whether the parser returns or throws, so the next parser starts from the beginning. A
 * null stream or buffer returns -1 or UNKNOWN without calling any parser, and an empty parser list
 * gives the same defaults. An IOException from a parser propagates and ends the loop.
 */
package com.bumptech.glide.load;

import pool.BytePool;

import streams.PooledInputStream;

import buffers.ByteBufferUtils;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class ImageHeaderParserUtils {

    private interface OrientationParser {
        int parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeParser {
        ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * For each parser it rewinds the descriptor, wraps a new FileInputStream over it in a pooled
     * stream, then calls release on that stream and rewinds the descriptor again in finally, so
     * the next parser or the caller gets it back at the start.
     */
    public static int getOrientationFromFd(List list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final BytePool bytePool) throws IOException {
        return tryEachOrientationParser(list, new OrientationParser() {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException {
                PooledInputStream pooledInputStream = null;
                try {
                    pooledInputStream = new PooledInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), bytePool);
                    return imageHeaderParser.getOrientation(pooledInputStream, bytePool);
                } finally {
                    if (pooledInputStream != null) {
                        pooledInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * A stream without mark support is wrapped in a pooled stream, and the parsers read the
     * caller's stream through that wrapper.
     */
    public static int getOrientationFromStream(List list, final InputStream inputStream, final BytePool bytePool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        InputStream pooledInputStream = inputStream;
        if (!inputStream.markSupported()) {
            pooledInputStream = new PooledInputStream(inputStream, bytePool);
        }
        // Mark so that each parser can reset the stream to the start.
        pooledInputStream.mark(5242880);
        // With a 5242880-byte (5 MiB) read limit, a parser that reads further may cause the reset
        // in finally to throw IOException.
        final InputStream markedStream = pooledInputStream;
        return tryEachOrientationParser(list, new OrientationParser() {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, bytePool);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * ByteBufferUtils.rewind runs after each parser so that every parser reads the same buffer
     * from its start.
     */
    public static int getOrientationFromBuffer(List list, final ByteBuffer byteBuffer, final BytePool bytePool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return tryEachOrientationParser(list, new OrientationParser() {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, bytePool);
                } finally {
                    ByteBufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first result that is not -1; for example, parsers answering -1, 6 and 3 give 6,
     * and the third parser is never called.
     */
    private static int tryEachOrientationParser(List list, OrientationParser orientationParser) throws IOException {
        int size = list.size();
        for (int i10 = 0; i10 < size; i10++) {
            int iParse = orientationParser.parse((ImageHeaderParser) list.get(i10));
            if (iParse != -1) {
                return iParse;
            }
        }
        return -1;
    }

    /**
     * Uses the same descriptor handling as getOrientationFromFd, except that getType is called
     * without the pool.
     */
    public static ImageType getTypeFromFd(List list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final BytePool bytePool) throws IOException {
        return tryEachTypeParser(list, new TypeParser() {
            @Override
            public ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                PooledInputStream pooledInputStream = null;
                try {
                    pooledInputStream = new PooledInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), bytePool);
                    return imageHeaderParser.getType(pooledInputStream);
                } finally {
                    if (pooledInputStream != null) {
                        pooledInputStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageType getTypeFromStream(List list, final InputStream inputStream, final BytePool bytePool) throws IOException {
        if (inputStream == null) {
            return ImageType.UNKNOWN;
        }
        InputStream pooledInputStream = inputStream;
        if (!inputStream.markSupported()) {
            pooledInputStream = new PooledInputStream(inputStream, bytePool);
        }
        // Mark so that each parser can reset the stream to the start.
        pooledInputStream.mark(5242880);
        // Shares the mark-and-reset scheme of getOrientationFromStream, including its 5 MiB read
        // limit before reset may fail.
        final InputStream markedStream = pooledInputStream;
        return tryEachTypeParser(list, new TypeParser() {
            @Override
            public ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Takes no BytePool because no stream is wrapped here and getType on a buffer does not take
     * one.
     */
    public static ImageType getTypeFromBuffer(List list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }
        return tryEachTypeParser(list, new TypeParser() {
            @Override
            public ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Follows the same first-hit rule as tryEachOrientationParser, with UNKNOWN as the miss value.
     */
    private static ImageType tryEachTypeParser(List list, TypeParser typeParser) throws IOException {
        int size = list.size();
        int i10 = 0;
        while (i10 < size) {
            ImageType imageTypeParse = typeParser.parse((ImageHeaderParser) list.get(i10));
            if (imageTypeParse != ImageType.UNKNOWN) {
                return imageTypeParse;
            }
            i10++;
        }
        return ImageType.UNKNOWN;
    }
}
