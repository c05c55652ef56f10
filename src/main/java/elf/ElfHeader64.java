/*
 * Reads the 64-bit ELF file header fields from fixed offsets through ElfReader, with an 8-byte
 * buffer in the file's byte order. It also creates the 64-bit section, segment and symbol-table
 * readers, which share this reader and use the offsets, entry sizes and counts read here.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfHeader64 extends ElfHeader {

    private final ElfReader reader;

    public ElfHeader64(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;

        // Eight bytes are needed because the table offsets in ELF64 are 64-bit values.
        ByteBuffer bigBuffer = ByteBuffer.allocate(8);
        bigBuffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        type = reader.readHalf(bigBuffer, 16L);
        // ELF64 layout: e_phoff at 32 and e_shoff at 40, then e_ehsize at 52 is skipped and the
        // half-words run from e_phentsize at 54 to e_shstrndx at 62.
        programHeaderOffset = reader.readLong(
                bigBuffer,
                32L);
        sectionHeaderOffset = reader.readLong(
                bigBuffer,
                40L);
        programHeaderEntrySize = reader.readHalf(
                bigBuffer,
                54L);
        programHeaderCount = reader.readHalf(bigBuffer, 56L);
        sectionHeaderEntrySize =
                reader.readHalf(bigBuffer, 58L);
        sectionHeaderCount = reader.readHalf(bigBuffer, 60L);
        sectionNameIndex = reader.readHalf(bigBuffer, 62L);
    }

    @Override
    public ElfSection openSection(long offset, int index) throws IOException {
        return new ElfSection64(reader, this, offset, index);
    }

    @Override
    public ElfSegment openSegment(long offset) throws IOException {
        return new SegmentEntry64(reader, this, offset);
    }

    @Override
    public ElfSymbolTable openSymbolTable(int index) throws IOException {
        return new SymbolTable64(reader, this, index);
    }

}
