/*
 * Wraps a socket for one write-then-read exchange: write sends text as UTF-8, readResponse
 * collects every byte until end of stream, and closeAll closes the streams both of them opened,
 * which are tracked in closeables.
 */
package com.app.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import com.app.util.Logger;

class SocketConnection {
    /**
     * 1024-byte scratch buffer reused by every read call.
     */
    private final byte[] buffer;
    private final Socket socket;
    private final List<Closeable> closeables;

    public SocketConnection(Socket socket) {
        super();
        this.buffer = new byte[1024];
        this.closeables = new ArrayList<Closeable>();
        this.socket = socket;
    }

    final void write(String request) throws IOException {
        // PrintWriter never throws on write errors, so they are read from checkError.
        final PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(),
            BaseHttpExecutor.ENCODING_UTF_8));
        this.closeables.add(writer);
        writer.print(request);
        writer.flush();
        if (writer.checkError()) {
            throw new IOException("Unable to send the request");
        }
    }

    final byte[] readResponse() throws IOException {
        InputStream input = null;
        ByteArrayOutputStream output = null;
        byte[] result = null;
        input = new BufferedInputStream(socket.getInputStream());
        this.closeables.add(input);
        try {
            output = new ByteArrayOutputStream();
            int len;
            // Loops until read returns -1, so it depends on the peer closing its side after
            // responding.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            result = output.toByteArray();
        } catch (IOException ioe) {
            // A mid-read failure is logged and the partial data discarded; callers see null and
            // treat it as a failure.
            Logger.logThrowable(ioe);
        } finally {
            BaseHttpExecutor.closeQuietly(output);
        }
        return result;
    }

    public void closeAll() {
        for (Closeable closeable : this.closeables) {
            // closeQuietly logs a failed close and returns, so the remaining streams are still
            // closed.
            BaseHttpExecutor.closeQuietly(closeable);
        }
    }
}
