package app.streaming;

import android.text.TextUtils;

import utils.FileUtils;
import app.util.HashUtil;
import b7.Logger;

import com.dalterex.libs.player.PlayerPaths;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpRequest;

public class FileUtil {
    public static final String TAG = "b";
    public ServerSocket serverSocket;
    /**
     * Active handlers: the listener thread adds them, each handler removes itself when done, and
     * stop() closes and clears them. When oneSocketResponse is true, a non-empty list makes the
     * listener refuse new connections.
     */
    public List<ClientHandler> socketResponses = Collections.synchronizedList(new ArrayList<>());
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public Thread listenerThread = null;
    public OnStopListener listener = null;
    /**
     * Read by the listener loop, both wait loops in writeResponse and the streaming loop; volatile
     * so that stop() clearing it on another thread is seen by all of them.
     */
    public volatile boolean running = false;
    public FileLoader loader;
    public String url;
    public String filePath;
    /**
     * keepAlive, keepCache and fileOffset are read only in stop(), which passes them to
     * loader.stop(), so callers must set them before stopping; fileOffset starts at -1.
     */
    public boolean keepAlive;
    public boolean keepCache;
    public long fileOffset = -1;
    /**
     * When true, one client is served at a time: connections arriving while any handler is still
     * in socketResponses are closed unread.
     */
    public boolean oneSocketResponse = false;

    /**
     * Left at 0 for binding, so the server socket takes any free port. It is then set to the port
     * actually bound, and stays 0 if binding fails.
     */
    public int port;

    public FileUtil(String videoUrl, OnStopListener listener) {
        Logger.info(TAG, "create HttpServier from url : " + videoUrl);
        // Set before the listener thread starts so its loop runs from the first pass.
        running = true;

        this.url = videoUrl;
        this.listener = listener;
        FileUtils.createDir(PlayerPaths.getRootDir() + "tmp/");
        // The cache file name is a hash of the URL, so the same URL always maps to the same file
        // under tmp/.
        this.filePath = PlayerPaths.getRootDir() + "tmp/" + HashUtil.hash(videoUrl);
        loader = FileLoader.create(url, filePath, this.listener);

        try {
            // Binding to the loopback address makes the server reachable only from this device; a
            // backlog of 0 makes ServerSocket use its default queue length.
            serverSocket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[]{
                    127, 0, 0, 1}));
            // The 2 s accept timeout lets the loop see running turn false. stop() also closes
            // the server socket, which ends a blocked accept.
            serverSocket.setSoTimeout(2000);
            port = serverSocket.getLocalPort();

            listenerThread = new Thread(new Runnable() {

                public void run() {
                    while (running) {
                        try {
                            final Socket s = serverSocket.accept();
                            if (s != null) {
                                Logger.debug(TAG, "isOneSocketRespones:" + oneSocketResponse + " mSocketRespones:" + socketResponses.size());
                                if (oneSocketResponse && !socketResponses.isEmpty()) {
                                    try {
                                        s.close();
                                    } catch (IOException e) {
                                        Logger.exception(TAG, e);
                                    }
                                    continue;
                                }

                                // The handler is registered before it is submitted, so stop() can
                                // close its socket even if the pool has not started it yet.
                                ClientHandler tmp = new ClientHandler(s);
                                socketResponses.add(tmp);

                                executor.execute(tmp);
                            }

                        } catch (IOException | RejectedExecutionException e) {
                            // accept timed out or failed, or stop() shut the pool; the loop re-checks running
                        }
                    }
                }

            }, "thread-httpserver-listener");
            listenerThread.start();
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Forwarded to the loader; this does nothing if no loader exists.
     */
    public void setListener(OnRequestListener l) {
        if (loader != null) {
            loader.setListener(l);
        }
    }

    public void setPaused(boolean isPause) {
        if (loader != null) {
            loader.setPaused(isPause);
        }
    }

