/*
 * Drives a Bluetooth LE settings link to a device. Outgoing data is wrapped into 0x7e-delimited,
 * byte-stuffed, XOR-checked frames, which are written one by one through BleConnector, and
 * incoming bytes are rebuilt into frames and parsed. The send methods fill the shared frames list
 * and call sendNextFrame. onWritten then advances frameIndex and either writes the next raw frame
 * or asks for a read. onRead feeds decodeStream, which hands each complete frame to
 * handleResponse; that fills configItems or the device fields, or treats an ack as the cue for the
 * next frame. Every outcome reaches the StatusListener through notifyResult.
 */
package com.dalterex.app.core.custom.ble.ruizhun;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import fileio.CallbackDispatcher;
import fileio.GeoTables;

public class WmMachineBt implements BleConnector.Callback {
	/**
	 * Type codes of configuration items; parseConfigItems and buildConfigBytes give SPEED_ALARM
	 * and RADAR_SPEED_LIMIT a longer layout than every other type.
	 */
	public static final int 	AODI_INTERFERE=0xa0;
	public static final int 	AUTO_CITY_STRENGTH=0xa1;		//城市检测强度
	public static final int 	CAR_MOD=0xa2;
	public static final int 	RADAR_TYPE=0xa3;				//雷达类型
	public static final int 	RADAR_GANDU=0xa4;
	public static final int 	GPS_LIFE_PORT=0xa5;
	public static final int 	GPS_TRAFFIC_LIGHTS=0xa6;		//GPS红绿灯状态
	public static final int 	GPS_REDLIGHT_PORT=0xa7;
	public static final int 	SPEED_ALARM=0xa8;				//测速报警模式
	public static final int 	RADAR_SPEED_LIMIT=0xa9;			//雷达限速
	public static final int 	UPSPEED_CONTINUOUS=0xaa;
	public static final int 	SPEED_MOD=0xab;
	public static final int 	TIME_ZONE=0xac;
	public static final int 	LIGHT_COLOR=0xad;			//设置灯光颜色
	public static final int 	K=0xae;
	public static final int 	K1=0xaf;
	public static final int 	K2=0xb0;
	public static final int 	K3=0xb1;
	public static final int 	K4=0xb2;
	public static final int 	K5=0xb3;
	public static final int 	KA=0xb4;
	public static final int 	KA1=0xb5;
	public static final int 	KA2=0xb6;
	public static final int 	KA3=0xb7;
	public static final int 	KA4=0xb8;
	public static final int 	KA5=0xb9;
	public static final int 	LASER=0xba;
	public static final int 	KU=0xbe;
	public static final int 	ST=0xbb;
	public static final int 	MTR=0xbc;
	public static final int 	X=0xbd;
	public static final int 	SIGNAL=0xbf;

	/**
	 * OK follows an accepted response, the final ack or an empty queue; SEND_OK follows each
	 * written command frame; CONNECT_OK comes from an MTU change or an already open link.
	 */
	public enum Result {
        OK,
        CONNECT_OK,
        SEND_OK,
        CANCEL,
        CONNECTED_ERROR,
        CONNECT_ERROR,
        CONNECT_TIMEOUT,
        SEND_ERROR,
        MTU_ERROR,
        DISCONNECT
    }
	
    /**
     * onProgress receives the share of frames already started as hundredths of a percent, for
     * example "33.33".
     */
    public interface StatusListener {
        void onProgress(String prog);
        void onResult(Result statusCode);
    }
    public final String TAG = WmMachineBt.class.getSimpleName();
    public Context context = null;
    /**
     * Cleared and refilled by parseConfigItems, edited through setItemValue and serialized by
     * buildConfigBytes.
     */
    public List<ConfigItem> configItems = new ArrayList<ConfigItem>();

    public String deviceName = "";
    public BleConnector bleConnection = null;
    public StatusListener listener = null;

    /**
     * Set by parseDeviceInfo: a field keeps its old value when a response lacks its tag and drops
     * to 0 when the tag carries other than four bytes.
     */
    public int firmwareVersion = 0;
    public String deviceId = "0";
    public int bootloaderVersion = 0;
    public int modelCode = 0;
    public int deviceType = 0;
    public int gpsStatus = 0;
    public int radarStatus = 0;
    /**
     * extra is only read from the device for RADAR_SPEED_LIMIT; param1 and param2 only for
     * SPEED_ALARM and RADAR_SPEED_LIMIT.
     */
    public class ConfigItem {
        public int type = 0;
        public int value = 0;
        public int extra = 0;
        public int param1 = 0;
        public int param2 = 0;
    }

