package audio;

/**
 * Makes the AudioCapture an AudioRecorder reads from.
 */
public interface AudioCaptureFactory {
    AudioCapture create(int audioSource, int sampleRate, int bufferSize, int channelConfig);
}
