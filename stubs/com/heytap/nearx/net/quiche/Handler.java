/*
 * Nothing crosses a network in this stub: every timeoutMs is ignored, a receive made before the
 * request ends throws at once instead of waiting, and shutdown and close do nothing.
 */
package com.heytap.nearx.net.quiche;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Stand-in for the quiche QUIC library's stream handler (native code; see {@link Connection}): one
 * request stream; once the request ends, the connection's peer answers it.
 */
public class Handler {
    public enum StreamDirection { READ, WRITE }

    private final Connection connection;
    private Map<String, String> headers;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private Map<String, String> responseHeaders;
    private ByteBuffer responseBody;

    public Handler(Connection connection) {
        this.connection = connection;
    }

    public void sendHeaders(Map<String, String> headers, boolean endStream, long timeoutMs) throws IOException {
        if (connection.peer == null) throw new IOException("not connected");
        this.headers = headers;
        if (endStream) answer();
    }

    public void sendBody(ByteBuffer data, boolean endStream, long timeoutMs) throws IOException {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        body.write(bytes);
        if (endStream) answer();
    }

    private void answer() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        responseHeaders = connection.peer.answer(headers, body.toByteArray(), out);
        responseBody = ByteBuffer.wrap(out.toByteArray());
    }

    public Map<String, String> receiveHeaders(long timeoutMs) throws IOException {
        if (responseHeaders == null) throw new IOException("no response within " + timeoutMs + " ms");
        return responseHeaders;
    }

    public long receiveBody(ByteBuffer buffer, long timeoutMs) throws IOException {
        if (responseBody == null) throw new IOException("no response within " + timeoutMs + " ms");
        if (!responseBody.hasRemaining()) return -1;
        int count = Math.min(buffer.remaining(), responseBody.remaining());
        ByteBuffer slice = responseBody.slice();
        slice.limit(count);
        buffer.put(slice);
        responseBody.position(responseBody.position() + count);
        return count;
    }

    public void shutdown(StreamDirection direction) {
    }

    public void close() {
    }
}