    public WmMachineBt(Context context, StatusListener listener) {
        this.context = context;
        this.listener = listener;
        // The connector gets this object as its callback, so write, read, MTU and error events
        // come back to the on* methods below.
        bleConnection = new BleConnector(context, this, "0000ae00-0000-1000-8000-00805f9b34fb", "0000ae10-0000-1000-8000-00805f9b34fb");
    }


    public boolean isConnected() {
        return bleConnection == null ? false : bleConnection.isConnected();
    }
    /**
     * Outgoing queue, rebuilt by each send method; frameIndex points at the frame currently being
     * written.
     */
    public List<Frame> frames = new ArrayList<Frame>();
    /**
     * Cuts data into command frames that each start with 0x7e and cmd and carry their own
     * checksum, so every continuation frame repeats the command byte.
     */
    public final void addFrames(byte cmd, byte[] data) {
        int pos = 0;
        Frame currentFrame = new Frame(cmd);
        while (data != null && pos < data.length) {
            if (currentFrame == null) {
                currentFrame = new Frame(cmd);
            }
            // A true result means the byte did not fit: the frame is closed and pos stays put, so
            // the same byte opens the next frame.
            if (currentFrame.tryAppend(data[pos])) {
                currentFrame.finish();
                frames.add(currentFrame);
                currentFrame = null;
            } else
                pos++;
        }
        // With null or empty data this is the only frame, for example 7e ff ff 7e from sendInit.
        if (currentFrame != null) {
            currentFrame.finish();
            frames.add(currentFrame);
        }

    }
    /**
     * Raw frames get command 0: no head, checksum or escaping, just up to mtu bytes each. Since
     * currentFrame starts null, empty data adds no frame.
     */
    public final void splitFrames(byte[] data) {
        int pos = 0;
        Frame currentFrame = null;
        while (data != null && pos < data.length) {
            if (currentFrame == null) {
                currentFrame = new Frame((byte) 0);
            }
            if (currentFrame.tryAppend(data[pos])) {
                currentFrame.finish();
                frames.add(currentFrame);
                currentFrame = null;
            } else
                pos++;

        }
        if (currentFrame != null) {
            currentFrame.finish();
            frames.add(currentFrame);
        }

    }

    /**
     * Command bytes for the config, init and end sequences.
     */
    private static final byte ComIdSetFlow = (byte) 0xfe; 
    private static final byte ComIdSetInit = (byte) 0xff; 
    private static final byte ComIdSetEnd = (byte) 0xfd; 

    /**
     * While frames remain, an ack only sends the next one. After the last frame, the byte at pos
     * is a status where 0 means success.
     */
    public final void handleFrameAck(byte[] data, int pos, int len) {
        if (frameIndex >= frames.size()) {
            if (data[pos] != 0) {
                notifyResult(Result.SEND_ERROR);
            } else {
                notifyResult(Result.OK);
            }
        } else {
            sendNextFrame();
        }
    }

