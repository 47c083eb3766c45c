/*
 * A Robolectric shadow for MediaRecorder that, on stop, writes an output file sized to the time
 * between start and stop and registers that length with the shadow media player, so the app's
 * recordings can be played in tests. start notes the wall-clock time; stop turns the elapsed
 * milliseconds into AMR frames or a block of zero bytes.
 */
package com.ixvitro.bqpublic;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The device's part of MediaRecorder (host, not app): what the microphone (and camera) took
 * between start and stop lands in the output file, as on a device, and the media player knows
 * the file's length. Voice is AMR-NB (12.2 kbit/s frames of silence, 20 ms each); other formats
 * get a kilobyte of bytes per 100 ms.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // Elapsed wall-clock time; it sets both the file's size and the length the player reports.
        int millis = (int) (System.currentTimeMillis() - startedAt);
        try {
            if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
                amr(new File(getOutputPath()), millis);
            } else {
                try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                    // A kilobyte per full 100 ms plus one more, so the file is never empty: 250 ms
                    // gives 2 * 1024 + 1024 = 3072 bytes.
                    out.write(new byte[millis / 100 * 1024 + 1024]);
                }
                playable(new File(getOutputPath()), millis);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes an AMR-NB recording of the given length that the media player can play. */
    static File amr(File file, int millis) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            // One 32-byte frame per full 20 ms after the six-byte header: 1000 ms gives 50 frames,
            // 6 + 1600 bytes; under 20 ms leaves the header alone.
            for (int i = 0; i < millis / 20; i++) {
                byte[] frame = new byte[32];
                frame[0] = 0x3C;
                out.write(frame);
            }
        }
        return playable(file, millis);
    }

    /** The media player can play the file, for the given length. */
    static File playable(File file, int millis) {
        // Registers millis as the duration for this path, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }
}
