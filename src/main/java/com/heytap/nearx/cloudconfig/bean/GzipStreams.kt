/*
 * Small okio helpers that compress and decompress byte arrays in memory and open file streams.
 */
package com.heytap.nearx.cloudconfig.bean

import okio.Buffer
import okio.BufferedSink
import okio.GzipSink
import okio.GzipSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.File

/** gzip and file streams for requests and downloaded configs, over okio. */
object GzipStreams {
    /** Compresses [bytes]. */
    fun gzip(bytes: ByteArray): ByteArray {
        val out = Buffer()
        // use closes the gzip sink, which flushes it and writes the gzip trailer; reading out
        // before the close would give incomplete data.
        GzipSink(out).buffer().use { it.write(bytes) }
        return out.readByteArray()
    }

    /**
     * Input that is not gzip data makes GzipSource throw an IOException.
     */
    fun ungzip(bytes: ByteArray): ByteArray = GzipSource(Buffer().write(bytes)).buffer().use { it.readByteArray() }

    /** Reads [source] gunzipped. */
    fun gzip(source: Source): Source = GzipSource(source)

    fun source(file: File): Source = file.source()

    /**
     * Opens the file for overwriting, not appending.
     */
    fun sink(file: File): Sink = file.sink()

    /**
     * The caller must close the buffered sink to flush what it holds.
     */
    fun buffer(sink: Sink): BufferedSink = sink.buffer()
}
