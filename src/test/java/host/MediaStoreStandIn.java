package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;

/**
 * The phone's media store, as far as the app asks it: a provider for the authority "media" that
 * answers queries on content://media/external/{images,video,audio}/media from the files on the
 * phone's storage, scanned at each query as the media scanner would (a file's bucket is its
 * folder, bucket_id the hash of the folder's lower-case path; dates from the file's time;
 * durations read from the MP4 header or the MP3 frames; the artist from the MP3's ID3v1 tag).
 * Selections of the form "column = ?" and orders "column [ASC|DESC]" are applied. The static
 * photo/video/track methods put real small JPEG, MP4 and MP3 files on the storage.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Finds each "column = ?" in a selection and passes over any other text around it, such as
     * AND.
     */
    private static final Pattern WHERE = Pattern.compile("(\\w+)\\s*=\\s*\\?");

    public static MediaStoreStandIn register() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String kind = uri.getPathSegments().get(1);
        List<Map<String, Object>> rows = new ArrayList<>();
        // The storage is scanned afresh on every query, so files written between queries appear
        // and _id follows the current scan.
        scan(storage(), kind, rows);
        if (selection != null) {
            Matcher m = WHERE.matcher(selection);
            // Args are taken in the order their placeholders appear, and each match narrows the
            // rows further.
            for (int i = 0; m.find(); i++) {
                String column = m.group(1), value = args[i];
                // The row value is compared as text, so a numeric column matches an argument such
                // as "1700000000".
                rows.removeIf(r -> !value.equals(String.valueOf(r.get(column))));
            }
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            // Values compare as stored (String or Long). Nulls sort first ascending and last
            // descending, because the whole comparator is reversed.
            Comparator<Map<String, Object>> by = Comparator.comparing(r -> (Comparable) r.get(order[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
        }
        // With no rows there are no keys to copy, so the column names come from describing a dummy
        // file of the kind.
        String[] columns = projection != null ? projection
                : rows.isEmpty() ? columns(kind) : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> r : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = r.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    private static String[] columns(String kind) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", 0L);
        // "x" need not exist: the exists() checks leave duration and artist null, and the keys
        // come out in a scanned row's order.
        describe(new File("x"), kind, row);
        return row.keySet().toArray(new String[0]);
    }

    private static void scan(File dir, String kind, List<Map<String, Object>> rows) {
        File[] files = dir.listFiles();
        if (files == null) return;
        // Sorting by path makes the walk order, and so each row's _id, the same on every query.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f, kind, rows);
            } else if (kind.equals(kindOf(f.getName()))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("_id", (long) (rows.size() + 1));
                describe(f, kind, row);
                rows.add(row);
            }
        }
    }

    private static String kindOf(String name) {
        // With no dot, lastIndexOf gives -1, so the whole name is taken as the extension and
        // matches no kind.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return ext.equals("jpg") || ext.equals("jpeg") ? "images" : ext.equals("mp4") ? "video" : ext.equals("mp3") ? "audio" : "";
    }

    private static void describe(File f, String kind, Map<String, Object> row) {
        File folder = f.getAbsoluteFile().getParentFile();
        row.put("_data", f.getAbsolutePath());
        row.put("_display_name", f.getName());
        row.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
        // Folder paths differing only in case share an id. It is a String, so selections match it
        // as text.
        row.put("bucket_id", String.valueOf(folder.getPath().toLowerCase(Locale.ROOT).hashCode()));
        row.put("bucket_display_name", folder.getName());
        row.put("mime_type", kind.equals("images") ? "image/jpeg" : kind.equals("video") ? "video/mp4" : "audio/mpeg");
        // date_added is in seconds and datetaken in ms; for example, 1_700_000_000_000 ms gives
        // 1_700_000_000.
        row.put("date_added", f.lastModified() / 1000);
        row.put("datetaken", f.lastModified());
        row.put("_size", f.length());
        if (kind.equals("video")) {
            row.put("duration", f.exists() ? mp4Duration(f) : null);
            row.put("width", null);
            row.put("height", null);
        } else if (kind.equals("audio")) {
            row.put("duration", f.exists() ? mp3Duration(f) : null);
            row.put("artist", f.exists() ? id3Artist(f) : null);
        }
    }

    /** Milliseconds from the movie header (moov/mvhd, version 0) of an MP4 file. */
    private static Long mp4Duration(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            long end = in.length();
            while (in.getFilePointer() + 8 <= end) {
                long start = in.getFilePointer();
                long size = in.readInt() & 0xffffffffL;
                String type = readType(in);
                if (type.equals("moov")) {
                    // Instead of skipping moov, the walk narrows to its contents: the next header
                    // read is its first child.
                    end = start + size;
                    continue;
                }
                if (type.equals("mvhd")) {
                    // Skips version and flags, creation time and modification time, 4 bytes each
                    // in version 0.
                    in.skipBytes(12);
                    long scale = in.readInt(), duration = in.readInt() & 0xffffffffL;
                    // For video() files, scale 1000 and duration 30000 give 30000 ms.
                    return duration * 1000 / scale;
                }
                in.seek(start + size);
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static String readType(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * Indexed by the header's four-bit bitrate field, in kbit/s; for example, 0x90 gives index 9,
     * which is 128.
     */
    private static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    /** Milliseconds of a constant-bitrate MPEG-1 Layer III file, from its first frame header. */
    private static Long mp3Duration(File f) {
        try {
            byte[] b = Files.readAllBytes(f.toPath());
            // A trailing 128-byte ID3v1 tag is not audio, so it is left out of the length.
            int audioEnd = hasId3v1(b) ? b.length - 128 : b.length;
            for (int i = 0; i + 4 <= audioEnd; i++) {
                if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xfe) == 0xfa) {
                    int kbps = KBPS[(b[i + 2] & 0xf0) >> 4];
                    // Bits over kbit/s gives ms: a 3 s track() of 48372 bytes at 128 gives 3023
                    // ms.
                    return (long) (audioEnd - i) * 8 / kbps;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static boolean hasId3v1(byte[] b) {
        return b.length >= 128 && new String(b, b.length - 128, 3, StandardCharsets.ISO_8859_1).equals("TAG");
    }

    private static String id3Artist(File f) {
        try {
            byte[] b = Files.readAllBytes(f.toPath());
            // The 30-byte artist field sits 95 bytes from the end. trim() drops the zero padding.
            return hasId3v1(b) ? new String(b, b.length - 95, 30, StandardCharsets.ISO_8859_1).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    // The files the run puts on the phone, in folders under the storage, dated at the given time (ms).

    /**
     * Photos, videos and tracks in two folders each, the newest first differing from by name:
     * DCIM/Camera beach.jpg (day 3), alps.jpg (day 1), Pictures/Trips rome.jpg (day 0);
     * Movies/Holiday dive.mp4 (5 s, day 4), surf.mp4 (75 s, day 2), DCIM/Camera party.mp4 (12 s, day 0);
     * Music/Jazz take.mp3 (Dave, 4 s, day 2), blue.mp3 (Miles, 3 s, day 1), Music/Rock stone.mp3 (Band, 2 s, day 0).
     */
    public static void samples() throws IOException {
        long day = 86_400_000L, t = 1_700_000_000_000L;
        photo("DCIM/Camera", "beach.jpg", t + 3 * day);
        photo("DCIM/Camera", "alps.jpg", t + day);
        photo("Pictures/Trips", "rome.jpg", t);
        video("Movies/Holiday", "surf.mp4", 75, t + 2 * day);
        video("Movies/Holiday", "dive.mp4", 5, t + 4 * day);
        video("DCIM/Camera", "party.mp4", 12, t);
        track("Music/Jazz", "blue.mp3", "Miles", 3, t + day);
        track("Music/Jazz", "take.mp3", "Dave", 4, t + 2 * day);
        track("Music/Rock", "stone.mp3", "Band", 2, t);
    }

    /** A JPEG photo of a plain colour. */
    public static File photo(String folder, String name, long time) throws IOException {
        File f = file(folder, name);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, name.hashCode() & 0xffffff);
        ImageIO.write(image, "jpg", f);
        return dated(f, time);
    }

    /**
     * An MP4 file of the given length: ftyp, moov with its movie header (time scale 1000), and an
     * mdat of zeros making it as many bytes as the TV stand-in plays in that time (16000 a second).
     */
    public static File video(String folder, String name, int seconds, long time) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The ftyp box is 16 bytes: its size, its type, the brand isom and minor version 512.
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(512);
        // moov is its own 8-byte header plus the single 108-byte mvhd.
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(seconds * 1000);
        // The rest of mvhd is zeros: 108 minus the 28 bytes written for it so far.
        out.write(new byte[108 - 28]);
        // With 132 bytes written, this size brings the file to seconds * 16000 bytes, 480000 for
        // 30 s. seconds must be at least 1.
        out.writeInt(seconds * 16000 - bytes.size());
        out.writeBytes("mdat");
        out.write(new byte[seconds * 16000 - bytes.size()]);
        Files.write(file(folder, name).toPath(), bytes.toByteArray());
        return dated(file(folder, name), time);
    }

    /** An MP3 file of the given length (128 kbit/s, 44.1 kHz silent frames) with an ID3v1 artist. */
    public static File track(String folder, String name, String artist, int seconds, long time) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xc4;
        // Frames are written until at least seconds * 16000 bytes: 3 s gives 116 frames, 48372
        // bytes.
        for (long n = 0; n < seconds * 128000L / 8; n += frame.length) bytes.write(frame);
        byte[] tag = new byte[128];
        System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, tag, 0, 3);
        byte[] a = artist.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(a, 0, tag, 33, Math.min(30, a.length));
        bytes.write(tag);
        Files.write(file(folder, name).toPath(), bytes.toByteArray());
        return dated(file(folder, name), time);
    }

    private static File file(String folder, String name) {
        File dir = new File(storage(), folder);
        dir.mkdirs();
        return new File(dir, name);
    }

    private static File dated(File f, long time) {
        // The scan reads this time as date_added and datetaken.
        f.setLastModified(time);
        return f;
    }
}
