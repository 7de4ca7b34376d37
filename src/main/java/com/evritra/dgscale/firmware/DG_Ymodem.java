/*
 * Builds YMODEM-style packets as byte arrays for sending firmware images: a block-0 header packet
 * carrying a file name and decimal length, 1024- or 128-byte data packets cut from an image, and
 * an empty block-0 packet that closes the session. Each transmit method fills a scratch buffer
 * through its Prepare helper, computes a CRC-16 over the payload, and appends its high byte then
 * its low byte. Data packets must be requested in order, because each call reads at addressData
 * and then advances it and the static blkNumber. Errors are caught, so transmit methods return
 * null instead of throwing.
 */
package com.evritra.dgscale.firmware;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class DG_Ymodem {

	Fragment_DgUpgradeProtocol mFragment;
	
	/**
	 * The maxBlkNumber fields are computed once from these lengths, so 105472/1024 gives 103 and
	 * 51200/1024 gives 50; later changes to the lengths do not update them.
	 */
	public long firmwareB0Length = 105472;
	public long firmwareB1Length = 51200;
	public long firmwareB2Length = 51200;

	public long maxBlkNumberB0 = firmwareB0Length/1024;
	public long maxBlkNumberB1 = firmwareB1Length/1024;
	
	public static final int DATA_SIZE = 105472;
	
	public static final short PACKET_1K_SIZE = 1024;
	private static final short FILE_NAME_LENGTH = 16;
	private static final short PACKET_SIZE = 128;

	private static final short PACKET_HEADER = 3;
	private static final short PACKET_TRAILER = 2;
	/**
	 * Header (start byte, block number, its complement) plus two CRC bytes, so a 1K packet takes
	 * 1029 bytes and a 128-byte packet 133.
	 */
	private static final short PACKET_OVERHEAD = 5;

	private static final byte STX = 0x02;
	private static final byte SOH = 0x01;
	private static final byte EOT = 0x04;

	// Block number
	public static byte blkNumber = 0x01;

	private static final byte NUL = 0x00;

	/**
	 * Offset into the image of the next data packet; only Ymodem_transmit_dataPacket advances it.
	 */
	long addressData = 0;

	private Context mContext;
	
	public DG_Ymodem(Context context) {
		mContext = context;
	}
	
	public void setFragment(Fragment_DgUpgradeProtocol DgUpgradeProtocol) {
		mFragment = DgUpgradeProtocol;
	}
	
	/**
	 * Copies only the first 15 name bytes, so index 15 stays zero and ends the name scan; a name
	 * shorter than 15 bytes throws, which is caught and yields null.
	 */
	byte[] Ymodem_transmit_initialPacket(byte[] file_name, long fileLength) {
		int iTempIndex;
		try {

			byte[] intermediateBuffer = new byte[FILE_NAME_LENGTH];
			byte[] temp = new byte[PACKET_1K_SIZE + PACKET_OVERHEAD];
			long Tempcrc = 0;
			byte Temp1, Temp2;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			for (iTempIndex = 0; iTempIndex < FILE_NAME_LENGTH - 1; iTempIndex++)
				intermediateBuffer[iTempIndex] = file_name[iTempIndex];
			Ymodem_PrepareInitialPacket(temp, intermediateBuffer, fileLength);

			// The CRC covers the 128 body bytes only, starting after the 3 header bytes.
			Tempcrc = Cal_CRC16(temp, PACKET_SIZE);
			byteArrayOutputStream.write(temp, 0, PACKET_SIZE + PACKET_HEADER);
			Temp1 = (byte) (Tempcrc >> 8);
			byteArrayOutputStream.write(Temp1);
			Temp2 = (byte) (Tempcrc & 0xFF);
			byteArrayOutputStream.write(Temp2);
			
			byte[] result = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.reset();
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * size is treated as bytes left to send: 1024 or more gives an STX packet of 1029 bytes, less
	 * gives an SOH packet of 133 bytes carrying at most 128 data bytes.
	 */
	byte[] Ymodem_transmit_dataPacket(byte[] data, long size) {
		try {
			byte[] temp = new byte[PACKET_1K_SIZE + PACKET_OVERHEAD];
			long CRCresult = 0;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			long NbrOfDataBytes;

			// The helper receives copies of blkNumber and addressData, so its own increments are
			// lost; this method advances both fields afterwards.
			Ymodem_PreparePacket(data, temp, blkNumber, size, addressData);

			if (size >= PACKET_1K_SIZE) {
				NbrOfDataBytes = PACKET_1K_SIZE;
			} else {
				NbrOfDataBytes = PACKET_SIZE;// +pad char
			}

			CRCresult = Cal_CRC16(temp, NbrOfDataBytes);
			byte tempMSB = (byte) (CRCresult >> 8);
			byte tempLSB = (byte) (CRCresult & 0xFF);

			byteArrayOutputStream.write(temp, 0, (int) (NbrOfDataBytes + PACKET_HEADER));
			byteArrayOutputStream.write(tempMSB);
			byteArrayOutputStream.write(tempLSB);

			byte[] result = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.reset();
			Log.d("CRC: ", "tempMSB-" + tempMSB + "tempLSB-" + tempLSB);

			// Both branches add the full payload length including padding, e.g. three 1K packets
			// leave addressData at 3072.
			if (size > NbrOfDataBytes) {
				addressData = addressData + NbrOfDataBytes;
			} else {
				addressData = addressData + NbrOfDataBytes;
			}
			// blkNumber is static, so the count is shared by every instance; as a byte it wraps
			// from 0xFF to 0x00, fitting the one-byte block field.
			blkNumber++;

			return result;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	byte[] Ymodem_transmit_LastPacket() {
		try {
			byte[] temp = new byte[PACKET_1K_SIZE + PACKET_OVERHEAD];
			long Tempcrc = 0;
			byte Temp1, Temp2;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// Block 0 with an all-zero 128-byte body; with the CRC the packet is 133 bytes.
			Ymodem_PrepareLastPacket(temp);

			Tempcrc = Cal_CRC16(temp, PACKET_SIZE);
			byteArrayOutputStream.write(temp, 0, PACKET_SIZE + PACKET_HEADER);
			Temp1 = (byte) (Tempcrc >> 8);
			byteArrayOutputStream.write(Temp1);
			Temp2 = (byte) (Tempcrc & 0xFF);
			byteArrayOutputStream.write(Temp2);
			
			byte[] result = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.reset();

			return result;
		}

		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	void Ymodem_PrepareInitialPacket(byte[] data, byte[] fileName, long length) {
		int i, j;
		try {
			byte[] bFileLen;
			byte[] file_ptr = fileName;
			/* Make first three packet */
			data[0] = SOH;
			data[1] = NUL;
			data[2] = (byte) 0xFF;

			/* Filename packet has valid data */
			for (i = 0; (file_ptr[i] != NUL) && (i < FILE_NAME_LENGTH); i++) {
				data[i + PACKET_HEADER] = file_ptr[i];
			}
			i = i+PACKET_HEADER;
			data[i] = 0x00;

			// The length follows the name's zero terminator as decimal ASCII, e.g. 51200 becomes
			// the five bytes '5','1','2','0','0'.
			String tmp = String.valueOf(length);
			bFileLen = tmp.getBytes("UTF-8");

			i = i + 1;
			for (j = 0; j < bFileLen.length; j++, i++) {
				data[i] = bFileLen[j];
			}

			for (j = i; j < PACKET_SIZE + PACKET_HEADER; j++) {
				data[j] = NUL;
			}
		} catch (Exception e) {
			Log.e("PrepareInitialPacket", "Error");
			e.printStackTrace();
		}
	}
	
	long Cal_CRC16(byte[] data, long size) {
		long crc = 0;
		long dataindex;

		// Feeding two zero bytes after the payload pushes the last 16 bits through the shift
		// register, leaving the CRC in the low 16 bits.
		for (dataindex = PACKET_HEADER; dataindex < size + PACKET_HEADER; dataindex++) {
			crc = UpdateCRC16(crc, data[(int) dataindex]);
		}
		crc = UpdateCRC16(crc, NUL);
		crc = UpdateCRC16(crc, NUL);

		return crc & 0xFFFF;
	}
	
	private void Ymodem_PreparePacket(byte[] data, byte[] pktBuf, byte blkNumber, long size, long addressData) {
		short i;
		short size1, packetSize;

		/* Make first three packet */
		size1 = (size >= PACKET_1K_SIZE) ? PACKET_1K_SIZE : PACKET_SIZE;
		// For size 300, size1 and packetSize are both 128; for size 90, packetSize is 90 and bytes
		// 93 to 130 become 0x1A.
		packetSize = (short) ((size >= size1) ? size1 : size & 0xFFFF);

		if (size1 == PACKET_1K_SIZE) {
			pktBuf[0] = STX;
		} else {
			pktBuf[0] = SOH;
		}

		pktBuf[1] = blkNumber;
		pktBuf[2] = (byte) (~blkNumber & 0xFF);

		for (i = PACKET_HEADER; i < (packetSize + PACKET_HEADER); i++) {
			pktBuf[i] = (byte) (data[(int) addressData] & 0xFF);
			addressData++;
		}

		if (packetSize <= size1) {
			// Pad the rest of the packet with CTRL-Z
			for (i = (short) (packetSize + PACKET_HEADER); i < size1 + PACKET_HEADER; i++) {
				pktBuf[i] = 0x1A;
			}
		}
	}

	void Ymodem_PrepareLastPacket(byte[] data) {
		int i;
		try {
			/* Make first three packet */
			data[0] = SOH;
			data[1] = NUL;
			data[2] = (byte) 0xFF;

			/* Empty packet body ends the session */
			for (i = PACKET_HEADER; i < PACKET_SIZE + PACKET_HEADER; i++) {
				data[i] = NUL;
			}
		} catch (Exception e) {
			Log.e("PrepareLastPacket", "Error");
			e.printStackTrace();
		}
	}
	
	long UpdateCRC16(long crcIn, byte byteIn) {
		long MSB;
		long crc = crcIn;
		// The byte widens with sign extension; the OR sets a marker bit at 0x100 and the AND drops
		// the extended high bits, so -1 becomes 0x1FF.
		long in = byteIn;

		in = in | 0x0100;
		in = in & 0x01FF;
		// Each pass shifts one data bit, most significant first, into the CRC and XORs in 0x1021
		// when bit 16 is set; the marker reaches bit 16 after eight passes, ending the loop.
		do {
			crc = crc << 1;
			crc = crc & 0x01FFFF;
			in = in << 1;
			in = in & 0x01FFFF;
			
			// see if MSB is set
			MSB = 0x0100L & in;
			if (MSB > 0) {
				crc = crc + 1;
				crc = crc & 0x01FFFF;
			}
			if ((crc & 0x010000)>0) {
				crc = crc ^ 0x1021;
				crc = crc & 0x01FFFF;
			}
		} while ((in & 0x10000) == 0);
		crc = crc & 0xFFFF;
		return crc;
	}
}
