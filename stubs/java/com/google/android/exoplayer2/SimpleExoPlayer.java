// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.SimpleExoPlayer (no 2.8-era ExoPlayer
// is served): a plain player, not a renderer. prepare fetches the media on a worker thread, reads
// its duration and frame size from the MP4 header (moov/mvhd, trak/tkhd) or, for a DASH manifest,
// from mediaPresentationDuration (and the widest Representation's width and height), then reports
// STATE_BUFFERING, the size and STATE_READY on the main thread. With playWhenReady the position
// runs with SystemClock.elapsedRealtime and the player reaches STATE_ENDED at the duration. A
// failed fetch or an unreadable header is onPlayerError with TYPE_SOURCE. It draws nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleExoPlayer implements Player {

    /** getDuration while no duration is known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final int MAX_HEADER_BYTES = 16 * 1024 * 1024;

    /**
     * Every callback goes through this main-looper Handler, while ExoPlayer posts to the looper of
     * the thread that created the player, so a player made on another thread with a looper reports
     * on a different thread in this stub.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final Runnable endRunnable = this::onEndReached;
    private final Runnable reportRunnable = this::reportState;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = TIME_UNSET;
    /** The position at clockBase, or the position itself while the clock is stopped. */
    private long positionMs;
    /** elapsedRealtime when the position started to run; -1 while it does not run. */
    private long clockBase = -1;
    /** Bumped by prepare, stop and release, so a load that finishes later is dropped. */
    private int generation;
    private float volume = 1f;
    private TextureView textureView;
    private boolean reportPending;
    private int reportedState = STATE_IDLE;
    private boolean reportedPlayWhenReady;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int loadGeneration;
        synchronized (this) {
            stopClock();
            loadGeneration = ++generation;
            if (resetPosition) positionMs = 0;
            if (resetState) durationMs = TIME_UNSET;
            state = STATE_BUFFERING;
            postReport();
        }
        Thread loader = new Thread(() -> {
            long[] header = null;
            IOException error = null;
            try (InputStream in = mediaSource.getDataSourceFactory().open(mediaSource.getUri())) {
                header = readHeader(in);
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new IOException(e);
            }
            final long[] loaded = header;
            final IOException failure = error;
            handler.post(() -> onLoaded(loadGeneration, loaded, failure));
        }, "SimpleExoPlayer loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onLoaded(int loadGeneration, long[] header, IOException error) {
        synchronized (this) {
            if (loadGeneration != generation) return;
            if (error != null) {
                state = STATE_IDLE;
            } else {
                durationMs = header[0];
                if (positionMs > durationMs) positionMs = durationMs;
                state = STATE_READY;
                startClock();
            }
            postReport();
        }
        if (error != null) {
            ExoPlaybackException playbackException = ExoPlaybackException.createForSource(error);
            for (Player.EventListener listener : listeners) listener.onPlayerError(playbackException);
        } else if (header[1] > 0 && header[2] > 0) {
            for (VideoListener listener : videoListeners) {
                listener.onVideoSizeChanged((int) header[1], (int) header[2], 0, 1f);
            }
        }
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        stopClock();
        this.playWhenReady = playWhenReady;
        startClock();
        // ExoPlayer tells its listeners of a playWhenReady change at once, within the call; this
        // stub only posts a report, so onPlayerStateChanged comes later on the main looper, merged
        // with any other changes made before it runs.
        postReport();
    }

    /**
     * ExoPlayer tells listeners of a seek through onPositionDiscontinuity and later
     * onSeekProcessed; this stub calls neither, and the state is left as it is, except that ENDED
     * goes back to READY.
     */
    public synchronized void seekTo(long positionMs) {
        stopClock();
        long position = Math.max(0, positionMs);
        if (durationMs != TIME_UNSET) position = Math.min(position, durationMs);
        this.positionMs = position;
        if (state == STATE_ENDED) state = STATE_READY;
        startClock();
        postReport();
    }

    public synchronized long getCurrentPosition() {
        if (clockBase < 0) return positionMs;
        return Math.min(positionMs + SystemClock.elapsedRealtime() - clockBase, durationMs);
    }

    public synchronized long getDuration() {
        return durationMs;
    }

    public synchronized void stop() {
        generation++;
        stopClock();
        state = STATE_IDLE;
        postReport();
    }

    public synchronized void release() {
        generation++;
        stopClock();
        state = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
        handler.removeCallbacks(reportRunnable);
        reportPending = false;
        textureView = null;
    }

    public synchronized void setVolume(float volume) {
        // Only stored and given back by getVolume, since this stub plays no audio; ExoPlayer
        // applies the volume to its audio output.
        this.volume = volume;
    }

    public synchronized float getVolume() {
        return volume;
    }

    /** Kept, never drawn on. */
    public synchronized void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public synchronized void clearVideoSurface() {
        textureView = null;
    }

    /** Runs the position from now when READY with playWhenReady, and schedules the end. */
    private void startClock() {
        if (state != STATE_READY || !playWhenReady) return;
        clockBase = SystemClock.elapsedRealtime();
        handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
    }

    /** Folds the run time into positionMs and stops the position. */
    private void stopClock() {
        positionMs = getCurrentPosition();
        clockBase = -1;
        handler.removeCallbacks(endRunnable);
    }

    private void onEndReached() {
        synchronized (this) {
            if (state != STATE_READY || clockBase < 0) return;
            long left = durationMs - getCurrentPosition();
            if (left > 0) {
                handler.postDelayed(endRunnable, left);
                return;
            }
            positionMs = durationMs;
            clockBase = -1;
            state = STATE_ENDED;
        }
        reportState();
    }

    /** One report on the main looper for any number of changes before it runs. */
    private void postReport() {
        if (reportPending) return;
        reportPending = true;
        handler.post(reportRunnable);
    }

    /** Tells each listener the current (playWhenReady, state) when it differs from the last told. */
    private void reportState() {
        boolean reportPlayWhenReady;
        int reportState;
        synchronized (this) {
            handler.removeCallbacks(reportRunnable);
            reportPending = false;
            if (state == reportedState && playWhenReady == reportedPlayWhenReady) return;
            reportState = reportedState = state;
            reportPlayWhenReady = reportedPlayWhenReady = playWhenReady;
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(reportPlayWhenReady, reportState);
        }
    }

    /**
     * Reads {duration in ms, width, height} from an MP4 header or a DASH manifest (an XML document);
     * width and height are 0 when not found. An unreadable header is an IOException.
     */
    static long[] readHeader(InputStream stream) throws IOException {
        BufferedInputStream in = new BufferedInputStream(stream);
        in.mark(64);
        int first = in.read();
        for (int i = 0; i < 60 && (first == 0xEF || first == 0xBB || first == 0xBF
                || (first >= 0 && Character.isWhitespace(first))); i++) {
            first = in.read();
        }
        in.reset();
        if (first == '<') return readManifest(in);
        return readMp4(new DataInputStream(in));
    }

    private static final Pattern MEDIA_DURATION = Pattern.compile("mediaPresentationDuration\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern ISO_DURATION = Pattern.compile(
            "P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d*)?)S)?)?");
    private static final Pattern REPRESENTATION = Pattern.compile("<Representation\\b[^>]*>");
    private static final Pattern WIDTH = Pattern.compile("\\swidth\\s*=\\s*\"(\\d+)\"");
    private static final Pattern HEIGHT = Pattern.compile("\\sheight\\s*=\\s*\"(\\d+)\"");

    private static long[] readManifest(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
            if (bytes.size() > MAX_HEADER_BYTES) throw new IOException("manifest too large");
        }
        String manifest = bytes.toString(StandardCharsets.UTF_8.name());
        Matcher attribute = MEDIA_DURATION.matcher(manifest);
        if (!attribute.find()) throw new IOException("no mediaPresentationDuration in the manifest");
        long[] header = {parseIsoDuration(attribute.group(1).trim()), 0, 0};
        Matcher representation = REPRESENTATION.matcher(manifest);
        while (representation.find()) {
            Matcher width = WIDTH.matcher(representation.group());
            Matcher height = HEIGHT.matcher(representation.group());
            if (width.find() && height.find() && Long.parseLong(width.group(1)) > header[1]) {
                header[1] = Long.parseLong(width.group(1));
                header[2] = Long.parseLong(height.group(1));
            }
        }
        return header;
    }

    /** PnDTnHnMn.nS in ms. */
    static long parseIsoDuration(String value) throws IOException {
        Matcher m = ISO_DURATION.matcher(value);
        if (value.length() < 3 || !m.matches()) throw new IOException("bad duration " + value);
        double seconds = (m.group(4) == null ? 0 : Double.parseDouble(m.group(4)))
                + 60.0 * (m.group(3) == null ? 0 : Long.parseLong(m.group(3)))
                + 3600.0 * (m.group(2) == null ? 0 : Long.parseLong(m.group(2)))
                + 86400.0 * (m.group(1) == null ? 0 : Long.parseLong(m.group(1)));
        return Math.round(seconds * 1000);
    }

    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;
    private static final int TRAK = 0x7472616b;
    private static final int TKHD = 0x746b6864;

    /** Walks the top-level boxes to moov (skipping the others, mdat included) and reads it. */
    private static long[] readMp4(DataInputStream in) throws IOException {
        try {
            return readTopLevelBoxes(in);
        } catch (EOFException e) {
            throw new IOException("no moov box before the end of the file", e);
        }
    }

    private static long[] readTopLevelBoxes(DataInputStream in) throws IOException {
        while (true) {
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            long headerSize = 8;
            if (size == 1) {
                size = in.readLong();
                headerSize = 16;
            }
            if (size == 0) { // runs to the end of the file
                if (type != MOOV) throw new IOException("no moov box");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                    if (bytes.size() > MAX_HEADER_BYTES) throw new IOException("moov too large");
                }
                return readMoov(ByteBuffer.wrap(bytes.toByteArray()));
            }
            if (size < headerSize) throw new IOException("bad box size " + size);
            long contentSize = size - headerSize;
            if (type == MOOV) {
                if (contentSize > MAX_HEADER_BYTES) throw new IOException("moov too large");
                byte[] moov = new byte[(int) contentSize];
                in.readFully(moov);
                return readMoov(ByteBuffer.wrap(moov));
            }
            skipFully(in, contentSize);
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) throw new EOFException();
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static long[] readMoov(ByteBuffer moov) throws IOException {
        // {timescale, duration, width, height}
        long[] found = {0, -1, 0, 0};
        try {
            walk(moov, 0, moov.limit(), found);
        } catch (RuntimeException e) {
            throw new IOException("bad moov box", e);
        }
        if (found[0] <= 0 || found[1] < 0) throw new IOException("no usable mvhd box");
        return new long[]{found[1] * 1000 / found[0], found[2], found[3]};
    }

    private static void walk(ByteBuffer b, int start, int end, long[] found) {
        int pos = start;
        while (pos + 8 <= end) {
            long size = b.getInt(pos) & 0xffffffffL;
            int type = b.getInt(pos + 4);
            int headerSize = 8;
            if (size == 1) {
                size = b.getLong(pos + 8);
                headerSize = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < headerSize || pos + size > end) return;
            int content = pos + headerSize;
            int boxEnd = (int) (pos + size);
            if (type == TRAK) {
                walk(b, content, boxEnd, found);
            } else if (type == MVHD) {
                int version = b.get(content);
                if (version == 1) {
                    found[0] = b.getInt(content + 20) & 0xffffffffL;
                    found[1] = b.getLong(content + 24);
                } else {
                    found[0] = b.getInt(content + 12) & 0xffffffffL;
                    long duration = b.getInt(content + 16) & 0xffffffffL;
                    found[1] = duration == 0xffffffffL ? -1 : duration;
                }
            } else if (type == TKHD && found[2] == 0) {
                int at = content + (b.get(content) == 1 ? 88 : 76);
                long width = (b.getInt(at) & 0xffffffffL) >>> 16;
                long height = (b.getInt(at + 4) & 0xffffffffL) >>> 16;
                if (width > 0 && height > 0) {
                    found[2] = width;
                    found[3] = height;
                }
            }
            pos = boxEnd;
        }
    }
}
