/*
 * Part of the stub server standing in for the content API, the play API, stats, image and media
 * hosts (see StubServer). This class makes the files the media and image hosts serve: a small MP4
 * whose header (ftyp, moov/mvhd, trak/tkhd) holds its duration and frame size, a DASH manifest
 * (MPD) with its duration, and a plain PNG.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    private static final int[] MATRIX = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        int size = 8;
        for (byte[] p : parts) size += p.length;
        d.writeInt(size);
        d.writeBytes(type);
        for (byte[] p : parts) d.write(p);
        return b.toByteArray();
    }

    private interface Body { void write(DataOutputStream d) throws IOException; }

    private static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        body.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    /** An MP4 of durationMs at width x height: timescale 1000 in mvhd and mdhd, size as 16.16 in tkhd. */
    static byte[] mp4(long durationMs, int width, int height) throws IOException {
        byte[] ftyp = box("ftyp", bytes(d -> {
            d.writeBytes("isom");
            d.writeInt(0x200);
            d.writeBytes("isomiso2avc1mp41");
        }));
        byte[] mvhd = box("mvhd", bytes(d -> {
            d.writeInt(0);                      // version 0, flags
            d.writeInt(0);                      // creation time
            d.writeInt(0);                      // modification time
            d.writeInt(1000);                   // timescale
            d.writeInt((int) durationMs);       // duration
            d.writeInt(0x00010000);             // rate 1.0
            d.writeShort(0x0100);               // volume 1.0
            d.write(new byte[10]);              // reserved
            for (int m : MATRIX) d.writeInt(m);
            d.write(new byte[24]);              // pre_defined
            d.writeInt(2);                      // next track id
        }));
        byte[] tkhd = box("tkhd", bytes(d -> {
            d.writeInt(3);                      // version 0, flags enabled | in movie
            d.writeInt(0);
            d.writeInt(0);
            d.writeInt(1);                      // track id
            d.writeInt(0);                      // reserved
            d.writeInt((int) durationMs);       // duration in the movie timescale
            d.write(new byte[8]);               // reserved
            d.writeShort(0);                    // layer
            d.writeShort(0);                    // alternate group
            d.writeShort(0);                    // volume (video)
            d.writeShort(0);                    // reserved
            for (int m : MATRIX) d.writeInt(m);
            d.writeInt(width << 16);            // width 16.16
            d.writeInt(height << 16);           // height 16.16
        }));
        byte[] mdhd = box("mdhd", bytes(d -> {
            d.writeInt(0);
            d.writeInt(0);
            d.writeInt(0);
            d.writeInt(1000);
            d.writeInt((int) durationMs);
            d.writeShort(0x55c4);               // language "und"
            d.writeShort(0);
        }));
        byte[] hdlr = box("hdlr", bytes(d -> {
            d.writeInt(0);
            d.writeInt(0);
            d.writeBytes("vide");
            d.write(new byte[12]);
            d.writeBytes("VideoHandler");
            d.writeByte(0);
        }));
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr)));
        byte[] mdat = box("mdat", new byte[16]);
        return concat(ftyp, moov, mdat);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }

    /** A static DASH manifest of durationS seconds with one representation per quality. */
    static String mpd(long durationS, String[] qualities, int[][] sizes) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        x.append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\"")
                .append(" minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT").append(durationS).append("S\">\n");
        x.append("  <Period id=\"0\" duration=\"PT").append(durationS).append("S\">\n");
        x.append("    <AdaptationSet mimeType=\"video/mp4\" segmentAlignment=\"true\">\n");
        for (int i = 0; i < qualities.length; i++) {
            x.append("      <Representation id=\"").append(qualities[i]).append("\" codecs=\"avc1.4d401f\" bandwidth=\"").append(sizes[i][1] * 2000)
                    .append("\" width=\"").append(sizes[i][0]).append("\" height=\"").append(sizes[i][1]).append("\">\n");
            x.append("        <BaseURL>").append(qualities[i]).append(".mp4</BaseURL>\n      </Representation>\n");
        }
        x.append("    </AdaptationSet>\n  </Period>\n</MPD>\n");
        return x.toString();
    }

    /** An RGB PNG of one colour with a lighter top half. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int light = rgb | 0x404040;
        for (int y = 0; y < height; y++) {
            raw.write(0);                       // filter: none
            int c = y < height / 2 ? light : rgb;
            for (int x = 0; x < width; x++) {
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", bytes(d -> {
            d.writeInt(width);
            d.writeInt(height);
            d.writeByte(8);                     // bit depth
            d.writeByte(2);                     // colour type RGB
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
        }));
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
