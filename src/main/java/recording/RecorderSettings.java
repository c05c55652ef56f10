package recording;

import android.media.AudioFormat;
import android.media.AudioRecord;

import audio.AudioCapture;
import audio.AudioCaptureFactory;

/**
 * Records 16-bit PCM for the voicemail greeting. The buffer is at least the platform's minimum
 * for the rate and channel setting; a capture that cannot start throws.
 */
public class RecorderSettings implements AudioCaptureFactory {
    @Override
    public AudioCapture create(int audioSource, int sampleRate, int bufferSize, int channelConfig) {
        int size = Math.max(bufferSize, AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("Audio recording could not start");
        }
        return new AudioCapture(record, size);
    }
}
