package audio;

import android.media.AudioRecord;

/**
 * 16-bit PCM capture from the device: the platform AudioRecord with the buffer size it was made with.
 */
public class AudioCapture {
    public final int bufferSize;
    private final AudioRecord record;

    public AudioCapture(AudioRecord record, int bufferSize) {
        this.record = record;
        this.bufferSize = bufferSize;
    }

    public void start() {
        record.startRecording();
    }

    public int read(short[] audioData, int offset, int size) {
        return record.read(audioData, offset, size);
    }

    public void stop() {
        record.stop();
    }

    public void release() {
        record.release();
    }
}
