/*
 * Carries one HTTP/3 exchange over a quiche Handler bound to a shared Connection. Construction
 * turns the header list into a map and sends it at once, ending the stream when there is no body;
 * the body then goes out through sink in chunks of up to MAX_DATA_SIZE bytes, response headers
 * come from takeHeaders and the response body from source. closeStream stores an error code that
 * makes later sink writes and source reads throw. Sink and source share one StreamTimeout whose
 * timedOut does nothing, so waits are bounded by the readTimeout and writeTimeout handed to the
 * handler.
 */
package com.heytap.nearx.tap

import com.heytap.common.Logger
import com.heytap.nearx.net.quiche.Connection
import com.heytap.nearx.net.quiche.Handler
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.LinkedHashMap
import okio.AsyncTimeout
import okio.Buffer
import okio.Sink
import okio.Source
import okio.Timeout

internal class Http3Stream(connection: Connection, headers: List<Http3Header>, private val endStream: Boolean, private val logger: Logger, private val readTimeout: Long, private val writeTimeout: Long) {

    val source: Source
    val sink: Sink
    private val handler: Handler
    private val timeout = StreamTimeout()
    private var errorCode: ErrorCode? = null

    init {
        // A LinkedHashMap keeps header order, but a repeated name keeps only its last value: two
        // "cookie" headers send just the second.
        val realHeaders = LinkedHashMap<String, String>()
        headers.forEach {
            // Names are decoded as US-ASCII and values as UTF-8.
            val key = it.name.string(StandardCharsets.US_ASCII)
            val value = it.value.string(Charsets.UTF_8)
            realHeaders[key] = value
        }
        source = StreamSource()
        sink = StreamSink()
        handler = Handler(connection)
        handler.sendHeaders(realHeaders, endStream, writeTimeout)
    }

    /**
     * Calls are serialized on this stream.
     */
    @Synchronized
    @Throws(Http3IOException::class)
    internal fun takeHeaders() : Map<String, String> {
        logger.debug("TapHttp", "[Http3Stream][takeHeaders]enter")
        try {
            return handler.receiveHeaders(readTimeout)
        } catch (e: IOException) {
            logger.debug("TapHttp", "Http3 take headers failed: $e")
            throw Http3IOException(e)
        }
    }

    internal fun closeStream(errorCode: ErrorCode) {
        logger.debug("TapHttp", "[Http3Stream][close]$errorCode")
        this.errorCode = errorCode
    }

    private inner class StreamSink : Sink {
        /**
         * One direct buffer is reused for every frame this sink sends.
         */
        private val writeBuffer: ByteBuffer = ByteBuffer.allocateDirect(MAX_DATA_SIZE)

        private var closed = false

        init {
            // rewind then flip leaves position and limit at 0, so the buffer starts empty.
            writeBuffer.rewind().flip()
        }

        @Throws(IOException::class)
        override fun flush() {
            // With endStream the headers already ended the stream, so body calls do nothing and
            // written data is dropped.
            if (endStream) {
                return
            }
            emitFrame()
        }

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            if (endStream) {
                return
            }
            if (closed) {
                throw Http3IOException("stream closed")
            }
            if (errorCode != null) {
                throw Http3IOException("error code: ${errorCode?.httpCode}")
            }
            var remaining = byteCount
            while (remaining > 0) {
                // clear, read and flip leave the buffer holding just the bytes read: 25,000 bytes
                // go out as frames of 10,000, 10,000 and 5,000.
                writeBuffer.clear()
                val toWrite = source.read(writeBuffer)
                writeBuffer.flip()
                writeBuffer.rewind()
                // A read that gives no bytes ends the loop even if remaining is still above zero.
                if (toWrite > 0) {
                    remaining -= toWrite
                    emitFrame()
                } else {
                    break
                }
            }
        }

        @Throws(IOException::class)
        private fun emitFrame() {
            logger.debug("TapHttp", "[FramingSink][emit]")
            if (closed) {
                throw Http3IOException("stream closed")
            }
            try {
                handler.sendBody(writeBuffer, false, writeTimeout)
                // Resets the buffer to empty after sending, so a later flush sends no bytes twice.
                writeBuffer.rewind()
                writeBuffer.flip()
            } catch (e: IOException) {
                logger.debug("TapHttp", "Http3 send body failed: $e")
                throw Http3IOException(e)
            }
        }

        @Throws(IOException::class)
        override fun close() {
            if (endStream || closed) {
                return
            }
            try {
                // Set before sending, so a failed final send still leaves the sink closed.
                closed = true
                writeBuffer.rewind()
                writeBuffer.flip()
                // Sends the empty buffer with the end flag to finish the request body.
                handler.sendBody(writeBuffer, true, writeTimeout)
            } catch (e: IOException) {
                logger.debug("TapHttp", "Http3 send body failed: $e")
                throw Http3IOException(e)
            }
        }

        override fun timeout(): Timeout {
            return timeout
        }
    }

    private inner class StreamSource : Source {

        private val receiveBuffer = ByteBuffer.allocateDirect(MAX_DATA_SIZE)

        private var endOfStream = false
        private var closed = false


        override fun close() {
            closed = true
            // Shuts down the read side only if the peer's end was not yet reached.
            if (!endOfStream) {
                handler.shutdown(Handler.StreamDirection.READ)
            }
        }

        @Throws(Http3IOException::class)
        override fun read(sink: Buffer, byteCount: Long): Long {
            try {
                if (closed) {
                    throw Http3IOException("stream closed")
                }
                if (errorCode != null) {
                    throw Http3IOException("error code: ${errorCode?.httpCode}")
                }

                if (endOfStream) {
                    return -1
                }

                var count = 0L
                // Returns as soon as a receive gives data, so what arrived is not held back while
                // the peer pauses; the end of the stream gives -1 from then on.
                while (count == 0L && byteCount > 0) {
                    receiveBuffer.clear()
                    // A result of -1 means the peer ended the stream; 0 makes the loop try again.
                    val len = handler.receiveBody(receiveBuffer, readTimeout)
                    if (len == -1L) {
                        // The handler is closed once the body has been read to its end.
                        handler.close()
                        endOfStream = true
                        return -1
                    }
                    count += len
                    // Limiting to len and rewinding copies exactly the bytes just received into
                    // the sink.
                    receiveBuffer.limit(len.toInt())
                    receiveBuffer.rewind()
                    sink.write(receiveBuffer)
                }
                return count
            } catch (e: IOException) {
                logger.debug("TapHttp", "Http3 read data failed: $e")
                throw Http3IOException(e)
            }
        }

        override fun timeout(): Timeout {
            return timeout
        }
    }

    private inner class StreamTimeout : AsyncTimeout() {
        /**
         * Firing the okio timeout takes no action here.
         */
        protected override fun timedOut() {
        }

        protected override fun newTimeoutException(cause: IOException?):IOException {
            // Timeout failures surface as Http3IOException.
            return Http3IOException(cause)
        }
    }

    companion object {
        private const val MAX_DATA_SIZE = 10000
    }
}