    /**
     * Checks the checksum of one unescaped frame laid out as 7e, command, body, checksum, 7e, then
     * dispatches on the command byte. Frames shorter than 4 bytes are dropped silently.
     */
    public final void handleResponse(byte[] data, int pos, int len) {
        if (len < 4 || pos < 0 || pos + len > data.length) {
            return;
        }
        // The range runs from the command through the byte before the checksum; for 7e 0e 00 0e
        // 7e, len 5 covers indices 1 and 2, and their XOR 0e matches index 3.
        byte xor = GeoTables.xorChecksumRange(data, pos + 1, len - 3);
        if (xor != data[pos + len - 2]) {
            notifyResult(Result.SEND_ERROR);
            return;
        }
        switch (data[pos + 1] & 0xff) {
            case 0x0d: 
                // The parsers get the whole frame length as their limit, so they stop before the
                // trailing checksum and head.
                if (parseConfigItems(data, pos + 2, len)) {
                    notifyResult(Result.OK);
                }

                break;
            case 0x0f: 
                if (parseDeviceInfo(data, pos + 2, len)) {
                    notifyResult(Result.OK);
                }
                break;
            case 0x0e: 
                notifyResult(Result.OK);
                break;
            case 0x1c: 
            case 0x1d: 
            case 0x1e: 
            case 0x1f: 
                // Index 2 is absolute because decodeStream always passes frames starting at 0, so
                // this reads the first body byte.
                handleFrameAck(data, 2, len);
                break;

            default:
                break;
        }

    }
    /**
     * Holds one frame in progress, already unescaped; receivePos is its fill level and escape
     * marks a pending 0x7d.
     */
    public byte[] receiveBuffer = new byte[4096];
    public int receivePos = 0;
    private boolean escape = false;
    public boolean enabled = true;
    public final void decodeStream(byte[] data) {
        if (data == null)
            return;
        for (int i = 0; i < data.length; i++) {
            // Bytes before an opening 0x7e are discarded.
            if (receivePos == 0) {
                if (data[i] == 0x7e)
                    receiveBuffer[receivePos++] = 0x7e;
            } else {
                // A frame that outgrows the buffer is dropped whole and scanning restarts, reusing
                // this byte as an opener if it is 0x7e.
                if (receivePos >= receiveBuffer.length) {
                    receivePos = 0;
                    escape = false;
                    if (data[i] == 0x7e)
                        receiveBuffer[receivePos++] = 0x7e;
                    continue;
                }
                // The closing 0x7e completes the frame. It does not open the next one, which needs
                // its own 0x7e; a bare 7e 7e gives length 2 and is ignored.
                if (data[i] == 0x7e) {
                    receiveBuffer[receivePos++] = 0x7e;
                    handleResponse(receiveBuffer, 0, receivePos);
                    receivePos = 0;
                    escape = false;
                }
                else if (escape && receivePos > 0) {
                    // the stored 0x7d is replaced by the unescaped byte; 0x7d 0x01 stays 0x7d
                    if (data[i] == 1)
                        ;
                    else if (data[i] == 2)
                        receiveBuffer[receivePos - 1] = 0x7e;
                    else
                        receiveBuffer[receivePos - 1] = data[i];
                    escape = false;
                } else {
                    // The 0x7d itself is stored so the following byte can overwrite it in place.
                    receiveBuffer[receivePos++] = data[i];
                    if (data[i] == 0x7d)
                        escape = true;
                }
            }
        }
    }


    /**
     * Each item is type, length byte, then a fixed layout by type: [extra] value [param1 param2].
     * The length byte only gates the item, while pos advances by that layout.
     */
    public final boolean parseConfigItems(byte[] data, int i, int len) {
        configItems.clear();
        int pos = i;
        // The count is a signed byte, so a count of 0x80 or more reads as negative and no items
        // are read.
        int count = data[pos++];
        for (int n = 0; n < count && pos + 1 < len; n++) {
            ConfigItem item = new ConfigItem();
            item.type = data[pos++] & 0xff;
            int cv = data[pos++] & 0xff;
            if (cv < 1 || (pos + cv) >= len) {
                break;
            }
            // need counts the bytes still to read: 1 for value only, 3 for SPEED_ALARM (value,
            // param1, param2), 4 for RADAR_SPEED_LIMIT (extra first).
            int need = 1;
            if (item.type == RADAR_SPEED_LIMIT)
                need += 1;
            if (item.type == SPEED_ALARM || item.type == RADAR_SPEED_LIMIT)
                need += 2;
            if (pos + need > len) {
                break;
            }
            if (item.type == RADAR_SPEED_LIMIT)
                item.extra = data[pos++];
            else
                item.extra = 0;
            item.extra &= 0xff;
            item.value = data[pos++] & 0xff;
            if (item.type == SPEED_ALARM || item.type == RADAR_SPEED_LIMIT) {
                item.param1 = data[pos++] & 0xff;
                item.param2 = data[pos++] & 0xff;
            }
            configItems.add(item);

        }
        return true;
    }


    
    /**
     * Reads count type-length-value entries. Unknown types are skipped by their length, and the
     * loop stops once a value would reach len.
     */
    public final boolean parseDeviceInfo(byte[] data, int i, int len) {
        int pos = i;
        int count = data[pos++];
        for (int n = 0; n < count && pos + 1 < len; n++) {
            int type = data[pos++] & 0xff;
            int cv = data[pos++] & 0xff;
            // pos now sits after the value, so every case reads from pos - cv.
            pos += cv;
            if (pos >= len)
                break;
            switch (type) {
                case 0xc0: 
                    if (cv == 4) {
                        firmwareVersion = GeoTables.readInt(data, pos - cv);
                    } else {
                        firmwareVersion = 0;
                    }
                    break;
                case 0xc2: 
                    if (cv == 4) {
                        modelCode = GeoTables.readInt(data, pos - cv);
                    } else {
                        modelCode = 0;
                    }
                    break;
                case 0xc3: 
                    if (cv == 4) {
                        deviceType = GeoTables.readInt(data, pos - cv);
                    } else {
                        deviceType = 0;
                    }
                    break;
                case 0xc4: 
                    if (cv == 4) {
                        bootloaderVersion = GeoTables.readInt(data, pos - cv);
                    } else {
                        bootloaderVersion = 0;
                    }
                    break;
                case 0xc5: 
                    if (cv == 4) {
                        gpsStatus = GeoTables.readInt(data, pos - cv);
                    } else {
                        gpsStatus = 0;
                    }
                    break;
                case 0xc6: 
                    if (cv == 4) {
                        radarStatus = GeoTables.readInt(data, pos - cv);
                    } else {
                        radarStatus = 0;
                    }
                    break;
                case 0xc1: 
                    // The id bytes are decoded with the platform default charset.
                    deviceId = new String(data, pos - cv, cv);
                    break;
                default:
                    break;
            }
        }
        return true;
    }