    /**
     * Order matters here. Clearing running first lets every loop exit, and closing the server
     * socket ends a blocked accept. Shutting down the pool makes any late execute throw
     * RejectedExecutionException, which the listener catches.
     */
    public void stop() {
        Logger.debug(TAG, "stop start");
        long startTime = System.currentTimeMillis();
        this.running = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Logger.exception(TAG, e);
            }
        }
        executor.shutdown();
        // Iterating a synchronized list needs its lock held. Closing each socket makes a handler's
        // blocked read or write fail, so it reaches its finally block and ends.
        synchronized (socketResponses) {
            for (ClientHandler tmp : socketResponses) {
                if (tmp != null) {
                    try {
                        tmp.socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            socketResponses.clear();
        }

        // The loader is stopped only after clients are cut off, using the keepCache, fileOffset
        // and keepAlive values the caller set.
        loader.stop(keepCache, fileOffset, keepAlive);
        Logger.debug(TAG, "stop use time : " + String.valueOf((System.currentTimeMillis() - startTime)));
    }

    public int getPort() {
        return port;
    }

    /**
     * Serves one client connection: run() reads the request and, if one was parsed, streams the
     * response. rangeStart is the byte offset the client asked for, and bytesWritten counts body
     * bytes sent from there.
     */
    public class ClientHandler implements Runnable {
        public Socket socket;
        public HttpRequest request;
        public long rangeStart = 0;
        public long bytesWritten = 0;

        public ClientHandler(Socket socket) {
            this.socket = socket;
        }

        /**
         * Returns null when the first line is missing or reading fails. Header lines are read only
         * while the reader still has buffered data, and reading stops early at a blank line or
         * once both Range and User-Agent are seen. Matching ignores case, but the value is cut
         * from the original line after the fixed prefix length, so "Range: bytes=200-" yields
         * "bytes=200-".
         */
        public final HttpRequest readRequest(final Socket socket) {
            HttpRequest request = null;
            InputStream is;
            String firstLine;
            try {
                is = socket.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);

                firstLine = reader.readLine();
                String tempStr;
                Logger.debug(TAG, "=============readRequest start==============");
                String rangeString = null;
                boolean isHasRange = false;
                String userAgent = null;
                boolean isHasUA = false;
                do {
                    tempStr = reader.readLine();
                    Logger.debug(TAG, tempStr);
                    if (tempStr != null && tempStr.toLowerCase().startsWith("range: ")) {
                        rangeString = tempStr.substring(7);
                        isHasRange = true;
                    }
                    if (tempStr != null && tempStr.toLowerCase().startsWith("user-agent: ")) {
                        userAgent = tempStr.substring(12);
                        isHasUA = true;
                    }
                    if ((isHasRange && isHasUA) || TextUtils.isEmpty(tempStr)) {
                        break;
                    }
                } while (reader.ready());
                Logger.debug(TAG, "=============readRequest  end==============");
                if (firstLine == null) {
                    return request;
                }

                // From "GET /abc HTTP/1.1" the first token is the method and the second the URI,
                // whose leading slash is dropped to give "abc".
                StringTokenizer st = new StringTokenizer(firstLine);
                String method = st.nextToken();
                String uri = st.nextToken();
                final String decodedUri = uri.substring(1);

                request = new BasicHttpRequest(method, decodedUri,
                        new ProtocolVersion("HTTP", 1, 1));
                if (rangeString != null) {
                    request.addHeader("Range", rangeString);
                    int endIndex;
                    if (rangeString.contains("-")) {
                        endIndex = rangeString.indexOf('-');
                    } else {
                        endIndex = rangeString.length();
                    }
                    // The start is the text between "bytes=" and the first '-', or up to the end
                    // if there is none: "bytes=200-999" gives 200. A malformed number is caught
                    // below, which leaves rangeStart at 0 while the request already built is still
                    // returned.
                    rangeStart = Long.parseLong(rangeString.substring("bytes=".length(),
                            endIndex));// extract start
                }
                if (userAgent != null) {
                    request.addHeader("User-Agent", userAgent);
                }
            } catch (IOException | NumberFormatException e) {
            }

            return request;
        }

        /**
         * Blocks until the loader knows the content length, then writes the header block. It then
         * streams the cache file from rangeStart until end of file, a closed socket, an I/O error
         * or stop().
         */
        public final void writeResponse(final Socket socket) {
            StringBuffer response = new StringBuffer();

            while (running && loader.getContentLength() < 0) {
                try {// 文件还没创建，等待0.4s
                    Logger.debug(TAG, "loader file is not create wait 100ms");
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    Logger.exception(TAG, e);
                }
            }

            // A 200 reply (length unknown) carries the whole file, so it is served from 0.
            if (loader.responseHeaders.indexOf("Content-Range") < 0) {
                rangeStart = 0;
            }
            String[] split = loader.responseHeaders.toString().split("\n");
            for (String str : split) {
                // With a non-zero start, the loader's whole-file headers are rewritten for the
                // partial reply. For length 1000 and rangeStart 200, "Content-Range: bytes
                // 0-999/1000" becomes "bytes 200-999/1000". The Content-Length line keeps its
                // first 15 characters, "Content-Length:", followed by 800.
                if (rangeStart != 0) {
                    if (str.contains("Content-Range")) {
                        str = str.replace("0-", rangeStart + "-");
                    } else if (str.contains("Content-Length")) {
                        str = str.substring(0, 15) + String.valueOf(loader.getContentLength()
                                - rangeStart);
                    }
                }

                // A Connection: close line from the loader, in either capitalization, is turned
                // into keep-alive.
                if (str.contains("Connection")) {
                    str = str.replace("close", "keep-alive").replace("Close",
                            "keep-alive");
                }

                response.append(str);
                response.append('\n');
            }
            // The blank line ends the header block before the body.
            response.append('\n');
            Logger.debug(TAG, "=================respone header start========================");
            Logger.debug(TAG, response.toString());
            Logger.debug(TAG, "=================respone header end========================");

            RandomAccessFile reader = null;
            OutputStream os = null;
            try {
                if (socket.isClosed()) {
                    return;
                }
                os = socket.getOutputStream();
                final byte[] buf = response.toString().getBytes();
                os.write(buf, 0, buf.length);
                os.flush();

                // The body is copied in 64 KiB chunks (1024 * 1024 / 16 = 65536 bytes).
                int size = 1024 * 1024 / 16;
                byte[] buffer = new byte[size];
                int count = 0;

                reader = new RandomAccessFile(filePath, "rw");
                // Reading starts at rangeStart in the cache file, the same offset the rewritten
                // headers announce.
                reader.seek(rangeStart);

                while (running) {
                    // hasData gets the start offset, the bytes already sent and the chunk size, so
                    // the read waits until the loader reports the next chunk. If running turns
                    // false, the wait ends, one more read and write happen, and the outer loop
                    // then exits.
                    while (running && !loader.hasData(rangeStart, bytesWritten, size)) {
                        try {// 没有数据，等待100ms
                            Logger.debug(TAG, "no data to read wait 100ms" + ",range="
                                    + rangeStart + ",write=" + bytesWritten);
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Logger.exception(TAG, e);
                        }
                    }

                    count = reader.read(buffer, 0, size);

                    // A result of -1 means the current end of the file was reached; a closed
                    // socket or one whose output is shut down also ends the stream.
                    if ((count <= -1) || socket.isOutputShutdown() || socket.isClosed()) {
                        Logger.debug(TAG, " range : " + rangeStart + ",write file end : " + bytesWritten);
                        break;
                    }

                    os.write(buffer, 0, count);
                    os.flush();

                    // bytesWritten grows only after a chunk is sent, so the next hasData call asks
                    // about the data just past what the client already has.
                    bytesWritten += count;
                }
            } catch (java.io.IOException e) {
                Logger.error(TAG, "IOException in socket range : " + rangeStart + ",write=" + bytesWritten);
                Logger.exception(TAG, e);
            } finally {
                // This runs on every exit from the try block, including the early return for an
                // already closed socket.
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    Logger.exception(TAG, e);
                }
            }
        }

        @Override
        public void run() {
            try {
                request = readRequest(socket);
                // A request that could not be parsed gets no reply; the connection is just closed.
                if (request == null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Logger.exception(TAG, e);
                    }
                    return;
                }

                writeResponse(socket);
            } finally {
                // A handler removes itself here whatever happens. This lets a oneSocketResponse
                // server accept its next client, and keeps stop() from reaching finished handlers.
                socketResponses.remove(this);
            }
        }
    }

    /**
     * Callback handed to FileLoader.create in the constructor.
     */
    public interface OnStopListener {
        void onStop();
    }

    /**
     * Set on the loader through setListener; FileUtil itself never calls it.
     */
    public interface OnRequestListener {
        void onRequest(String uri, String filePath, boolean isDownloadClick);
    }
}
