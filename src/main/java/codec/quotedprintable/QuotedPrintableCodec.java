package codec.quotedprintable;

import com.github.mangstadt.vinnie.codec.DecoderException;
import com.github.mangstadt.vinnie.codec.EncoderException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Quoted-printable encoder and decoder for text in a given charset.
 */
public class QuotedPrintableCodec {
	/**
	 * Bytes that are written unchanged: printable ASCII other than "=",
	 * plus tab and space.
	 */
	private static final BitSet SAFE_CHARS = new BitSet(256);

	static {
		// 61 is '=', so it is left out of both ranges because it starts an escape.
		for (int i = 33; i <= 60; i++) {
			SAFE_CHARS.set(i);
		}
		for (int i = 62; i <= 126; i++) {
			SAFE_CHARS.set(i);
		}

		//add tab
		SAFE_CHARS.set(9);

		//add space
		SAFE_CHARS.set(32);
	}

	/**
	 * The charset of the decoded text.
	 */
	private final String charset;

	/**
	 * Creates a codec for the given charset.
	 */
	public QuotedPrintableCodec(String charset) {
		// The charset name is not checked here; an unsupported one fails only on the first encode
		// or decode.
		this.charset = charset;
	}

	/**
	 * Converts a byte into the numerical value of the hex digit
	 */
	private static int decodeHexDigit(byte b)
			throws DecoderException {
		// Accepts 0-9, a-f and A-F, so lower-case escapes decode too; any other byte, including a
		// negative one, throws.
		int value = Character.digit((char) b, 16);
		if (value == -1) {
			throw new DecoderException("Invalid URL encoding: not a valid digit (radix 16): " + b);
		}
		return value;
	}

	/**
	 * Writes the given byte as "=" followed by two upper-case hex digits.
	 */
	private static void encodeByte(int b, ByteArrayOutputStream buffer) {
		buffer.write('=');
		// Example: 233 (0xE9) gives "=E9". forDigit returns lower-case letters, hence toUpperCase.
		char hex1 = Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16));
		char hex2 = Character.toUpperCase(Character.forDigit(b & 0xF, 16));
		buffer.write(hex1);
		buffer.write(hex2);
	}

	/**
	 * Decodes quoted-printable text. Escaped characters are converted back to their
	 * original bytes, which are then read in the charset.
	 */
	public String decode(String str)
			throws DecoderException {
		byte[] encodedBytes;
		try {
			// Any non-ASCII character becomes '?' at this step, before decoding.
			encodedBytes = str.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new DecoderException(e);
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (int i = 0; i < encodedBytes.length; i++) {
			byte b = encodedBytes[i];
			if (b == '=') {
				try {
					// Every '=' must be followed by two hex digits; a trailing "=" or "=X" runs
					// off the array and becomes a DecoderException.
					int u = decodeHexDigit(encodedBytes[++i]);
					int l = decodeHexDigit(encodedBytes[++i]);
					// Example: "=3D" gives (3 << 4) + 13 = 61. write keeps only the low 8 bits.
					buffer.write((char) ((u << 4) + l));
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new DecoderException("Invalid quoted-printable encoding", e);
				}
			} else {
				// Tab, space and line breaks are copied as they are.
				buffer.write(b);
			}
		}

		try {
			// Bytes are read in the charset only here, so the escaped bytes of one multi-byte
			// character join up again.
			return new String(buffer.toByteArray(), charset);
		} catch (UnsupportedEncodingException e) {
			throw new DecoderException(e);
		}
	}

	/**
	 * Encodes text, read in the charset, into quoted-printable 7-bit characters. Unsafe characters are
	 * escaped.
	 */
	public String encode(String str)
			throws EncoderException {
		byte[] bytes;
		try {
			bytes = str.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new EncoderException(e);
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (byte c : bytes) {
			int b = c;
			// Java bytes are signed. This maps -128..-1 to 128..255, so the BitSet lookup and the
			// hex output see 0..255. Example: -23 becomes 233, written "=E9".
			if (b < 0) {
				b = 256 + b;
			}
			// CR and LF are not in the set, so they come out as =0D and =0A and no line breaks are
			// inserted.
			if (SAFE_CHARS.get(b)) {
				buffer.write(b);
			} else {
				encodeByte(b, buffer);
			}
		}

		try {
			return new String(buffer.toByteArray(), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new EncoderException(e);
		}
	}
}