    public int frameIndex = 0;
    
    /**
     * Serializes configItems into 0xfe command frames and starts sending; the result arrives later
     * through the listener and the return value is always true.
     */
    public boolean sendConfig() {

        frames.clear();
        addFrames(ComIdSetFlow, buildConfigBytes());
        frameIndex = 0;
        lastProgress = -1;
        sendNextFrame();
        return true;
    }
    /**
     * Writes frames[frameIndex] without advancing it; onWritten advances it. An empty queue
     * reports OK at once.
     */
    public final synchronized void sendNextFrame() {
        if (frameIndex >= frames.size())
            notifyResult(Result.OK);
        else {
            // Hundredths of a percent, in long so the product cannot overflow: frame 1 of 3 gives
            // 10000 / 3 = 3333, shown as "33.33".
            long progress = frameIndex * 10000L / frames.size();
            if (lastProgress != progress) {
                lastProgress = progress;
                if (listener != null) {
                    // The callback reads lastProgress when it runs, so it shows the newest value
                    // rather than the one that posted it.
                    CallbackDispatcher.post(null, new CallbackDispatcher.Callback() {
                        @Override
                        public void onResult(Object o) {
                            String text2 = String.format("%02d.%02d", lastProgress / 100, lastProgress % 100);
                            if (listener != null) {
                                listener.onProgress(text2);
                            }
                        }
                    });
                }
            }

            if (!bleConnection.writeValue(frames.get(frameIndex).getBuffer())) {
                notifyResult(Result.SEND_ERROR);
            }
        }
    }
    
    /**
     * Sends one empty 0xff command frame; sendEnd does the same with 0xfd.
     */
    public boolean sendInit() {
        frames.clear();
        addFrames(ComIdSetInit, null);
        frameIndex = 0;
        lastProgress = -1;
        sendNextFrame();
        return true;
    }
    
    public boolean sendEnd() {
        frames.clear();
        addFrames(ComIdSetEnd, null);
        frameIndex = 0;
        lastProgress = -1;
        sendNextFrame();
        return true;
    }
    /**
     * Queues a command frame holding the payload's XOR and its length as four bytes, followed by
     * raw frames holding the payload itself. payloadBytes must not be null, since its length is
     * read.
     */
    public final boolean sendPayload(byte id, byte[] payloadBytes) {
        byte[] dataBytes = null;
        frames.clear();
        dataBytes = new byte[5];
        dataBytes[0] = GeoTables.xorChecksum(payloadBytes);
        dataBytes[1] = GeoTables.highestByte(payloadBytes.length);
        dataBytes[2] = GeoTables.upperMiddleByte(payloadBytes.length);
        dataBytes[3] = GeoTables.lowerMiddleByte(payloadBytes.length);
        dataBytes[4] = GeoTables.lowestByte(payloadBytes.length);
        addFrames(id, dataBytes);
        splitFrames(payloadBytes);
        frameIndex = 0;
        lastProgress = -1;
        sendNextFrame();
        return true;
    }
    
    
    public boolean sendRawData(byte[] data) {
        return sendPayload(SET_FLOW, data);
    }

    private static final byte SET_FLOW  = (byte) 0xED; 

