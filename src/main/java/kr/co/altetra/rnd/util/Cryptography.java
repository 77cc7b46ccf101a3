/*
 * Implements single-block DES encryption and decryption on raw byte arrays, plus multi-block
 * wrappers that pad with zeros. encrypt and decrypt copy their input into a buffer whose length
 * getEncodedLength rounds up to a multiple of eight. They then pass each eight-byte block, with
 * the same key, to funcDes, and the two directions differ only in the order funcDes applies its
 * sixteen round subkeys. funcDes keeps bits packed in byte arrays, so it uses unsignedRightShift
 * and unsignedLeftShift to move bits within a byte without Java's sign extension. Nothing is kept
 * between calls: every table and work array is local to funcDes.
 */
package kr.co.altetra.rnd.util;

public class Cryptography {

    public final static int LOCAL_KEY = 0;
    public final static int SERVER_KEY = 1;

    /**
     * Eight bytes long, the same number of key bytes that funcDes reads from its key argument.
     */
    public final static byte FIXED_KEY[] = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};


    /**
     * Shifts the eight bits of src right by shiftCount, fills from the top with zeros, and returns
     * a byte. Java's >>> would first widen a negative byte to int with sign extension, so
     * (byte)0x80 >>> 3 cast back to byte gives 0xF0, while this method gives 0x10. Callers in this
     * class pass counts of 1, 3 and 7.
     */
    static byte unsignedRightShift( byte src, int shiftCount )
    {
        byte	result = 0;
        byte	bit;

        // The formulas below subtract one from the count and only work for counts of one or more,
        // so a zero count returns src directly.
        if ( shiftCount == 0 )
        {
            return src;
        }

        // Each set bit among src's top seven adds its own value moved down by shiftCount. Bit 0x01
        // is never tested because any shift of one or more drops it. Example with src 0xA0 and
        // count 3: 0x80 gives 0x40>>>2 = 0x10 and 0x20 gives 0x10>>>2 = 0x04, so the result is
        // 0x14. The added bits never overlap, so += acts as OR.
        bit = (byte)(src & (byte)0x80) == 0x0 ? (byte)0x00 : (byte)(0x40 >>> (shiftCount - 1));
        result += bit;

        bit = (byte)(src & (byte)0x40) == 0x0 ? (byte)0x00 : (byte)(0x20 >>> (shiftCount - 1));
        result += bit;

        bit = (byte)(src & (byte)0x20) == 0x0 ? (byte)0x00 : (byte)(0x10 >>> (shiftCount - 1));
        result += bit;

        bit = (byte)(src & (byte)0x10) == 0x0 ? (byte)0x00 : (byte)(0x08 >>> (shiftCount - 1));
        result += bit;

        bit = (byte)(src & (byte)0x08) == 0x0 ? (byte)0x00 : (byte)(0x04 >>> (shiftCount - 1));
        result += bit;

        bit = (byte)(src & (byte)0x04) == 0x0 ? (byte)0x00 : (byte)(0x02 >>> (shiftCount - 1));
        result += bit;

        bit = (byte)(src & (byte)0x02) == 0x0 ? (byte)0x00 : (byte)(0x01 >>> (shiftCount - 1));
        result += bit;

        return result;
    }


    /**
     * Shifts src left within eight bits. The int result of << is cast to byte, which discards bits
     * moved above bit 7, so 0x81 shifted by 1 gives 0x02. Shifting 0x01 by 7 gives (byte)0x80,
     * which is negative but is still a single set bit.
     */
    static byte unsignedLeftShift( byte src, int shiftCount )
    {
        byte result;

        result	= (byte)(src << shiftCount);

        return result;
    }


    // Processes one 8-byte DES block; targetFlag 1 encrypts, any other value decrypts.
    static void	funcDes( byte	targetFlag,
                         byte []bytMessage, byte [] bytKey, byte []bytResult )
    {
        // Eight S-box tables, one per six-bit group. Each is stored as four rows of sixteen
        // four-bit outputs, so entry row*16 + column holds the box's value for that row and
        // column.
        byte bytS_Box[][] = {
                { /* S(1) */
                        14,4,13,1,2,15,11,8,3,10,6,12,5,9,0,7,
                        0,15,7,4,14,2,13,1,10,6,12,11,9,5,3,8,
                        4,1,14,8,13,6,2,11,15,12,9,7,3,10,5,0,
                        15,12,8,2,4,9,1,7,5,11,3,14,10,0,6,13
                },

                { /* S(2) */
                        15,1,8,14,6,11,3,4,9,7,2,13,12,0,5,10,
                        3,13,4,7,15,2,8,14,12,0,1,10,6,9,11,5,
                        0,14,7,11,10,4,13,1,5,8,12,6,9,3,2,15,
                        13,8,10,1,3,15,4,2,11,6,7,12,0,5,14,9
                },

                { /* S(3) */
                        10,0,9,14,6,3,15,5,1,13,12,7,11,4,2,8,
                        13,7,0,9,3,4,6,10,2,8,5,14,12,11,15,1,
                        13,6,4,9,8,15,3,0,11,1,2,12,5,10,14,7,
                        1,10,13,0,6,9,8,7,4,15,14,3,11,5,2,12
                },

                { /* S(4) */
                        7,13,14,3,0,6,9,10,1,2,8,5,11,12,4,15,
                        13,8,11,5,6,15,0,3,4,7,2,12,1,10,14,9,
                        10,6,9,0,12,11,7,13,15,1,3,14,5,2,8,4,
                        3,15,0,6,10,1,13,8,9,4,5,11,12,7,2,14
                },

                { /* S(5) */
                        2,12,4,1,7,10,11,6,8,5,3,15,13,0,14,9,
                        14,11,2,12,4,7,13,1,5,0,15,10,3,9,8,6,
                        4,2,1,11,10,13,7,8,15,9,12,5,6,3,0,14,
                        11,8,12,7,1,14,2,13,6,15,0,9,10,4,5,3
                },

                { /* S(6) */
                        12,1,10,15,9,2,6,8,0,13,3,4,14,7,5,11,
                        10,15,4,2,7,12,9,5,6,1,13,14,0,11,3,8,
                        9,14,15,5,2,8,12,3,7,0,4,10,1,13,11,6,
                        4,3,2,12,9,5,15,10,11,14,1,7,6,0,8,13
                },

                { /* S(7) */
                        4,11,2,14,15,0,8,13,3,12,9,7,5,10,6,1,
                        13,0,11,7,4,9,1,10,14,3,5,12,2,15,8,6,
                        1,4,11,13,12,3,7,14,10,15,6,8,0,5,9,2,
                        6,11,13,8,1,4,10,7,9,5,0,15,14,2,3,12
                },

                { /* S(8) */
                        13,2,8,4,6,15,11,1,10,9,3,14,5,0,12,7,
                        1,15,13,8,10,3,7,4,12,5,6,11,0,14,9,2,
                        7,11,4,1,9,12,14,2,0,6,10,13,15,3,5,8,
                        2,1,14,7,4,10,8,13,15,12,9,0,3,5,6,11
                }
        };

        // Number of one-bit left rotations applied to each 28-bit key half before each of the
        // sixteen rounds. The entries add up to 28, so after the last round both halves are back
        // where they started.
        byte bytShiftSchedule[] = {
                (byte)1,(byte)1,(byte)2,(byte)2,(byte)2,(byte)2,(byte)2,(byte)2,
                (byte)1,(byte)2,(byte)2,(byte)2,(byte)2,(byte)2,(byte)2,(byte)1
        };

        // The left and right 32-bit halves are held as four bytes each. bytNewRight receives each
        // round's new right half and, after the loop, still holds the final one, which the output
        // step reads.
        byte bytLeft[] = new byte[4];
        byte bytNewRight[] = new byte[4];
        byte bytRight[] = new byte[4];
        // Holds the 56 key bits left after the low bit of each key byte is dropped. The first 28
        // bits (bytes 0 to 2 and the high nibble of byte 3) form one rotating half, and the rest
        // (the low nibble of byte 3 through byte 6) form the other.
        byte bytKeyRegister[] = new byte[7];
        // One row per round, each holding that round's 48-bit subkey as eight six-bit values from
        // 0 to 63, one per S-box.
        byte bytKeyMatrix[][] = new byte [16][8];

        // Serves three uses in turn: a copy of the key, then each round's eight six-bit groups and
        // their S-box outputs, then those outputs packed into four bytes.
        byte bytBuffer[] = new byte[16];
        byte bufferTmp;
        byte carryTmp;
        byte bits;

        byte index;
        byte loop1;
        byte loop2;

        // The halves are built below by adding bit values, so each byte must start at zero.
        bytLeft[ 3 ] = 0;
        bytLeft[ 2 ] = 0;
        bytLeft[ 1 ] = 0;
        bytLeft[ 0 ] = 0;

        bytRight[ 3 ] = 0;
        bytRight[ 2 ] = 0;
        bytRight[ 1 ] = 0;
        bytRight[ 0 ] = 0;

        // Only the first eight key bytes are read, and the key array itself is not written.
        for ( loop1 = 0 ; loop1 < 8 ; loop1++ )
        {
            bytBuffer[ loop1 ] = bytKey[ loop1 ];
        }

        // Splits the message bits between the halves. For message byte n, bits 0x40, 0x10, 0x04
        // and 0x01 set bit (1 << n) in left bytes 0 to 3, and bits 0x80, 0x20, 0x08 and 0x02 set
        // the same bit in right bytes 0 to 3. For example, if message byte 2 is 0x41, left bytes 0
        // and 3 each gain 0x04. Each bit is added at most once, so the additions never carry.
        for ( loop1 = 0; loop1 < 8; loop1++ )
        {
            bits	= unsignedLeftShift( (byte)0x01, loop1 );

            if ( (bytMessage[loop1] & (byte)0x40) != 0x00 )
            {
                bytLeft[ 0 ] += bits;
            }

            if ( (bytMessage[loop1] & (byte)0x10) != 0x00 )
            {
                bytLeft[ 1 ] += bits;
            }

            if ( (bytMessage[loop1] & (byte)0x04) != 0x00 )
            {
                bytLeft[ 2 ] += bits;
            }

            if ( (bytMessage[loop1] & (byte)0x01) != 0x00)
            {
                bytLeft[ 3 ] += bits;
            }

            if ( (bytMessage[loop1] & (byte)0x80) != 0x00)
            {
                bytRight[ 0 ] += bits;
            }

            if ( (bytMessage[loop1] & (byte)0x20) != 0x00)
            {
                bytRight[ 1 ] += bits;
            }

            if ( (bytMessage[loop1] & (byte)0x08) != 0x00)
            {
                bytRight[2] += bits;
            }

            if ( (bytMessage[loop1] & (byte)0x02) != 0x00)
            {
                bytRight[ 3 ] += bits;
            }
        }

        // Builds the key register from bits 0x80 down to 0x02 of the key bytes. Bit 0x01 of every
        // key byte is never read, so two keys that differ only in those bits produce the same
        // subkeys. Each bit position in a register byte is filled at most once, so += behaves like
        // OR even when the byte turns negative.
        bytKeyRegister[ 0 ] = (byte)( bytBuffer[ 7 ] & 0x80 );
        // Shifting right by 7 moves the top bit of key byte 0 down to 0x01.
        bytKeyRegister[ 0 ] += unsignedRightShift( bytBuffer[ 0 ], 7 );
        if ( (bytBuffer[ 6 ] & 0x80) != 0x00 )
        {
            bytKeyRegister[ 0 ] += 0x40;
        }
        if ( (bytBuffer[ 5 ] & 0x80) != 0x00 )
        {
            bytKeyRegister[ 0 ] += 0x20;
        }
        if ( (bytBuffer[ 4 ] & 0x80) != 0x00 )
        {
            bytKeyRegister[ 0 ] += 0x10;
        }
        if ( (bytBuffer[ 3 ] & 0x80) != 0x00 )
        {
            bytKeyRegister[ 0 ] += 0x08;
        }
        if ( (bytBuffer[ 2 ] & 0x80) != 0x00 )
        {
            bytKeyRegister[ 0 ] += 0x04;
        }
        if ( (bytBuffer[ 1 ] & 0x80) != 0x00 )
        {
            bytKeyRegister[ 0 ] += 0x02;
        }

        bytKeyRegister[ 1 ] = (byte)( bytBuffer[ 6 ] & 0x40 );
        if ( (bytBuffer[ 7 ] & 0x40) != 0x00 )
        {
            bytKeyRegister[ 1 ] += 0x80;
        }
        if ( (bytBuffer[ 5 ] & 0x40) != 0x00 )
        {
            bytKeyRegister[ 1 ] += 0x20;
        }
        if ( (bytBuffer[ 4 ] & 0x40) != 0x00 )
        {
            bytKeyRegister[ 1 ] += 0x10;
        }
        if ( (bytBuffer[ 3 ] & 0x40) != 0x00 )
        {
            bytKeyRegister[ 1 ] += 0x08;
        }
        if ( (bytBuffer[ 2 ] & 0x40) != 0x00 )
        {
            bytKeyRegister[ 1 ] += 0x04;
        }
        if ( (bytBuffer[ 1 ] & 0x40) != 0x00 )
        {
            bytKeyRegister[ 1 ] += 0x02;
        }
        if ( (bytBuffer[ 0 ] & 0x40) != 0x00 )
        {
            bytKeyRegister[ 1 ] += 0x01;
        }

        bytKeyRegister[ 2 ] = (byte)( bytBuffer[ 5 ] & 0x20 );
        if ( (bytBuffer[ 7 ] & 0x20) != 0x00 )
        {
            bytKeyRegister[ 2 ] += 0x80;
        }
        if ( (bytBuffer[ 6 ] & 0x20) != 0x00 )
        {
            bytKeyRegister[ 2 ] += 0x40;
        }
        if ( (bytBuffer[ 4 ] & 0x20) != 0x00 )
        {
            bytKeyRegister[ 2 ] += 0x10;
        }
        if ( (bytBuffer[ 3 ] & 0x20) != 0x00 )
        {
            bytKeyRegister[ 2 ] += 0x08;
        }
        if ( (bytBuffer[ 2 ] & 0x20) != 0x00 )
        {
            bytKeyRegister[ 2 ] += 0x04;
        }
        if ( (bytBuffer[ 1 ] & 0x20) != 0x00 )
        {
            bytKeyRegister[ 2 ] += 0x02;
        }
        if ( (bytBuffer[ 0 ] & 0x20) != 0x00 )
        {
            bytKeyRegister[ 2 ] += 0x01;
        }

        // Byte 3 straddles the two halves: its high nibble ends the first half and its low nibble
        // starts the second.
        bytKeyRegister[ 3 ] = (byte)( bytBuffer[ 4 ] & 0x10 );
        bytKeyRegister[ 3 ] += (byte)( bytBuffer[ 5 ] & 0x02 );
        if ( (bytBuffer[ 7 ] & 0x10) != 0x00 )
        {
            bytKeyRegister[ 3 ] += 0x80;
        }
        if ( (bytBuffer[ 6 ] & 0x10) != 0x00 )
        {
            bytKeyRegister[ 3 ] += 0x40;
        }
        if ( (bytBuffer[ 5 ] & 0x10) != 0x00 )
        {
            bytKeyRegister[ 3 ] += 0x20;
        }
        if ( (bytBuffer[ 7 ] & 0x02) != 0x00 )
        {
            bytKeyRegister[ 3 ] += 0x08;
        }
        if ( (bytBuffer[ 6 ] & 0x02) != 0x00 )
        {
            bytKeyRegister[ 3 ] += 0x04;
        }
        if ( (bytBuffer[ 4 ] & 0x02) != 0x00 )
        {
            bytKeyRegister[ 3 ] += 0x01;
        }

        bytKeyRegister[ 4 ] = (byte)( bytBuffer[ 6 ] & 0x04 );
        if ( (bytBuffer[ 3 ] & 0x02) != 0x00 )
        {
            bytKeyRegister[ 4 ] += 0x80;
        }
        if ( (bytBuffer[ 2 ] & 0x02) != 0x00 )
        {
            bytKeyRegister[ 4 ] += 0x40;
        }
        if ( (bytBuffer[ 1 ] & 0x02) != 0x00 )
        {
            bytKeyRegister[ 4 ] += 0x20;
        }
        if ( (bytBuffer[ 0 ] & 0x02) != 0x00 )
        {
            bytKeyRegister[ 4 ] += 0x10;
        }
        if ( (bytBuffer[ 7 ] & 0x04) != 0x00 )
        {
            bytKeyRegister[ 4 ] += 0x08;
        }
        if ( (bytBuffer[ 5 ] & 0x04) != 0x00 )
        {
            bytKeyRegister[ 4 ] += 0x02;
        }
        if ( (bytBuffer[ 4 ] & 0x04) != 0x00 )
        {
            bytKeyRegister[ 4 ] += 0x01;
        }

        bytKeyRegister[ 5 ] = (byte)( bytBuffer[ 7 ] & 0x08 );
        if ( (bytBuffer[ 3 ] & 0x04) != 0x00 )
        {
            bytKeyRegister[ 5 ] += 0x80;
        }
        if ( (bytBuffer[ 2 ] & 0x04) != 0x00 )
        {
            bytKeyRegister[ 5 ] += 0x40;
        }
        if ( (bytBuffer[ 1 ] & 0x04) != 0x00 )
        {
            bytKeyRegister[ 5 ] += 0x20;
        }
        if ( (bytBuffer[ 0 ] & 0x04) != 0x00 )
        {
            bytKeyRegister[ 5 ] += 0x10;
        }
        if ( (bytBuffer[ 6 ] & 0x08) != 0x00 )
        {
            bytKeyRegister[ 5 ] += 0x04;
        }
        if ( (bytBuffer[ 5 ] & 0x08) != 0x00 )
        {
            bytKeyRegister[ 5 ] += 0x02;
        }
        if ( (bytBuffer[ 4 ] & 0x08) != 0x00 )
        {
            bytKeyRegister[ 5 ] += 0x01;
        }


        // The 0x08 bit of key byte 3, shifted left by 4, lands at 0x80.
        bytKeyRegister[ 6 ] = unsignedLeftShift( (byte)(bytBuffer[ 3 ] & 0x08), 4 );
        if ( (bytBuffer[ 2 ] & 0x08) != 0x00 )
        {
            bytKeyRegister[ 6 ] += 0x40;
        }
        if ( (bytBuffer[ 1 ] & 0x08) != 0x00 )
        {
            bytKeyRegister[ 6 ] += 0x20;
        }
        if ( (bytBuffer[ 0 ] & 0x08) != 0x00 )
        {
            bytKeyRegister[ 6 ] += 0x10;
        }
        if ( (bytBuffer[ 3 ] & 0x10) != 0x00 )
        {
            bytKeyRegister[ 6 ] += 0x08;
        }
        if ( (bytBuffer[ 2 ] & 0x10) != 0x00 )
        {
            bytKeyRegister[ 6 ] += 0x04;
        }
        if ( (bytBuffer[ 1 ] & 0x10) != 0x00 )
        {
            bytKeyRegister[ 6 ] += 0x02;
        }
        if ( (bytBuffer[ 0 ] & 0x10) != 0x00 )
        {
            bytKeyRegister[ 6 ] += 0x01;
        }

        // Generates all sixteen subkeys before any round runs, so decryption can read them in
        // reverse order.
        for ( index = 0; index < 16; index++ )
        {
            // Rotates each 28-bit half left by one. The seven-byte register is shifted left as one
            // 56-bit value, which moves the second half's top bit (byte 3, 0x08) into the first
            // half's last position (byte 3, 0x10) and leaves byte 6's 0x01 empty. So before the
            // shift, the first half's top bit (byte 0, 0x80) is saved as 0x10 and the second
            // half's top bit as 0x01. After the shift, each is put back at the end of its own
            // half.
            bufferTmp	= unsignedRightShift( (byte)(bytKeyRegister[ 0 ] & 0x80), 3 );
            carryTmp	= unsignedRightShift( (byte)(bytKeyRegister[ 3 ] & 0x08), 3 );
            // Each byte takes the top bit of the next byte before that byte is shifted itself,
            // which is why the steps must run from byte 0 to byte 6.
            bytKeyRegister[ 0 ] = unsignedLeftShift( bytKeyRegister[ 0 ], 1 );
            bytKeyRegister[ 0 ] += unsignedRightShift( bytKeyRegister[ 1 ], 7 );
            bytKeyRegister[ 1 ] = unsignedLeftShift( bytKeyRegister[ 1 ], 1 );
            bytKeyRegister[ 1 ] += unsignedRightShift( bytKeyRegister[ 2 ], 7 );
            bytKeyRegister[ 2 ] = unsignedLeftShift( bytKeyRegister[ 2 ], 1 );
            bytKeyRegister[ 2 ] += unsignedRightShift( bytKeyRegister[ 3 ], 7 );
            bytKeyRegister[ 3 ] = unsignedLeftShift( bytKeyRegister[ 3 ],1 );
            bytKeyRegister[ 3 ] += unsignedRightShift( bytKeyRegister[ 4 ], 7 );
            bytKeyRegister[ 4 ] = unsignedLeftShift( bytKeyRegister[ 4 ], 1 );
            bytKeyRegister[ 4 ] += unsignedRightShift( bytKeyRegister[ 5 ], 7 );
            bytKeyRegister[ 5 ] = unsignedLeftShift( bytKeyRegister[ 5 ], 1 );
            bytKeyRegister[ 5 ] += unsignedRightShift( bytKeyRegister[ 6 ], 7 );
            bytKeyRegister[ 6 ] = unsignedLeftShift( bytKeyRegister[ 6 ], 1 );
            // Clearing 0x10 removes the bit that crossed over from the second half before the
            // saved first-half bit goes in. Byte 6's low bit is zero after its shift, so adding
            // carryTmp sets it.
            bytKeyRegister[ 3 ] &= (byte)0xef;
            bytKeyRegister[ 3 ] |= bufferTmp;
            bytKeyRegister[ 6 ] += carryTmp;

            // A schedule entry of 2 repeats the same one-bit rotation, so this round's subkey
            // comes from halves rotated twice.
            if ( bytShiftSchedule[ index ] == 2 )
            {
                bufferTmp	= unsignedRightShift( (byte)(bytKeyRegister[ 0 ] & 0x80), 3 );
                carryTmp	= unsignedRightShift( (byte)(bytKeyRegister[ 3 ] & 0x08), 3 );
                bytKeyRegister[ 0 ] = unsignedLeftShift( bytKeyRegister[ 0 ], 1 );
                bytKeyRegister[ 0 ] += unsignedRightShift( bytKeyRegister[ 1 ], 7 );
                bytKeyRegister[ 1 ] = unsignedLeftShift( bytKeyRegister[ 1 ], 1 );
                bytKeyRegister[ 1 ] += unsignedRightShift( bytKeyRegister[ 2 ], 7 );
                bytKeyRegister[ 2 ] = unsignedLeftShift( bytKeyRegister[ 2 ], 1 );
                bytKeyRegister[ 2 ] += unsignedRightShift( bytKeyRegister[ 3 ], 7 );
                bytKeyRegister[ 3 ] = unsignedLeftShift( bytKeyRegister[ 3 ],1 );
                bytKeyRegister[ 3 ] += unsignedRightShift( bytKeyRegister[ 4 ], 7 );
                bytKeyRegister[ 4 ] = unsignedLeftShift( bytKeyRegister[ 4 ], 1 );
                bytKeyRegister[ 4 ] += unsignedRightShift( bytKeyRegister[ 5 ], 7 );
                bytKeyRegister[ 5 ] = unsignedLeftShift( bytKeyRegister[ 5 ], 1 );
                bytKeyRegister[ 5 ] += unsignedRightShift( bytKeyRegister[ 6 ], 7 );
                bytKeyRegister[ 6 ] = unsignedLeftShift( bytKeyRegister[ 6 ], 1 );
                bytKeyRegister[ 3 ] &= (byte)0xef;
                bytKeyRegister[ 3 ] |= bufferTmp;
                bytKeyRegister[ 6 ] += carryTmp;
            }

            // Picks 48 of the 56 register bits into the round's eight six-bit values. For value 0,
            // register byte 1's 0x04 shifted left by 3 supplies 32, and the five tests below add
            // 16, 8, 4, 2 and 1, so the value stays within 0 to 63 as the S-box index needs.
            bytKeyMatrix[index][ 0 ] = unsignedLeftShift( (byte)(bytKeyRegister[ 1 ] & 0x04), 3 );

            if ( (bytKeyRegister[ 2 ] & 0x80) != 0 )
                bytKeyMatrix[index][0]	+= 16;

            if ( (bytKeyRegister[ 1 ] & 0x20) != 0 )
                bytKeyMatrix[index][0]	+= 8;

            if ( (bytKeyRegister[ 2 ] & 0x01) != 0 )
                bytKeyMatrix[index][0]	+= 4;

            if ( (bytKeyRegister[ 0 ] & 0x80) != 0 )
                bytKeyMatrix[index][0]	+= 2;

            if ( (bytKeyRegister[ 0 ] & 0x08) != 0 )
                bytKeyMatrix[index][0]	+= 1;

            // Bits 0x20, 0x10 and 0x04 are masked in directly because they already sit at the
            // weights 32, 16 and 4 in this value.
            bytKeyMatrix[index][ 1 ]	= (byte)( bytKeyRegister[ 0 ] & 0x20 );
            bytKeyMatrix[index][ 1 ]	+= (byte)( bytKeyRegister[ 3 ] & 0x10 );
            bytKeyMatrix[index][ 1 ]	+= (byte)( bytKeyRegister[ 0 ] & 0x04 );

            if ( (bytKeyRegister[ 1 ] & 0x02) != 0 )
                bytKeyMatrix[index][1]	+= 8;

            if ( (bytKeyRegister[ 2 ] & 0x08) != 0 )
                bytKeyMatrix[index][1]	+= 2;

            if ( (bytKeyRegister[ 1 ] & 0x40) != 0 )
                bytKeyMatrix[index][1]	+= 1;

            bytKeyMatrix[index][ 2 ] = (byte)( bytKeyRegister[ 0 ] & 0x01 );

            if ( (bytKeyRegister[ 2 ] & 0x02) != 0 )
                bytKeyMatrix[index][2]	+= 32;

            if ( (bytKeyRegister[ 2 ] & 0x20) != 0 )
                bytKeyMatrix[index][2]	+= 16;

            if ( (bytKeyRegister[ 1 ] & 0x10) != 0 )
                bytKeyMatrix[index][2]	+= 8;

            if ( (bytKeyRegister[ 0 ] & 0x10) != 0 )
                bytKeyMatrix[index][2]	+= 4;

            if ( (bytKeyRegister[ 3 ] & 0x40) != 0 )
                bytKeyMatrix[index][2]	+= 2;

            bytKeyMatrix[index][ 3 ] = unsignedLeftShift( (byte)( bytKeyRegister[ 1 ] & 0x01 ), 5 );

            if ( (bytKeyRegister[ 0 ] & 0x02) != 0 )
                bytKeyMatrix[index][3]	+= 16;

            if ( (bytKeyRegister[ 3 ] & 0x20) != 0 )
                bytKeyMatrix[index][3]	+= 8;

            if ( (bytKeyRegister[ 2 ] & 0x10) != 0 )
                bytKeyMatrix[index][3]	+= 4;

            if ( (bytKeyRegister[ 1 ] & 0x08) != 0 )
                bytKeyMatrix[index][3]	+= 2;

            if ( (bytKeyRegister[ 0 ] & 0x40) != 0 )
                bytKeyMatrix[index][3]	+= 1;

            bytKeyMatrix[index][ 4 ]	= (byte)( bytKeyRegister[ 6 ] & 0x10 );
            bytKeyMatrix[index][ 4 ]	+= (byte)( bytKeyRegister[ 5 ] & 0x02 );

            if ( (bytKeyRegister[ 5 ] & 0x80) != 0 )
                bytKeyMatrix[index][4]	+= 32;

            if ( (bytKeyRegister[ 3 ] & 0x02) != 0 )
                bytKeyMatrix[index][4]	+= 8;

            if ( (bytKeyRegister[ 4 ] & 0x08) != 0 )
                bytKeyMatrix[index][4]	+= 4;

            if ( (bytKeyRegister[ 6 ] & 0x02) != 0 )
                bytKeyMatrix[index][4]	+= 1;

            bytKeyMatrix[index][ 5 ]	= (byte)( bytKeyRegister[ 5 ] & 0x01 );

            if ( (bytKeyRegister[ 3 ] & 0x04) != 0 )
                bytKeyMatrix[index][5]	+= 32;

            if ( (bytKeyRegister[ 4 ] & 0x01) != 0 )
                bytKeyMatrix[index][5]	+= 16;

            if ( (bytKeyRegister[ 6 ] & 0x20) != 0 )
                bytKeyMatrix[index][5]	+= 8;

            if ( (bytKeyRegister[ 5 ] & 0x08) != 0 )
                bytKeyMatrix[index][5]	+= 4;

            if ( (bytKeyRegister[ 4 ] & 0x80) != 0 )
                bytKeyMatrix[index][5]	+= 2;

            bytKeyMatrix[index][ 6 ] = unsignedLeftShift( (byte)(bytKeyRegister[ 5 ] & 0x10), 1 );

            if ( (bytKeyRegister[ 6 ] & 0x80) != 0 )
                bytKeyMatrix[index][6]	+= 16;

            if ( (bytKeyRegister[ 4 ] & 0x02) != 0 )
                bytKeyMatrix[index][6]	+= 8;

            if ( (bytKeyRegister[ 6 ] & 0x01) != 0 )
                bytKeyMatrix[index][6]	+= 4;

            if ( (bytKeyRegister[ 4 ] & 0x40) != 0 )
                bytKeyMatrix[index][6]	+= 2;

            if ( (bytKeyRegister[ 6 ] & 0x08) != 0 )
                bytKeyMatrix[index][6]	+= 1;

            bytKeyMatrix[index][ 7 ]	= (byte)( bytKeyRegister[ 3 ] & 0x01 );

            if ( (bytKeyRegister[ 5 ] & 0x04) != 0 )
                bytKeyMatrix[index][7]	+= 32;

            if ( (bytKeyRegister[ 5 ] & 0x40) != 0 )
                bytKeyMatrix[index][7]	+= 16;

            if ( (bytKeyRegister[ 6 ] & 0x40) != 0 )
                bytKeyMatrix[index][7]	+= 8;

            if ( (bytKeyRegister[ 4 ] & 0x10) != 0 )
                bytKeyMatrix[index][7]	+= 4;

            if ( (bytKeyRegister[ 3 ] & 0x08) != 0 )
                bytKeyMatrix[index][7]	+= 2;

        }

        // Runs the sixteen rounds. Each round expands the right half into eight six-bit groups,
        // mixes in the round's subkey, passes the result through the S-boxes and the bit
        // permutation, XORs it into the left half, and swaps the halves.
        for ( loop1 = 0; loop1 < 16; loop1++ )
        {
            // Each group takes six consecutive bits of the 32-bit right half, overlapping its
            // neighbours by one bit at each end and wrapping around. Group 0 takes bit 0x01 of
            // right byte 3 as its top bit and the top five bits of right byte 0 below it. Group 7
            // takes the low five bits of byte 3 followed by the top bit of byte 0.
            bytBuffer[0] = (byte)(unsignedLeftShift( (byte)(bytRight[ 3 ] & 0x01), 5 ) | unsignedRightShift( bytRight[ 0 ], 3 ));
            bytBuffer[1] = (byte)(unsignedLeftShift( (byte)(bytRight[ 0 ] & 0x1f), 1 ) | unsignedRightShift( bytRight[ 1 ], 7 ));
            bytBuffer[2] = (byte)(unsignedLeftShift( (byte)(bytRight[ 0 ] & 0x01), 5 ) | unsignedRightShift( bytRight[ 1 ], 3 ));
            bytBuffer[3] = (byte)(unsignedLeftShift( (byte)(bytRight[ 1 ] & 0x1f), 1 ) | unsignedRightShift( bytRight[ 2 ], 7 ));
            bytBuffer[4] = (byte)(unsignedLeftShift( (byte)(bytRight[ 1 ] & 0x01), 5 ) | unsignedRightShift( bytRight[ 2 ], 3 ));
            bytBuffer[5] = (byte)(unsignedLeftShift( (byte)(bytRight[ 2 ] & 0x1f), 1 ) | unsignedRightShift( bytRight[ 3 ], 7 ));
            bytBuffer[6] = (byte)(unsignedLeftShift( (byte)(bytRight[ 2 ] & 0x01), 5 ) | unsignedRightShift( bytRight[ 3 ], 3 ));
            bytBuffer[7] = (byte)(unsignedLeftShift( (byte)(bytRight[ 3 ] & 0x1f), 1 ) | unsignedRightShift( bytRight[ 0 ], 7 ));

            // Both branches perform the same substitution and differ only in which row of
            // bytKeyMatrix they XOR in.
            if ( targetFlag == 1 )
            {
                for ( loop2 = 0; loop2 < 8; loop2++ )
                {
                    bytBuffer[loop2] = (byte)(bytBuffer[loop2] ^ bytKeyMatrix[loop1][loop2]);
                    // The S-box index takes the group's outer bits (0x20 and 0x01) as the row and
                    // its middle four bits as the column. Example: group 0x27 (binary 100111)
                    // gives 0x20 + 0x10 + 3 = 51, which is row 3, column 3, and that entry in S(1)
                    // is 2. Each output is a value from 0 to 15 and replaces its group in place.
                    bufferTmp = (byte)((bytBuffer[loop2] & (byte)0x20 ) + unsignedLeftShift((byte)(bytBuffer[loop2] & (byte)0x01), 4));
                    bufferTmp += unsignedRightShift((byte)(bytBuffer[loop2] & (byte)0x1e), 1);
                    bytBuffer[loop2] = bytS_Box[loop2][ bufferTmp];
                }
            }
            else
            {
                for ( loop2 = 0; loop2 < 8; loop2++ )
                {
                    // The subkeys are walked from row 15 down to row 0, which undoes the
                    // encrypting rounds in reverse.
                    bufferTmp = (byte)(15-loop1);
                    bytBuffer[loop2] = (byte)(bytBuffer[loop2] ^ bytKeyMatrix[bufferTmp][loop2]);
                    bufferTmp = (byte)((bytBuffer[loop2] & (byte)0x20 ) + unsignedLeftShift((byte)(bytBuffer[loop2] & (byte)0x01), 4));
                    bufferTmp += unsignedRightShift((byte)(bytBuffer[loop2] & (byte)0x1e), 1);
                    bytBuffer[loop2] = bytS_Box[loop2][ bufferTmp];
                }
            }

            // Packs the eight four-bit outputs into four bytes, two per byte. The steps must run
            // in ascending order: byte i reads bytes 2i and 2i+1, which have not been overwritten
            // yet.
            bytBuffer[0] = (byte)(unsignedLeftShift(bytBuffer[0], 4) + bytBuffer[1]);
            bytBuffer[1] = (byte)(unsignedLeftShift(bytBuffer[2], 4) + bytBuffer[3]);
            bytBuffer[2] = (byte)(unsignedLeftShift(bytBuffer[4], 4) + bytBuffer[5]);
            bytBuffer[3] = (byte)(unsignedLeftShift(bytBuffer[6], 4) + bytBuffer[7]);


            // Moves the 32 packed S-box output bits to new positions across the four bytes of
            // bytNewRight, placing each bit exactly once. Bits already at their target weight are
            // masked in; the others are added by a shift or by a test.
            bytNewRight[0] = (byte)(bytBuffer[3] & 0x08);
            bufferTmp = unsignedLeftShift( (byte)(bytBuffer[2] & 0x18), 1);
            bytNewRight[0] += bufferTmp;
            bufferTmp = unsignedLeftShift( bytBuffer[1], 7 );
            bytNewRight[0] += bufferTmp;
            bufferTmp = unsignedRightShift( bytBuffer[2], 7 );
            bytNewRight[0] += bufferTmp;

            if ( (bytBuffer[0] & 0x02) != 0 )
                bytNewRight[0]	+= 64;

            if ( (bytBuffer[1] & 0x10) != 0 )
                bytNewRight[0]	+= 4;

            if ( (bytBuffer[3] & 0x10) != 0 )
                bytNewRight[0]	+= 2;

            bytNewRight[1]	= (byte)( bytBuffer[0] & 0x80 );
            bytNewRight[1] += (byte)( bytBuffer[0] & 0x08 );
            bytNewRight[1] += (byte)( bytBuffer[3] & 0x02 );

            if ( (bytBuffer[1] & 0x02) != 0 )
                bytNewRight[1] += 64;

            if ( (bytBuffer[2] & 0x02) != 0 )
                bytNewRight[1] += 32;

            if ( (bytBuffer[3] & 0x40) != 0 )
                bytNewRight[1] += 16;

            if ( (bytBuffer[2] & 0x40) != 0 )
                bytNewRight[1] += 4;

            if ( (bytBuffer[1] & 0x40) != 0 )
                bytNewRight[1] += 1;

            bytNewRight[2] = unsignedRightShift( bytBuffer[1], 7 );

            if ( (bytBuffer[0] & 0x40) != 0 )
                bytNewRight[2] += 128;

            if ( (bytBuffer[0] & 0x01) != 0 )
                bytNewRight[2] += 64;

            if ( (bytBuffer[2] & 0x01) != 0 )
                bytNewRight[2] += 32;

            if ( (bytBuffer[1] & 0x04) != 0 )
                bytNewRight[2] += 16;

            if ( (bytBuffer[3] & 0x01) != 0 )
                bytNewRight[2] += 8;

            if ( (bytBuffer[3] & 0x20) != 0 )
                bytNewRight[2] += 4;

            if ( (bytBuffer[0] & 0x20) != 0 )
                bytNewRight[2] += 2;

            bytNewRight[3] = unsignedRightShift( bytBuffer[3], 7 );

            if ( (bytBuffer[2] & 0x20) != 0 )
                bytNewRight[3] += 128;

            if ( (bytBuffer[1] & 0x08) != 0 )
                bytNewRight[3] += 64;

            if ( (bytBuffer[3] & 0x04) != 0 )
                bytNewRight[3] += 32;

            if ( (bytBuffer[0] & 0x04) != 0 )
                bytNewRight[3] += 16;

            if ( (bytBuffer[2] & 0x04) != 0 )
                bytNewRight[3] += 8;

            if ( (bytBuffer[1] & 0x20) != 0 )
                bytNewRight[3] += 4;

            if ( (bytBuffer[0] & 0x10) != 0 )
                bytNewRight[3] += 2;

            // XORs the permuted result into the old left half. The old right half then becomes the
            // left, and the result becomes the right. After the copy, bytNewRight still equals
            // bytRight, which the output step relies on.
            bytNewRight[0] = (byte)(bytNewRight[0] ^ bytLeft[0]);
            bytNewRight[1] = (byte)(bytNewRight[1] ^ bytLeft[1]);
            bytNewRight[2] = (byte)(bytNewRight[2] ^ bytLeft[2]);
            bytNewRight[3] = (byte)(bytNewRight[3] ^ bytLeft[3]);

            bytLeft[0]	= bytRight[0];
            bytLeft[1]	= bytRight[1];
            bytLeft[2]	= bytRight[2];
            bytLeft[3]	= bytRight[3];

            bytRight[0] = bytNewRight[0];
            bytRight[1] = bytNewRight[1];
            bytRight[2] = bytNewRight[2];
            bytRight[3] = bytNewRight[3];
        }

        // Merges the halves back into eight bytes, reversing the initial split but with the halves
        // exchanged. Bit (1 << n) of left bytes 0 to 3 sets 0x80, 0x20, 0x08 and 0x02 of result
        // byte n, the positions the right half was read from. The final right half in bytNewRight
        // fills 0x40, 0x10, 0x04 and 0x01.
        for ( loop1 = 0; loop1 < 8; loop1++ )
        {
            // Cleared first because the bits below are added in. bytMessage is read in full before
            // this point, so one array could serve as both message and result.
            bytResult[loop1] = 0;


            bits = unsignedLeftShift( (byte)0x01, loop1 );

            if ( (bytLeft[ 0 ] & bits) != 0 )
            {
                bytResult[loop1]	+= 128;
            }

            if ( (bytLeft[ 1 ] & bits) != 0 )
            {
                bytResult[loop1]	+= 32;
            }

            if ( (bytLeft[ 2 ] & bits) != 0 )
            {
                bytResult[loop1]	+= 8;
            }

            if ( (bytLeft[ 3 ] & bits) != 0 )
            {
                bytResult[loop1]	+= 2;
            }

            if ( (bytNewRight[ 0 ] & bits) != 0 )
            {
                bytResult[loop1]	+= 64;
            }

            if ( (bytNewRight[ 1 ] & bits) != 0 )
            {
                bytResult[loop1]	+= 16;
            }

            if ( (bytNewRight[ 2 ] & bits) != 0 )
            {
                bytResult[loop1]	+= 4;
            }

            if ( (bytNewRight[ 3 ] & bits) != 0 )
            {
                bytResult[loop1]	+= 1;
            }
        }
    }

    /**
     * Encrypts unencodedLength bytes of unencoded with key into encoded and returns the padded
     * length, which is the number of bytes written. encoded must hold at least
     * getEncodedLength(unencodedLength) bytes. The padding bytes are zero, so the caller has to
     * keep the original length to trim them after decrypting. Each eight-byte block is encrypted
     * on its own with the same key, and no value carries from one block to the next.
     */
    public static int encrypt( byte [] encoded, byte[] unencoded, byte[] key, int unencodedLength )
    {
        byte message[] = new byte[8];
        byte result[]	= new byte[8];

        int messageIndex = 0, loopCount;
        int index1, index2;

        // Example: 13 input bytes give loopCount 16, so bytes 13 to 15 of tmpMessage stay zero and
        // two blocks are encrypted. A length of 0 gives no blocks and returns 0, leaving encoded
        // untouched.
        loopCount = getEncodedLength( unencodedLength );
        byte [] tmpMessage = new byte[loopCount];

        for ( index1=0; index1 < loopCount; index1++ ) {
            tmpMessage[index1]	= 0;
        }

        // Copies only the real input, so unencoded needs at least unencodedLength bytes. The rest
        // of tmpMessage stays zero, which lets the last partial block be read as a full eight
        // bytes.
        for ( index1 = 0; unencodedLength != 0 && index1 < unencodedLength; index1++ )
        {
            tmpMessage[ index1 ] = unencoded[ index1 ];
        }

        // loopCount is a multiple of eight, so this division is exact and every block read is
        // full.
        for ( index1 = 0; index1 < loopCount / 8; index1++ )
        {
            for ( index2 = 0; index2 < 8; index2++ )
            {
                message[ index2 ] = tmpMessage[(index1 * 8) + index2];
            }
            // Flag 1 selects the encrypting direction. message and result are reused for every
            // block.
            funcDes( (byte)1, message, key, result );
            for ( index2 = 0; index2 < 8; index2++ ) {
                // messageIndex keeps counting across blocks, so block k lands at encoded offset
                // 8k.
                encoded[messageIndex++] = result[index2];
            }
        }

        return loopCount;
    }

    /**
     * Reverses encrypt block by block with the same key, writes the padded number of bytes into
     * decoded and returns that count. Passing the length that encrypt returned gives back the
     * original bytes followed by the zero padding, which is not removed. A length that is not a
     * multiple of eight is zero-padded before decryption, just like plaintext.
     */
    public static int decrypt( byte [] decoded, byte[] encoded, byte[] key, int encodedLength ) {


        byte message[] = new byte[8];
        byte result[]	= new byte[8];

        int messageIndex = 0, loopCount;
        int index1, index2;

        // Rounds the length up the same way encrypt does, so decoded must hold that many bytes.
        loopCount = getEncodedLength( encodedLength );
        byte [] tmpMessage = new byte[loopCount];

        for ( index1=0; index1 < loopCount; index1++ ) {
            tmpMessage[index1]	= 0;
        }

        for ( index1 = 0; encodedLength != 0 && index1 < encodedLength; index1++ )
        {
            tmpMessage[ index1 ] = encoded[ index1 ];
        }

        for ( index1 = 0; index1 < loopCount / 8; index1++ )
        {
            for ( index2 = 0; index2 < 8; index2++ )
            {
                message[ index2 ] = tmpMessage[(index1 * 8) + index2];
            }
            // Flag 2 makes funcDes apply the subkeys in reverse order.
            funcDes( (byte)2, message, key, result );
            for ( index2 = 0; index2 < 8; index2++ ) {
                decoded[messageIndex++] = result[index2];
            }

        }

        // Returns the padded length, not the length of the original plaintext.
        return loopCount;
    }

    /**
     * Rounds a byte count up to the next multiple of eight, the block size funcDes works on. Exact
     * multiples, including 0, are returned unchanged.
     */
    public static int getEncodedLength(int unencodedLength)
    {
        if (unencodedLength % 8 != 0)
        {
            // Example: 13 % 8 is 5, so the result is 13 + 8 - 5 = 16; likewise 17 gives 24.
            return unencodedLength + 8 - (unencodedLength % 8);
        }
        else
        {
            return unencodedLength;
        }
    }
}
