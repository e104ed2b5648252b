/*
 * Plays a looping pen-writing sound whose volume follows pen speed. loadAudio must run first. It
 * builds write and erase tracks from raw PCM files via track, which reads the lazily evaluated
 * capturable setting to pick the audio usage. onMotionSample sets the volume and starts the write
 * track once. stop mutes and pauses whatever is playing, and release also frees both tracks.
 */
package com.melrorio.xime.handwriting;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ranges.RangesKt;
import kotlin.io.FilesKt;

/** S Pen 手写的书写声回放。 */
public final class SPenSounds {

    public final Context context;

    public AudioTrack write;

    public AudioTrack erase;

    /**
     * The track started by onMotionSample, or null. It is compared by identity, so play is called
     * once per start.
     */
    public AudioTrack playing;

    public float volume;

    /**
     * Evaluated once, on the first track built; later changes to the setting do not affect this
     * instance.
     */
    public final Lazy<Boolean> capturable$delegate;

    public SPenSounds(Context context) {
        this.context = context;
        this.capturable$delegate = LazyKt.lazy(new SPenSounds$$ExternalSyntheticLambda0(this, 0));
        this.volume = 0.0F;
    }

    /**
     * Reads the writing and erasing clips (raw 16-bit stereo at 44.1 kHz) kept in
     * filesDir/handwriting_sounds; without them the pen stays silent.
     */
    public final void loadAudio() {
        File dir = new File(context.getFilesDir(), "handwriting_sounds");
        // Each clip loads only if it is not loaded yet; a missing or unreadable file leaves the
        // field null.
        if (write == null) write = track(new File(dir, "write.raw"), 1.0F);
        if (erase == null) erase = track(new File(dir, "erase.raw"), 1.0F);
    }

    /**
     * One pen sample moved [distance] px: the writing clip plays, louder the faster the pen moves
     * (full volume at 24 px a sample).
     */
    public final void onMotionSample(float distance) {
        AudioTrack track = write;
        if (track == null) {
            return;
        }
        // Example: 12 px gives volume 0.5, 30 px clamps to 1, and a negative value clamps to 0.
        volume = RangesKt.coerceIn(distance / 24.0F, 0.0F, 1.0F);
        try {
            track.setVolume(volume);
            // Once the clip is playing, further samples only change its volume; the clip loops, so
            // it keeps sounding until stop.
            if (playing != track) {
                track.play();
                playing = track;
            }
        } catch (Throwable e) {
        }
    }

    /** Stops playing and frees both tracks. */
    public final void release() {
        stop();
        // stop runs first so the playing reference is cleared; the fields are nulled so loadAudio
        // can build the tracks again.
        for (AudioTrack track : new AudioTrack[]{write, erase}) {
            if (track != null) {
                track.release();
            }
        }
        write = null;
        erase = null;
    }

    public final void stop() {
        AudioTrack playing = this.playing;
        if (playing != null) {
            try {
                playing.setVolume(0.0f);
                playing.pause();
            } catch (Throwable e) {
            }
        }
        volume = 0.0f;

        // Clearing playing lets the next onMotionSample call play again after the pause.
        this.playing = null;
    }

    public final AudioTrack track(File file, float peak) {
        try {
            byte[] bytes = FilesKt.readBytes(file);
            // Little-endian 16-bit samples; an odd trailing byte is dropped.
            short[] pcm = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);

            for (int i = 0; i < pcm.length; ++i) {
                // Scales by peak and clamps to ±32767, so 1.5 × 30000 = 45000 becomes 32767.
                pcm[i] = (short) RangesKt.coerceIn((int)((float)pcm[i] * peak), -32767, 32767);
            }

            // 立体声 16 位：每帧两个 short
            int frames = pcm.length / 2;
            // The buffer holds the whole clip: frames × 2 channels × 2 bytes. The usage code
            // depends on the capturable setting.
            AudioTrack track = new AudioTrack.Builder().setAudioAttributes(((android.media.AudioAttributes.Builder)(new android.media.AudioAttributes.Builder()).setUsage(((Boolean)(Boolean)this.capturable$delegate.getValue()).booleanValue() ? 14 : 13)).setContentType(4).build()).setAudioFormat(((android.media.AudioFormat.Builder)(new android.media.AudioFormat.Builder()).setSampleRate(44100).setEncoding(2).setChannelMask(12)).build()).setTransferMode(0).setBufferSizeInBytes(frames * 4).build();
            track.write(pcm, 0, frames * 2);
            // A loop count of -1 repeats the whole clip without end; volume starts at 0, so
            // nothing is heard until onMotionSample.
            track.setLoopPoints(0, frames, -1);
            track.setVolume(0.0F);
            return track;
        } catch (Throwable e) {
            // Any failure, such as a missing file, yields null and leaves that sound silent.
            return null;
        }
    }

}
