/*
 * Reads the 32-bit ELF file header fields from fixed offsets through ElfReader, using a 4-byte
 * buffer set to the file's byte order. It also creates the 32-bit section, segment and
 * symbol-table readers, handing each the same reader and this header so they can locate their
 * tables.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfHeader32 extends ElfHeader {

    private final ElfReader reader;

    public ElfHeader32(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;

        // Four bytes are enough because ELF32 header fields are at most word-sized.
        ByteBuffer bigBuffer = ByteBuffer.allocate(4);
        bigBuffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Offsets follow the ELF32 header: e_type at 16, e_phoff 28, e_shoff 32, then the
        // half-word fields from e_phentsize at 42 to e_shstrndx at 50.
        type = reader.readHalf(bigBuffer, 16L);
        programHeaderOffset = reader.readWord(bigBuffer, 28L);
        sectionHeaderOffset = reader.readWord(bigBuffer, 32L);
        programHeaderEntrySize = reader.readHalf(bigBuffer, 42L);
        programHeaderCount = reader.readHalf(bigBuffer, 44L);
        sectionHeaderEntrySize = reader.readHalf(bigBuffer, 46L);
        sectionHeaderCount = reader.readHalf(bigBuffer, 48L);
        sectionNameIndex = reader.readHalf(bigBuffer, 50L);
    }

    @Override
    public ElfSection openSection(long offset, int index) throws IOException {
        return new ElfSection32(reader, this, offset, index);
    }

    @Override
    public ElfSegment openSegment(long offset) throws IOException {
        return new SegmentEntry32(reader, this, offset);
    }

    @Override
    public ElfSymbolTable openSymbolTable(int index) throws IOException {
        return new SymbolTable32(reader, this, index);
    }


}
