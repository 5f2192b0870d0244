// Stand-in for the iCatch camera SDK (not served by any registry): the playback client of a
// session: the card's file list in pages, downloads (which cancelFileDownload stops), thumbnails
// and deletes. File types are bits: 1 image, 2 video.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ICatchCameraPlayback {
    private final ICatchCameraSession session;
    private volatile boolean cancelled;

    ICatchCameraPlayback(ICatchCameraSession session) {
        this.session = session;
    }

    public int getFileCount() throws IchTransportException {
        return Integer.parseInt(session.call("count").get("count"));
    }

    /** Limits the list (and its count) to the given file types. */
    public boolean setFileListAttribute(int types, int order) {
        return session.done("filter", "type", types, "order", order);
    }

    /** The files of the given types at positions start..end (from 1, inclusive). */
    public List<ICatchFile> listFiles(int types, int start, int end) throws IchTransportException {
        List<ICatchFile> files = new ArrayList<>();
        for (String line : session.lines("list", "type", types, "start", start, "end", end)) {
            // file=type|size|date|duration|protection|path
            String[] f = line.substring(line.indexOf('=') + 1).split("\\|", 6);
            files.add(new ICatchFile(Integer.parseInt(f[0]), f[5], f[5].substring(f[5].lastIndexOf('/') + 1),
                    Long.parseLong(f[1]), f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
        }
        return files;
    }

    public boolean deleteFile(ICatchFile file) {
        return session.done("delete", "path", file.getFilePath());
    }

    public ICatchFrameBuffer getThumbnail(ICatchFile file) throws IchTransportException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = session.open("thumb", "path", file.getFilePath())) {
            copy(in, out, false);
        } catch (IOException e) {
            throw new IchTransportException(e.toString());
        }
        return new ICatchFrameBuffer(out.toByteArray());
    }

    /** Downloads the file to path; false when it failed or was cancelled (no partial file is left). */
    public boolean downloadFile(ICatchFile file, String path) {
        cancelled = false;
        File dest = new File(path);
        boolean complete;
        try (InputStream in = session.open("get", "path", file.getFilePath());
             OutputStream out = new FileOutputStream(dest)) {
            complete = copy(in, out, true);
        } catch (IOException | IchTransportException e) {
            complete = false;
        }
        if (!complete) {
            dest.delete();
        }
        return complete;
    }

    public void cancelFileDownload() {
        cancelled = true;
    }

    /** Copies until the end, or until a download is cancelled (false). */
    private boolean copy(InputStream in, OutputStream out, boolean download) throws IOException {
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            if (download && cancelled) {
                return false;
            }
            out.write(buf, 0, n);
        }
        return true;
    }
}
