package com.dratabex.mibiao.udp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dratabex.mibiao.udp.model.SendUdpData;

import org.junit.Test;

public class MibiaoUtilTest {

    @Test
    public void rebootFrameCarriesHeadMacAndModbusCrc() {
        // CRC-16/MODBUS check value of "123456789" is 0x4B37
        assertEquals((short) 0x4B37, MibiaoUtil.GetCRC16("123456789".getBytes(), 9));

        SendUdpData data = new SendUdpData();
        data.Command = 0x03;
        data.Mac = MibiaoUtil.getMacBytes("01-02-03-04-05-06");
        // "LFCN", length 15, command 3, MAC, CRC16 (MODBUS, high byte first) of the 13 bytes before it
        byte[] expected = MibiaoUtil.hexStringToByte("4C46434E000F03010203040506F215");
        assertArrayEquals(expected, SendUdpData.StructToBytes(data));
    }
}
