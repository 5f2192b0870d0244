package standin.camera;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The GoPlus family of the stand-in camera: the GoPlus library's link on port 8081, in the frames
 * of the library's stand-in (CamWrapper): an 8-byte header (command index, type, mode, command id,
 * payload length as 4 little-endian bytes) and the payload; requests type 1, replies type 2.
 * Command 0 gets a setting (768 model, 36866 Wi-Fi name, 36873 firmware version, 36867 Wi-Fi key;
 * the reply holds the 4-byte id, then the value one byte a char); command 1 leaves playback.
 */
class GoPlus extends Family {

    GoPlus(CameraState state) {
        super(state);
    }

    @Override
    int mailPort() {
        return 8081;
    }

    @Override
    void talk(InputStream in, OutputStream out) throws IOException {
        DataInputStream frames = new DataInputStream(in);
        byte[] head = new byte[8];
        while (true) {
            try {
                frames.readFully(head);
            } catch (EOFException e) {
                return;
            }
            byte[] payload = new byte[(head[4] & 0xff) | (head[5] & 0xff) << 8 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 24];
            frames.readFully(payload);
            byte[] reply;
            if (head[3] == 0 && payload.length >= 4) {
                int id = (payload[0] & 0xff) | (payload[1] & 0xff) << 8 | (payload[2] & 0xff) << 16 | (payload[3] & 0xff) << 24;
                byte[] value = setting(id).getBytes(StandardCharsets.ISO_8859_1);
                reply = new byte[4 + value.length];
                System.arraycopy(payload, 0, reply, 0, 4);
                System.arraycopy(value, 0, reply, 4, value.length);
            } else if (head[3] == 1) {
                synchronized (state) {
                    if (state.workMode == 2) {
                        state.workMode = 1;
                    }
                }
                reply = new byte[0];
            } else {
                continue;
            }
            byte[] frame = new byte[8 + reply.length];
            frame[0] = head[0];
            frame[1] = 2;
            frame[3] = head[3];
            frame[4] = (byte) reply.length;
            frame[5] = (byte) (reply.length >> 8);
            System.arraycopy(reply, 0, frame, 8, reply.length);
            out.write(frame);
            out.flush();
        }
    }

    /** A setting's value; an unknown one is empty. */
    private String setting(int id) {
        synchronized (state) {
            switch (id) {
                case 768:
                    return state.model;
                case 36866:
                    return state.ssid;
                case 36873:
                    return state.version;
                case 36867:
                    return state.passphrase;
                default:
                    return "";
            }
        }
    }
}
