/*
 * Records microphone audio to a raw PCM file on a background thread, then turns it into a WAV file
 * at the target path. startRecording creates the capture and starts a writer thread that keeps
 * reading while recording is true. stopRecording clears that flag and, unless an error was already
 * seen, starts a conversion thread. That thread waits for the writer, writes a WAV header and
 * appends the PCM bytes after it. The temporary ".pcm" file is deleted after conversion whether or
 * not it works, and errors and completion reach the listener on the main thread.
 */
package com.landeto.gdm.telephony.core;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import audio.AudioCapture;
import audio.AudioCaptureFactory;
import log.Logger2;
import log.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AudioRecorder {
	private static Logger2 logger = LoggerFactory.getLogger(AudioRecorder.class);
	/**
	 * Volatile, so the writer thread sees the false written by stopRecording on another thread.
	 */
	private volatile boolean recording = false; 
	private int bufferSize = 16; 
	private int sampleRate = 24000; 
	private int channelCount = 2;
	/**
	 * Set by onRecordingError on whichever thread fails, and read to skip conversion and the
	 * completion callback. It is reset at each start.
	 */
	private boolean conversionFailed = false;
	private String pcmPath, wavPath; 
	private RecordingListener listener; 
	private AudioCapture recorder = null; 
	private Thread thread = null;
	private AudioCaptureFactory source;
	
	
	public interface RecordingListener {
		void onError(String message, Exception error);
		
		void onConversionComplete();
	}
	
	
	public AudioRecorder(AudioCaptureFactory source, String outFile, RecordingListener listener) {
		// Raw samples go to a sibling file named by appending ".pcm", for example "call.wav" gives
		// "call.wav.pcm".
		this.pcmPath = outFile + ".pcm";
		this.wavPath = outFile;
		
		this.listener = listener;
		this.source = source;
	}
	
	private void convertToWav() {
		try {
			writeWavFile(new File(pcmPath), new File(wavPath));
		} catch(Exception error) {
			onRecordingError("Failed to convertToWav", error);
		} finally {
			// In finally, so the raw file is removed even when writing the WAV fails.
			new File(pcmPath).delete();
		}
		
	}
	
	private void writeWavFile(File in, File out) throws Exception {
		DataOutputStream wavOut = null;
		FileChannel existingFile = null,
	            outFile = null;
		
		try {
			// Only the array's length is used: the sample count is half the PCM byte length, and
			// integer division drops an odd trailing byte from the sizes.
			short[] audioArray = new short[(int) in.length() / 2];  
			
			wavOut = new DataOutputStream(new FileOutputStream(out));		    
		    final int totalAudioLength = audioArray.length * 2; 
		    // The RIFF size counts the 36 header bytes after the size field plus the data; for
		    // example, 48000 bytes of audio give 48036.
		    final int totalDataLength = totalAudioLength + 36;
		    
		    writeAsciiString(wavOut, "RIFF");
		    writeIntLittleEndian(wavOut, totalDataLength);
		    writeAsciiString(wavOut, "WAVE");
		    writeAsciiString(wavOut, "fmt ");
		    writeIntLittleEndian(wavOut, 16); 
		    writeShortLittleEndian(wavOut, (short) 1); //uncompressed 
		    writeShortLittleEndian(wavOut, (short) 1); // mono / channels
		    writeIntLittleEndian(wavOut, sampleRate);// sample rate
		    // Byte rate is the sample rate times 2 bytes per block, so 24000 gives 48000.
		    writeIntLittleEndian(wavOut, sampleRate * 2); //byte rate
		    writeShortLittleEndian(wavOut, (short) 2); //block align
		    writeShortLittleEndian(wavOut, (short) 16); //bits per sample
		    writeAsciiString(wavOut, "data");
		    writeIntLittleEndian(wavOut, totalAudioLength);
		    // Closed here so the 44 header bytes are on disk before the file is reopened in append
		    // mode. The copy then starts at outFile.size(), right after the header.
		    wavOut.close();
	
		    existingFile = new FileInputStream(in).getChannel();
		    outFile = new FileOutputStream(out, true).getChannel();
		    outFile.transferFrom(existingFile, outFile.size(), existingFile.size());
		    
		} finally {
			if (wavOut != null) {
				wavOut.close();
			}
			
			if (outFile != null) {
				outFile.close();
			}
			
			if (existingFile != null) {
				existingFile.close();
			}
		}
		
		// Reached only when no exception was thrown above; an exception skips this and is handled
		// in convertToWav.
		if (!conversionFailed) {
			// Run conversion callback on the main thread when we're done
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					listener.onConversionComplete();
				}
			});
		}
	}
	
	private void onRecordingError(String logMessage, final Exception error) {
		conversionFailed = true;
		
		final String message = logMessage;
		
		logger.error(logMessage, error);
		
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				listener.onError(message, error);
			}
		});
	}
	
	private void runOnMainThread(Runnable r) {
		// Posting to the main looper runs listener callbacks on the UI thread, whatever thread
		// reports them.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(r);
	}
	
	private void writeAudioDataToFile() {
		short audioArray[] = new short[recorder.bufferSize / 4];   
		DataOutputStream os = null;
		
		try {
			// DataOutputStream writes shorts big endian, so each sample's bytes are
			// reversed to store the PCM data little endian
			os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pcmPath)));
			
			int bytesRead = 0;
			
			// After recording turns false, reading continues while the last read returned more
			// than zero, so samples still buffered at stop are written. Each read's return value
			// is used as the count of shorts to write.
			while (recording || bytesRead > 0) {
				bytesRead = recorder.read(audioArray, 0, audioArray.length);
				
				for (int i = 0; i < bytesRead; i++) {
					os.writeShort(Short.reverseBytes(audioArray[i]));
				}
			}
			
		} catch (IOException error) {
			onRecordingError("Failed to writeAudioDataToFile", error);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException error) {
					onRecordingError("Failed to writeAudioDataToFile", error);
				}
			}
		}
		
		// Runs after the stream is closed, even after an error. stopRecording has already captured
		// the thread before this clears it.
		recorder.release();
		recorder = null;
		thread = null;
	}
	
	private void writeIntLittleEndian(DataOutputStream output, int value) throws IOException {
	    // write(int) keeps only the lowest 8 bits, so the shifts by 0, 8, 16 and 24 emit the bytes
	    // low first. For example, 16 becomes 10 00 00 00.
	    output.write(value >> 0);
	    output.write(value >> 8);
	    output.write(value >> 16);
	    output.write(value >> 24);
	}

	private void writeShortLittleEndian(DataOutputStream output, short value) throws IOException {
	    output.write(value >> 0);
	    output.write(value >> 8);
	}
	
	private void writeAsciiString(DataOutputStream output, String value) throws IOException {
	    // Each char is written as its low byte, which suits the ASCII chunk tags used here.
	    for (int i=0; i<value.length(); i++)
	        output.write(value.charAt(i));
	}
	
	public boolean isRecording() {
		return recording;
	}

	public void startRecording() {
		// Reset so an error from an earlier run does not block this run's conversion.
		conversionFailed = false;
		
		try {
			recorder = source.create(MediaRecorder.AudioSource.MIC, sampleRate, bufferSize, channelCount);
		} catch (Exception e) {
			// Creation failure is reported with a null exception. recording stays false and no
			// writer thread starts.
			onRecordingError(e.getMessage(), null);
			return;
		}
		
		recording = true;
		recorder.start();
		
		// Write data to output file in a separate thread
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");
		thread.start();
	}
	
	public void stopRecording() {
		recording = false;
		recorder.stop();
		
		// Captured now because the writer thread sets the thread field to null when it finishes.
		final Thread writer = thread;
		if (!conversionFailed) {
			// Only if recording was a success, convert to wav
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (writer != null) {
							// Waits for the writer to drain and close the PCM file before the file
							// is read.
							writer.join();
						}
					} catch (InterruptedException e) {
						// Restores the interrupt flag and skips conversion.
						Thread.currentThread().interrupt();
						return;
					}
					convertToWav();
				}
			}, "Conversion Thread").start();
		}
	}
}
