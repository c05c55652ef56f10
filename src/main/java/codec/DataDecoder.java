/*
 * Turns a bit image into parsed data. BitReader yields the raw codeword bytes, and
 * correctInterleaved repairs blocks of them in place using the decoder held in reedSolomon.
 * ResultParser then parses the repaired data bytes for the mode found in the header. The header
 * block must be corrected before its mode is read, because the mode picks the sizes of the later
 * blocks. A failed correction surfaces as ChecksumException and an unsupported mode as
 * FormatException.
 */
package codec;

import ac.b_2;
import ac.e_2;
import cc.a_2;
import cc.c_2;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

public final class DataDecoder {

    /**
     * Built once per DataDecoder and reused for every block of every decode call.
     */
    private final c_2 reedSolomon;

    public DataDecoder() {
        reedSolomon = new c_2(a_2.o);
    }

    /**
     * Reads the codewords of the image, corrects their errors and parses the data words.
     *
     * @throws FormatException if the mode is not supported
     * @throws ChecksumException if error correction fails
     */
    public e_2 decode(b_2 image, Map<DecodeHintType,?> hints)
            throws FormatException, ChecksumException {
        BitReader bitsIn = new BitReader(image);
        byte[] bytes =bitsIn.read();
        // Repairs bytes 0-19 (10 data, 10 check words) first, because the mode below is read from
        // bytes[0].
        correctInterleaved(bytes,0,10,10,0);
        byte header= bytes[0];
        // Only the low four bits select the mode; for example, a header byte of 0x25 gives mode 5.
        int mode = header & 0xf;
        byte [] correctedBytes=null;
        switch(mode){
            case 2:
            case 3:
            // The two calls repair the even and the odd words of bytes 20-143 (84 data + 40 check
            // = 124 words) as two separate 62-word codes with 20 check words each.
            case 4: correctInterleaved(bytes,20,84,40,1);
                    correctInterleaved(bytes,20,84,40,2);
                    correctedBytes=new byte[94];
                    break;
            // The block is again 68 + 56 = 124 words, split into two 62-word codes with 28 check
            // words each.
            case 5: correctInterleaved(bytes,20,68,56,1);
                    correctInterleaved(bytes,20,68,56,2);
                    correctedBytes=new byte[78];
                    break;
            default :
                     throw FormatException.getFormatInstance();
        }

        // Output is the 10 header data words followed by the data words from offset 20, dropping
        // all check words; for example, 10 + 84 = 94 bytes for modes 2-4.
        System.arraycopy(bytes,0,correctedBytes,0,10);
        System.arraycopy(bytes,20,correctedBytes,10,correctedBytes.length-10);

        return ResultParser.parse(correctedBytes,mode);
    }

    /**
     * Corrects the words starting at offset in place. Interleave 0 uses every word,
     * 1 only the even and 2 only the odd ones.
     */
    private void correctInterleaved(byte [] bytes,int offset,int dataWords, int eccWords, int interleave) throws ChecksumException {
        int totalWords=dataWords+eccWords;
        int UInterleave=1;
        if(interleave!=0){
            UInterleave=2;
        }

        // Holds one code's words: all of them for interleave 0, otherwise half. i/2 maps even
        // positions 0,2,4 and odd positions 1,3,5 each to 0,1,2.
        int[] U=new int[totalWords/UInterleave];
        for(int i=0;i<totalWords;i++){

            if(interleave==0||(i%2)==(interleave-1)) {
                // The & 0xff turns the signed byte into a value from 0 to 255.
                U[i/UInterleave] = bytes[i + offset] & 0xff;
            }
        }
        try {
            // The check count is halved along with the words (40 becomes 20), and the loop below
            // copies U back as the corrected words.
            reedSolomon.a(U, eccWords/UInterleave);
        } catch (ReedSolomonException ignored) {
            // Any decoding failure is reported as a checksum failure.
            throw ChecksumException.getChecksumInstance();
        }
        // Only data positions are written back; check words stay as read, since decode discards
        // them.
        for (int i = 0; i < dataWords ; i++) {
            if(interleave==0||(i%2)==(interleave-1)) {
                bytes[i + offset] = (byte) U[i/UInterleave];
            }
        }
    }

}