	/**
	 * Frame markers: 0x7e is stuffed as 7d 02 and 0x7d as 7d 01, the pair decodeStream undoes.
	 */
	private static final byte FRAME_HEAD = 0x7e; 
	private static final byte FRAME_ESC_ED = 0x7d; 
	private static final byte FRAME_ESC_E = 0x02; 
	private static final byte FRAME_ESC_D = 0x01; 


    /**
     * One outgoing packet. Command frames hold 7e, cmd, escaped body, escaped checksum, 7e; a
     * command of 0 means raw bytes.
     */
    public class Frame {
        public byte command;
        public byte[] buffer;
        public int length;
        public byte checksum;

        public Frame(byte cmd) {
            command = cmd;
            // The buffer size comes from mtu at construction, so a later MTU change only affects
            // new frames.
            buffer = new byte[mtu];
            length = 0;
            checksum = 0;
            if (cmd != 0) {
                buffer[length++] = FRAME_HEAD; 
                // The command byte goes in unescaped and seeds the checksum.
                checksum = buffer[length++] = cmd;
            }
        }

        /**
         * For command frames this keeps room for the closing checksum and head byte. It keeps one
         * more byte when the checksum after this byte would itself need escaping.
         */
        public final boolean wouldOverflow(byte value) {

            if (command == 0) {
                if (length + 1 > buffer.length) {

                    return true;
                }
            } else {
                if ((checksum == FRAME_HEAD) || (checksum == FRAME_ESC_ED)) {
                    if (length + 3 > buffer.length)
                        return true;
                }
                // Room is kept for this byte (two if escaped), the checksum and the closing head.
                int vlen = ((value == FRAME_HEAD) || (value == FRAME_ESC_ED)) ? 2 : 1;
                if (length + vlen + 2 > buffer.length)
                    return true;
                // Example: length 508, mtu 512, value 0x7e, checksum 0: 508+2+2 fits, but the new
                // checksum 0x7e needs escaping and 508+2+3 = 513 does not, so the frame closes.
                int v2 = value ^ checksum;
                if ((v2 == FRAME_HEAD) || (v2 == FRAME_ESC_ED)) {
                    if (length + vlen + 3 > buffer.length)
                        return true;
                }
            }
            return false;

        }

        /**
         * Returns true when the byte was not stored because the frame is full.
         */
        public boolean tryAppend(byte value) {
            if (wouldOverflow(value))
                return true;
            if (command == 0)
                buffer[length++] = value;
            else {
                // The checksum covers the unescaped value, which is what handleResponse checks on
                // incoming frames.
                checksum ^= value;
                appendEscaped(value);
            }
            return false;
        }

        public final void appendEscaped(byte value) {
            if (value == FRAME_HEAD) {
                buffer[length++] = FRAME_ESC_ED; 
                buffer[length++] = FRAME_ESC_E; 
            } else if (value == FRAME_ESC_ED) {
                buffer[length++] = FRAME_ESC_ED; 
                buffer[length++] = FRAME_ESC_D; 
            } else {
                buffer[length++] = value;
            }

        }



        /**
         * Must run once per frame before it is queued; raw frames are left unchanged.
         */
        public void finish() {
            if (command != 0) {
                appendEscaped(checksum);
                buffer[length++] = FRAME_HEAD; 
            }
        }

        /**
         * Only the filled part is sent, as a new array.
         */
        public byte[] getBuffer() {
            return java.util.Arrays.copyOf(buffer, length);
        }

        public boolean hasCommand() {
            return command != 0;
        }
    }

	public long lastProgress = -1;
	/**
	 * Default size for new frames until onMtuChanged reports the negotiated value.
	 */
	public int mtu = 512;
	/**
	 * The result is passed as the posted object and cast back. listener is checked again inside
	 * because it is public and may be cleared before the callback runs.
	 */
	public final void notifyResult(final Result code) {
		if (listener == null) {
			return;
		}
		CallbackDispatcher.post(code, new CallbackDispatcher.Callback() {
			@Override
			public void onResult(Object o) {
				if (listener != null) {
					listener.onResult((Result) o);
				}
			}
		});
    }

    /**
     * Out-of-range indexes are ignored here and read as 0 by the getters below.
     */
    public void setItemValue(int i, int value) {
        if (i >= 0 && i < configItems.size())
            configItems.get(i).value = value;
    }
    public int getItemValue(int i) {
        if (i >= 0 && i < configItems.size()) {
            return configItems.get(i).value;
        }
        return 0;
    }




