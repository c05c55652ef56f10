/*
 * Reads one ELF64 program header entry: its type, file offset, virtual address and memory size.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SegmentEntry64 extends ElfSegment {
    public SegmentEntry64(ElfReader reader, ElfHeader header, long segmentEntryOffset)
            throws IOException {
        final ByteBuffer bigBuffer = ByteBuffer.allocate(8);
        bigBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // The second argument is an entry index. Example: phoff 64, entry size 56, index 2 gives
        // 64 + 112 = 176.
        long currentOffset = header.programHeaderOffset
                + (segmentEntryOffset * header.programHeaderEntrySize);

        type = reader.readWord(bigBuffer, currentOffset);
        // Skipping 8 passes p_type and p_flags, landing on p_offset; the later skip of 24 passes
        // p_vaddr, p_paddr and p_filesz to reach p_memsz at entry offset 40.
        currentOffset += 8;
        offset = reader.readLong(bigBuffer, currentOffset);
        currentOffset += 8;
        virtualAddress = reader.readLong(bigBuffer, currentOffset);
        currentOffset += 24;
        memorySize = reader.readLong(bigBuffer, currentOffset);
    }
}
