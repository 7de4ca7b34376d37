/*
 * The tests build packets with DG_Ymodem and compare them with bytes made by hand. CRCs are
 * checked either by a known input or by running the CRC over data plus its CRC.
 */
package com.evritra.dgscale.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evritra.dgscale.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

/** The YMODEM packets the upload sends: layout and CRC-16/XMODEM, high byte first. */
public class DG_YmodemTest extends AppTestBase {
    final DG_Ymodem ymodem = new DG_Ymodem(RuntimeEnvironment.getApplication());

    @Before
    public void freshProcess() {
        // blkNumber is static and each data-packet call moves it on, so it is reset before each
        // test to start numbering at 1.
        DG_Ymodem.blkNumber = 1;
    }

    @Test
    public void dataPacketsCarryTheImageBlockByBlockWithItsCrc() {
        byte[] check = "\2\1\376123456789".getBytes(StandardCharsets.ISO_8859_1);
        // Cal_CRC16 starts after the 3-byte header and covers the count given. Here the 9 bytes
        // "123456789" give 0x31C3, the standard check value of CRC-16/XMODEM.
        assertEquals(0x31C3, ymodem.Cal_CRC16(check, 9));

        byte[] image = new byte[2048];
        new Random(3).nextBytes(image);
        for (int block = 1; block <= 2; block++) {
            // The same image is passed each time, and the static block number picks the slice:
            // block 1 sends bytes 0 to 1023, and block 2 sends bytes 1024 to 2047.
            byte[] packet = ymodem.Ymodem_transmit_dataPacket(image, 51200);
            // 1029 bytes are a 3-byte header, 1024 data bytes and a 2-byte CRC.
            assertEquals(1029, packet.length);
            assertArrayEquals(new byte[]{0x02, (byte) block, (byte) ~block}, Arrays.copyOf(packet, 3));
            assertArrayEquals(Arrays.copyOfRange(image, (block - 1) * 1024, block * 1024), Arrays.copyOfRange(packet, 3, 1027));
            // The CRC of the data followed by its CRC, high byte first, is 0.
            assertEquals(0, ymodem.Cal_CRC16(packet, 1026));
        }
    }

    @Test
    public void initialPacketNamesTheFileAndSizeAndTheLastIsEmpty() {
        // The initial packet is SOH, block 0 and 0xFF, then the name with its NUL, then the size
        // in decimal. Zeros pad it to 131 bytes, and the CRC makes 133.
        byte[] initial = ymodem.Ymodem_transmit_initialPacket("EG_Firmware.bin\0".getBytes(StandardCharsets.ISO_8859_1), 105472);
        byte[] expected = new byte[131];
        byte[] header = "\1\0\377EG_Firmware.bin\000105472".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(header, 0, expected, 0, header.length);
        assertArrayEquals(expected, Arrays.copyOf(initial, 131));
        assertEquals(133, initial.length);
        assertEquals(0, ymodem.Cal_CRC16(initial, 130));

        byte[] last = new byte[133];
        last[0] = 0x01;
        last[2] = (byte) 0xFF;
        assertArrayEquals(last, ymodem.Ymodem_transmit_LastPacket());
    }
}