    /**
     * Writes count, then type, extra only when positive, value, and params for SPEED_ALARM and
     * RADAR_SPEED_LIMIT; no length byte is written. The count keeps only the low 8 bits.
     */
    public final byte[] buildConfigBytes() {
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.put((byte) (configItems.size() & 0xff));
        for (int i = 0; i < configItems.size(); i++) {
            bb.put((byte) ((configItems.get(i).type) & 0xff));
            if (configItems.get(i).extra > 0)
                bb.put((byte) ((configItems.get(i).extra) & 0xff));
            bb.put((byte) ((configItems.get(i).value) & 0xff));
            if (configItems.get(i).type == SPEED_ALARM || configItems.get(i).type == RADAR_SPEED_LIMIT) {
                bb.put((byte) ((configItems.get(i).param1) & 0xff));
                bb.put((byte) ((configItems.get(i).param2) & 0xff));
            }
        }
        // The Buffer cast calls Buffer.flip, which every runtime has, rather than the ByteBuffer
        // override added in Java 9.
        byte[] bs = new byte[bb.position()];
        ((Buffer) bb).flip();
        bb.get(bs);
        return bs;
    }
    @Override
    public void onScanTimeout() {
        notifyResult(Result.CONNECT_TIMEOUT);
    }

    @Override
    public void onWriteFailed(int wasWrite) {
        notifyResult(Result.SEND_ERROR);
    }

    /**
     * The connection counts as ready here: mtu sizes all later frames and CONNECT_OK is reported.
     */
    @Override
    public void onMtuChanged(int value) {
        mtu = value;
        notifyResult(Result.CONNECT_OK);
    }

    
    /**
     * When not yet connected, success arrives later through onMtuChanged, or failure through
     * onScanTimeout or onError.
     */
    public boolean connect() {
        if (isConnected())
            notifyResult(Result.CONNECT_OK);
        else
            bleConnection.startScan("R_Edog", 20000, 10000);
        return true;
    }


    @Override
    public void onWritten(byte[] data) {
        // A command frame waits for the device's reply: the read result comes in through onRead,
        // and a 0x1c–0x1f ack sends the next frame.
        if (frames.get(frameIndex).hasCommand()) {
            frameIndex++;
            notifyResult(Result.SEND_OK);
            if (!bleConnection.readValue())
                notifyResult(Result.SEND_ERROR);
        } else {
            // Raw frames stream back to back on each write completion; only after the last one is
            // a reply read.
            frameIndex++;
            if (frameIndex >= frames.size()) {
                if (!bleConnection.readValue())
                    notifyResult(Result.SEND_ERROR);
            } else {
                sendNextFrame();
            }
        }
    }

    @Override
    public void onReadFailed(int wasWrite) {
        notifyResult(Result.SEND_ERROR);
    }

    @Override
    public void onError(int wasWrite) {
        notifyResult(Result.CONNECT_ERROR);
    }

    @Override
    public void onRead(byte[] data) {
        decodeStream(data);
    }

    public void disconnect() {
        if (bleConnection != null)
            bleConnection.disconnect();
    }


    public int getItemType(int i) {
        if (i >= 0 && i < configItems.size()) {
            return configItems.get(i).type;
        }
        return 0;
    }

    public int getItemCount() {
        return configItems.size();
    }


    public int getItemExtra(int i) {
        if (i >= 0 && i < configItems.size()) {
            return configItems.get(i).extra;
        }
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Versions are stored times 1000: 2015 becomes "2.15", while 2005 becomes "2.5".
     */
    public String getFirmwareVersionText() {
        return (firmwareVersion / 1000) + "." + (firmwareVersion % 1000);
    }

    public String getBootloaderVersionText() {
        return (bootloaderVersion / 1000) + "." + (bootloaderVersion % 1000);
    }

    public String getDeviceTypeText() {
        return String.valueOf(deviceType);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public int getRadarStatus() {
        return radarStatus;
    }


    public String getModelCodeText() {
        return String.valueOf(modelCode);
    }

    public int getItemParam2(int i) {
        if (i >= 0 && i < configItems.size())
            return configItems.get(i).param2;
        return 0;
    }

    public int getItemParam1(int i) {
        if (i >= 0 && i < configItems.size())
            return configItems.get(i).param1;
        return 0;
    }
}
