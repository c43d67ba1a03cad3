/*
 * Static helpers for counting index bits and for writing strings and 16-bit words to a stream one
 * byte at a time.
 */
package sv.util;

import java.io.IOException;
import java.io.OutputStream;

class BitUtils {

    /**
     * Number of bits needed to index n distinct values.
     */
    public static byte BitsNeeded(int n)
    {
        // Post-decrement tests n against zero, then counts the bits of n-1; n=5 becomes 4, shifts
        // 4→2→1→0, and returns b=3.
        if (n-- == 0)
            return 0;

        byte b = 1;

        while ((n >>= 1) != 0)
            b++;

        return b;
    }



    static void WriteString(OutputStream out, String data)
        throws IOException
    {
        // One byte per char, keeping only the low 8 bits of each.
        for (int i = 0; i < data.length(); i++)
            out.write((byte) data.charAt(i));
    }


    public static void WriteWord(OutputStream out, short value)
        throws IOException
    {
        // Low byte first, then high byte: 0x1234 writes 0x34, then 0x12.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);

        return;
    }
 
}
