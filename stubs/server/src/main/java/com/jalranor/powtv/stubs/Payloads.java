/*
 * The files the stand-ins hand out, built here rather than fetched: stands in for an IPTV server's video files and
 * live segments (two seconds of silent AAC-LC audio, as MPEG-TS with ADTS, MP4 or Matroska), an HLS live playlist, channel
 * logos and posters (small PNGs), and the update server's build (a small ZIP, not an installable APK).
 */
package com.jalranor.powtv.stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Payloads {

    private Payloads() {}

    static final int SAMPLE_RATE = 44100;
    static final int SAMPLES_PER_FRAME = 1024;
    /** Seconds of audio in one file or live segment. */
    static final int SECONDS = 2;
    static final int FRAMES = (SECONDS * SAMPLE_RATE + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;

    /**
     * One raw AAC-LC frame of silence for one channel: a single_channel_element with max_sfb 0 (no spectral data),
     * then the END element: 000 0000 | global_gain 160 | 0 00 1 000000 0 | 0 0 0 | 111.
     */
    private static final byte[] SILENT_FRAME = {0x01, 0x40, 0x20, 0x07};

    /** AudioSpecificConfig: object type 2 (AAC LC), frequency index 4 (44100 Hz), 1 channel. */
    private static final byte[] AUDIO_SPECIFIC_CONFIG = {0x12, 0x08};

    private static final int PID_PMT = 0x1000;
    private static final int PID_AUDIO = 0x100;
    private static final int FRAMES_PER_PES = 4;

    // --- MPEG-TS ---

    /** MPEG-TS (PAT, PMT, one ADTS AAC stream with PCR) of {@link #SECONDS} s, timestamps starting at segment*SECONDS. */
    static byte[] mpegTs(long segment) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cc = new int[0x2000];
        out.writeBytes(psiPacket(0, cc, pat()));
        out.writeBytes(psiPacket(PID_PMT, cc, pmt()));
        long base = 126_000L + segment * SECONDS * 90_000L;
        for (int first = 0; first < FRAMES; first += FRAMES_PER_PES) {
            int n = Math.min(FRAMES_PER_PES, FRAMES - first);
            ByteArrayOutputStream es = new ByteArrayOutputStream();
            for (int i = 0; i < n; i++) es.writeBytes(adtsFrame());
            long pts = base + (long) first * SAMPLES_PER_FRAME * 90_000L / SAMPLE_RATE;
            out.writeBytes(pesPacket(cc, pts, es.toByteArray()));
        }
        return out.toByteArray();
    }

    private static byte[] adtsFrame() {
        int len = 7 + SILENT_FRAME.length;
        byte[] f = new byte[len];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xF1; // sync, MPEG-4, layer 0, no CRC
        f[2] = (byte) 0x50; // profile LC (1), frequency index 4, private 0, channels (high bit) 0
        f[3] = (byte) (0x40 | ((len >> 11) & 0x3)); // channels 1, then the frame length's top bits
        f[4] = (byte) ((len >> 3) & 0xFF);
        f[5] = (byte) (((len & 7) << 5) | 0x1F); // buffer fullness 0x7FF (variable)
        f[6] = (byte) 0xFC; // ... and one raw data block
        System.arraycopy(SILENT_FRAME, 0, f, 7, SILENT_FRAME.length);
        return f;
    }

    private static byte[] pat() {
        return section(0x00, new byte[] {
            0x00, 0x01, (byte) 0xC1, 0x00, 0x00, // transport_stream_id 1, version 0, current, section 0 of 0
            0x00, 0x01, (byte) (0xE0 | (PID_PMT >> 8)), (byte) (PID_PMT & 0xFF) // program 1 -> PMT PID
        });
    }

    private static byte[] pmt() {
        return section(0x02, new byte[] {
            0x00, 0x01, (byte) 0xC1, 0x00, 0x00, // program 1, version 0, current, section 0 of 0
            (byte) (0xE0 | (PID_AUDIO >> 8)), (byte) (PID_AUDIO & 0xFF), // PCR PID
            (byte) 0xF0, 0x00, // no program descriptors
            0x0F, (byte) (0xE0 | (PID_AUDIO >> 8)), (byte) (PID_AUDIO & 0xFF), (byte) 0xF0, 0x00 // ADTS AAC
        });
    }

    /** table_id, section_length, the body, CRC-32/MPEG-2. */
    private static byte[] section(int tableId, byte[] body) {
        int length = body.length + 4;
        byte[] s = new byte[3 + length];
        s[0] = (byte) tableId;
        s[1] = (byte) (0xB0 | (length >> 8));
        s[2] = (byte) (length & 0xFF);
        System.arraycopy(body, 0, s, 3, body.length);
        int crc = crc32Mpeg(s, 3 + body.length);
        for (int i = 0; i < 4; i++) s[3 + body.length + i] = (byte) (crc >>> (24 - 8 * i));
        return s;
    }

    private static int crc32Mpeg(byte[] data, int len) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    private static byte[] psiPacket(int pid, int[] cc, byte[] section) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) (0x40 | (pid >> 8));
        p[2] = (byte) (pid & 0xFF);
        p[3] = (byte) (0x10 | (cc[pid]++ & 0xF));
        p[4] = 0x00; // pointer_field
        System.arraycopy(section, 0, p, 5, section.length);
        return p;
    }

    /** One PES packet (with PTS) in one TS packet whose adaptation field carries the PCR and the stuffing. */
    private static byte[] pesPacket(int[] cc, long pts, byte[] es) {
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        pes.writeBytes(new byte[] {0x00, 0x00, 0x01, (byte) 0xC0});
        int pesLength = 3 + 5 + es.length;
        pes.write(pesLength >> 8);
        pes.write(pesLength & 0xFF);
        pes.write(0x80); // marker bits
        pes.write(0x80); // PTS only
        pes.write(5);
        pes.write((int) (0x21 | ((pts >> 29) & 0x0E)));
        pes.write((int) ((pts >> 22) & 0xFF));
        pes.write((int) (0x01 | ((pts >> 14) & 0xFE)));
        pes.write((int) ((pts >> 7) & 0xFF));
        pes.write((int) (0x01 | ((pts << 1) & 0xFE)));
        pes.writeBytes(es);
        byte[] payload = pes.toByteArray();
        if (payload.length > 176) throw new IllegalStateException("PES too long for one packet");

        byte[] p = new byte[188];
        p[0] = 0x47;
        p[1] = (byte) (0x40 | (PID_AUDIO >> 8));
        p[2] = (byte) (PID_AUDIO & 0xFF);
        p[3] = (byte) (0x30 | (cc[PID_AUDIO]++ & 0xF)); // adaptation field and payload
        int afLength = 183 - payload.length;
        p[4] = (byte) afLength;
        p[5] = 0x50; // random access, PCR
        long pcr = pts - 9_000L; // 100 ms ahead of presentation
        p[6] = (byte) (pcr >> 25);
        p[7] = (byte) (pcr >> 17);
        p[8] = (byte) (pcr >> 9);
        p[9] = (byte) (pcr >> 1);
        p[10] = (byte) (((pcr & 1) << 7) | 0x7E);
        p[11] = 0x00;
        for (int i = 12; i < 5 + afLength; i++) p[i] = (byte) 0xFF;
        System.arraycopy(payload, 0, p, 5 + afLength, payload.length);
        return p;
    }

    // --- MP4 ---

    /** An MP4 (ftyp, moov before mdat) of one AAC-LC audio track of {@link #SECONDS} s. */
    static byte[] mp4() {
        byte[] ftyp = box("ftyp", ascii("isom"), u32(0x200), ascii("isom"), ascii("iso2"), ascii("mp41"));
        byte[] moovProbe = moov(0);
        int dataOffset = ftyp.length + moovProbe.length + 8;
        byte[] moov = moov(dataOffset);
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        for (int i = 0; i < FRAMES; i++) samples.writeBytes(SILENT_FRAME);
        return concat(ftyp, moov, box("mdat", samples.toByteArray()));
    }

    private static byte[] moov(int dataOffset) {
        long durationSamples = (long) FRAMES * SAMPLES_PER_FRAME;
        int durationMs = (int) (durationSamples * 1000 / SAMPLE_RATE);
        byte[] matrix = concat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0),
            u32(0x40000000));
        byte[] mvhd = fullBox("mvhd", 0, 0, u32(0), u32(0), u32(1000), u32(durationMs), u32(0x00010000), u16(0x0100),
            new byte[10], matrix, new byte[24], u32(2));
        byte[] tkhd = fullBox("tkhd", 0, 3, u32(0), u32(0), u32(1), u32(0), u32(durationMs), new byte[8], u16(0),
            u16(0), u16(0x0100), u16(0), matrix, u32(0), u32(0));
        byte[] mdhd = fullBox("mdhd", 0, 0, u32(0), u32(0), u32(SAMPLE_RATE), u32((int) durationSamples),
            u16(0x55C4), u16(0));
        byte[] hdlr = fullBox("hdlr", 0, 0, u32(0), ascii("soun"), new byte[12], ascii("SoundHandler\0"));
        byte[] smhd = fullBox("smhd", 0, 0, u16(0), u16(0));
        byte[] dinf = box("dinf", fullBox("dref", 0, 0, u32(1), fullBox("url ", 0, 1)));
        byte[] decoderSpecific = concat(new byte[] {0x05, (byte) AUDIO_SPECIFIC_CONFIG.length}, AUDIO_SPECIFIC_CONFIG);
        byte[] decoderConfig = concat(new byte[] {0x04, (byte) (13 + decoderSpecific.length), 0x40, 0x15, 0, 0, 0},
            u32(64_000), u32(0), decoderSpecific);
        byte[] slConfig = {0x06, 0x01, 0x02};
        byte[] esDescriptor = concat(new byte[] {0x03, (byte) (3 + decoderConfig.length + slConfig.length), 0, 0, 0},
            decoderConfig, slConfig);
        byte[] mp4a = box("mp4a", new byte[6], u16(1), new byte[8], u16(1), u16(16), u16(0), u16(0),
            u32(SAMPLE_RATE << 16), fullBox("esds", 0, 0, esDescriptor));
        byte[] stbl = box("stbl",
            fullBox("stsd", 0, 0, u32(1), mp4a),
            fullBox("stts", 0, 0, u32(1), u32(FRAMES), u32(SAMPLES_PER_FRAME)),
            fullBox("stsc", 0, 0, u32(1), u32(1), u32(FRAMES), u32(1)),
            fullBox("stsz", 0, 0, u32(SILENT_FRAME.length), u32(FRAMES)),
            fullBox("stco", 0, 0, u32(1), u32(dataOffset)));
        byte[] mdia = box("mdia", mdhd, hdlr, box("minf", smhd, dinf, stbl));
        return box("moov", mvhd, box("trak", tkhd, mdia));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(u32(8 + body.length), ascii(type), body);
    }

    private static byte[] fullBox(String type, int version, int flags, byte[]... parts) {
        return box(type, concat(u32((version << 24) | flags), concat(parts)));
    }

    private static byte[] u32(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] u16(int v) {
        return new byte[] {(byte) (v >>> 8), (byte) v};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    // --- Matroska ---

    /** A Matroska file (EBML header, Segment with Info, Tracks and one Cluster) of the same AAC-LC audio. */
    static byte[] matroska() {
        byte[] header = ebml(0x1A45DFA3, ebmlUint(0x4286, 1), ebmlUint(0x42F7, 1), ebmlUint(0x42F2, 4),
            ebmlUint(0x42F3, 8), ebml(0x4282, ascii("matroska")), ebmlUint(0x4287, 4), ebmlUint(0x4285, 2));
        double durationMs = (double) FRAMES * SAMPLES_PER_FRAME * 1000 / SAMPLE_RATE;
        byte[] info = ebml(0x1549A966, ebmlUint(0x2AD7B1, 1_000_000), ebml(0x4D80, ascii("powtv-stub-server")),
            ebml(0x5741, ascii("powtv-stub-server")), ebml(0x4489, float64(durationMs)));
        byte[] audio = ebml(0xE1, ebml(0xB5, float64(SAMPLE_RATE)), ebmlUint(0x9F, 1));
        byte[] tracks = ebml(0x1654AE6B, ebml(0xAE, ebmlUint(0xD7, 1), ebmlUint(0x73C5, 1), ebmlUint(0x83, 2),
            ebml(0x86, ascii("A_AAC")), ebml(0x63A2, AUDIO_SPECIFIC_CONFIG), audio));
        ByteArrayOutputStream cluster = new ByteArrayOutputStream();
        cluster.writeBytes(ebmlUint(0xE7, 0));
        for (int i = 0; i < FRAMES; i++) {
            int ms = (int) ((long) i * SAMPLES_PER_FRAME * 1000 / SAMPLE_RATE);
            cluster.writeBytes(ebml(0xA3, new byte[] {(byte) 0x81, (byte) (ms >> 8), (byte) ms, (byte) 0x80},
                SILENT_FRAME));
        }
        byte[] segment = ebml(0x18538067, info, tracks, ebml(0x1F43B675, cluster.toByteArray()));
        return concat(header, segment);
    }

    /** An EBML element: its id as written, an 8-byte size, then the body. */
    private static byte[] ebml(int id, byte[]... parts) {
        byte[] body = concat(parts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            int b = (id >>> shift) & 0xFF;
            if (b != 0 || out.size() > 0) out.write(b);
        }
        out.write(0x01);
        long size = body.length;
        for (int shift = 48; shift >= 0; shift -= 8) out.write((int) (size >>> shift) & 0xFF);
        out.writeBytes(body);
        return out.toByteArray();
    }

    private static byte[] ebmlUint(int id, long value) {
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        for (int shift = 56; shift >= 0; shift -= 8) {
            int b = (int) (value >>> shift) & 0xFF;
            if (b != 0 || v.size() > 0 || shift == 0) v.write(b);
        }
        return ebml(id, v.toByteArray());
    }

    private static byte[] float64(double d) {
        long bits = Double.doubleToLongBits(d);
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) b[i] = (byte) (bits >>> (56 - 8 * i));
        return b;
    }

    // --- HLS ---

    /** A live HLS playlist: a window of three segments named after the current time, each a call of {@link #mpegTs}. */
    static String hlsLive(String segmentName, long nowMillis) {
        long current = nowMillis / 1000 / SECONDS;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SECONDS + "\n");
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(current - 2).append('\n');
        for (long seq = current - 2; seq <= current; seq++) {
            sb.append("#EXTINF:").append(SECONDS).append(".0,\n").append(segmentName).append("?seq=").append(seq)
                .append('\n');
        }
        return sb.toString();
    }

    // --- images and builds ---

    /** A 96x96 PNG in a colour taken from the name, with a lighter diagonal band: a logo or poster. */
    static byte[] png(String name) {
        int h = name.hashCode();
        Color base = Color.getHSBColor((h & 0xFFFF) / 65536f, 0.55f, 0.75f);
        Color band = base.brighter();
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) img.setRGB(x, y, Math.abs(x - y) < 12 ? band.getRGB() : base.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The "build" the update check points at: a ZIP naming itself, not an installable package. */
    static byte[] updateBuild(String platform, int versionCode, String versionName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("STAND-IN.txt"));
            zip.write(("Stand-in build of the POWTV update server: platform " + platform + ", version code "
                + versionCode + " (" + versionName + "). Not an installable package.\n")
                .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
