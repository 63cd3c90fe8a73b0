/*
 * Shadows AudioTrack so that writes are recorded and played out on a thread that advances the
 * position and sends the periodic and marker events. AudioRecord is fed through ShadowAudioRecord
 * from a shared sample queue. played and tracks are guarded by the class lock and the microphone
 * queue by itself, so tests can read and say while app threads write and record. plugMicrophone
 * must run before the app records, since it installs the source and empties both sides.
 */
package host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Part of the host: the device's speaker and microphone at 8000 Hz. What the app writes to an
 * AudioTrack is kept and played out, with the position and marker callbacks a device sends; the
 * microphone gives what a test says into it, else silence. Both run ten times faster than a
 * device, so that tests wait less.
 */
@Implements(AudioTrack.class)
public class DeviceAudio extends ShadowAudioTrack {

    private static final List<short[]> played = new ArrayList<short[]>();
    private static final List<AudioTrack> tracks = new ArrayList<AudioTrack>();
    private static final LinkedList<Short> microphone = new LinkedList<Short>();
    private static volatile boolean held;

    @RealObject
    private AudioTrack track;
    private int marker;
    private int period;
    private volatile int position;
    private volatile Thread playback;

    /** Everything the app has written to its audio tracks, one array a write. */
    public static synchronized List<short[]> played() {
        return new ArrayList<short[]>(played);
    }

    /** The audio tracks the app has written to, in order. */
    public static synchronized List<AudioTrack> tracks() {
        return new ArrayList<AudioTrack>(tracks);
    }

    /** Plugs the microphone in: it gives the queued samples, then silence. The speaker starts empty. */
    public static void plugMicrophone() {
        synchronized (microphone) {
            microphone.clear();
        }
        synchronized (DeviceAudio.class) {
            played.clear();
            tracks.clear();
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // While held, reads wait in 5 ms sleeps and return nothing.
                while (held) {
                    sleep(5);
                }
                synchronized (microphone) {
                    // Queued samples are taken first; once the queue runs dry, the rest of the
                    // buffer is zeros.
                    for (int i = 0; i < size; i++) {
                        Short s = microphone.poll();
                        data[offset + i] = s == null ? 0 : s;
                    }
                }
                // 800 samples last 100 ms at 8000 Hz, but this sleeps 10 ms and always reports the
                // full size as read.
                sleep(size * 100L / 8000);
                return size;
            }
        });
    }

    /** While held, the microphone gives nothing yet: reads wait. */
    public static void holdMicrophone(boolean hold) {
        held = hold;
    }

    /** Says the samples into the microphone. */
    public static void say(short[] samples) {
        synchronized (microphone) {
            for (short s : samples) {
                microphone.add(s);
            }
        }
    }

    @Implementation
    protected int native_set_marker_pos(int marker) {
        this.marker = marker;
        return 0;
    }

    @Implementation
    protected int native_get_marker_pos() {
        return marker;
    }

    @Implementation
    protected int native_set_pos_update_period(int period) {
        this.period = period;
        return 0;
    }

    @Implementation
    protected int native_get_position() {
        return position;
    }

    @Implementation
    protected void native_stop() {
        playback = null;
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        // The written samples are copied, so later changes to the caller's array leave what
        // played() returns unchanged.
        short[] copy = new short[size];
        System.arraycopy(data, offset, copy, 0, size);
        synchronized (DeviceAudio.class) {
            played.add(copy);
            if (!tracks.contains(track)) {
                tracks.add(track);
            }
        }
        // Playback starts from the current position, which carries over between writes: two writes
        // of 320 from 0 end at 320 and then 640.
        final int end = position + size;
        Thread thread = new Thread(() -> {
            // Steps by the update period, or by 320 samples without one; a 320-sample step sleeps
            // 4 ms.
            int step = period > 0 ? period : 320;
            // The loop stops once another write or native_stop replaces playback, or once the
            // position reaches end.
            while (playback == Thread.currentThread() && position < end) {
                sleep(step * 100L / 8000);
                int before = position;
                position = Math.min(end, position + step);
                // Event 4 is posted on every step while a period is set, and event 3 on the step
                // where the marker lies in (before, position].
                if (period > 0) {
                    post(4);
                }
                if (marker > before && marker <= position) {
                    post(3);
                }
            }
        }, "device audio playback");
        // Setting playback before start lets the new thread find itself as current on its first
        // check.
        playback = thread;
        thread.start();
        return size;
    }

    private void post(int event) {
        try {
            // Listeners are reached the way native code reaches them, through AudioTrack's private
            // static postEventFromNative with a weak reference to the track.
            Method m = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class,
                    int.class, Object.class);
            m.setAccessible(true);
            m.invoke(null, new WeakReference<AudioTrack>(track), event, 0, 0, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
