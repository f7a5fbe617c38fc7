package de.syberix.spheon.jsoap.transport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A DIME message (Direct Internet Message Encapsulation, version 1): a sequence of records, each
 * with a 12 byte header followed by options, id, type and data, every field padded to 4 bytes.
 */
public class Dime {
    /**
     * One DIME record. The flags are written as they are set: the first record of a message needs
     * mb, the last one me, and cf marks a chunk that continues in the next record.
     */
    public static class DimeRecord {
        public boolean mb;

        public boolean me;

        public boolean cf;

        /**
         * TYPE_T: 0 unchanged (later chunks), 1 media type, 2 absolute URI, 3 unknown, 4 none
         */
        public int typeT;

        public String options = "";

        public String id = "";

        public String type = "";

        public byte[] data = new byte[0];
    }

    private List records = new ArrayList();

    /**
     * Creates an empty record; it becomes part of the message only through addRecord.
     * @return the new record
     */
    public DimeRecord newRecord() {
        return new DimeRecord();
    }

    /**
     * Appends a record to the message.
     * @param rec the record
     */
    public void addRecord(DimeRecord rec) {
        records.add(rec);
    }

    /**
     * Gets the message as bytes, the records in the order they were added.
     * @return DIME message
     * @throws IllegalArgumentException if options, id or type is longer than 65535 bytes
     */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = records.size();
        for (int i = 0; i < n; i++) {
            DimeRecord rec = (DimeRecord) records.get(i);
            // Options are binary, so they are kept one char per byte.
            byte[] options = (rec.options == null) ? new byte[0] : rec.options.getBytes(StandardCharsets.ISO_8859_1);
            byte[] id = (rec.id == null) ? new byte[0] : rec.id.getBytes(StandardCharsets.UTF_8);
            byte[] type = (rec.type == null) ? new byte[0] : rec.type.getBytes(StandardCharsets.UTF_8);
            byte[] data = (rec.data == null) ? new byte[0] : rec.data;
            if (options.length > 0xFFFF || id.length > 0xFFFF || type.length > 0xFFFF)
                throw new IllegalArgumentException("DIME record field longer than 65535 bytes");

            // version 1 in the upper 5 bits, then MB, ME and CF
            out.write(0x08 | (rec.mb ? 0x04 : 0) | (rec.me ? 0x02 : 0) | (rec.cf ? 0x01 : 0));
            out.write((rec.typeT & 0x0F) << 4);
            writeInt(out, options.length, 2);
            writeInt(out, id.length, 2);
            writeInt(out, type.length, 2);
            writeInt(out, data.length, 4);
            writePadded(out, options);
            writePadded(out, id);
            writePadded(out, type);
            writePadded(out, data);
        }
        return out.toByteArray();
    }

    /**
     * Reads a DIME message up to its record with the ME flag. Chunked records are joined, so each
     * returned record holds the whole data of its payload.
     * @param in the stream
     * @return list of DimeRecord
     * @throws IOException on a read error, a version other than 1, or a stream ending before ME
     */
    public static List read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        List result = new ArrayList();
        DimeRecord chunked = null;
        byte[] head = new byte[12];
        while (true) {
            din.readFully(head);
            if (((head[0] >> 3) & 0x1F) != 1) throw new IOException("Unsupported DIME version " + ((head[0] >> 3) & 0x1F));
            int optLen = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
            int idLen = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
            int typeLen = ((head[6] & 0xFF) << 8) | (head[7] & 0xFF);
            long dataLen = ((long) (head[8] & 0xFF) << 24) | ((head[9] & 0xFF) << 16) | ((head[10] & 0xFF) << 8) | (head[11] & 0xFF);
            if (dataLen > Integer.MAX_VALUE - 8) throw new IOException("DIME record too large");

            DimeRecord rec = new DimeRecord();
            rec.mb = (head[0] & 0x04) != 0;
            rec.me = (head[0] & 0x02) != 0;
            rec.cf = (head[0] & 0x01) != 0;
            rec.typeT = (head[1] >> 4) & 0x0F;
            rec.options = new String(readPadded(din, optLen), StandardCharsets.ISO_8859_1);
            rec.id = new String(readPadded(din, idLen), StandardCharsets.UTF_8);
            rec.type = new String(readPadded(din, typeLen), StandardCharsets.UTF_8);
            rec.data = readPadded(din, (int) dataLen);

            if (chunked == null) {
                result.add(rec);
                if (rec.cf) chunked = rec;
            } else {
                // A following chunk only adds data; id and type come from the first chunk.
                byte[] joined = new byte[chunked.data.length + rec.data.length];
                System.arraycopy(chunked.data, 0, joined, 0, chunked.data.length);
                System.arraycopy(rec.data, 0, joined, chunked.data.length, rec.data.length);
                chunked.data = joined;
                chunked.me = rec.me;
                if (!rec.cf) {
                    chunked.cf = false;
                    chunked = null;
                }
            }
            if (rec.me && !rec.cf) break;
        }
        return result;
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((value >>> (8 * i)) & 0xFF);
        }
    }

    private static void writePadded(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
        for (int i = b.length; i % 4 != 0; i++) {
            out.write(0);
        }
    }

    private static byte[] readPadded(DataInputStream in, int len) throws IOException {
        byte[] b = new byte[len];
        in.readFully(b);
        // skip the padding to the next multiple of 4
        int pad = (4 - len % 4) % 4;
        for (int i = 0; i < pad; i++) {
            in.readByte();
        }
        return b;
    }
}
