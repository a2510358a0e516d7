/*
 * Checks MibiaoUtil's byte encodings against fixed frames: the MODBUS CRC, a reboot command frame,
 * a device record decoded into MibiaoConfigModel and encoded back byte for byte, and a charge-rule
 * frame.
 */
package com.dratabex.mibiao.udp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratabex.mibiao.udp.model.MibiaoConfigModel;
import com.dratabex.mibiao.udp.model.SendUdpData;

import java.nio.ByteBuffer;

import org.junit.Test;

public class MibiaoUtilTest {

    @Test
    public void rebootFrameCarriesHeadMacAndModbusCrc() {
        // CRC-16/MODBUS check value of "123456789" is 0x4B37
        assertEquals((short) 0x4B37, MibiaoUtil.GetCRC16("123456789".getBytes(), 9));

        SendUdpData data = new SendUdpData();
        // The command and MAC are the only fields set; StructToBytes adds the head, the length and
        // the CRC around them.
        data.Command = 0x03;
        data.Mac = MibiaoUtil.getMacBytes("01-02-03-04-05-06");
        // "LFCN", length 15, command 3, MAC, CRC16 (MODBUS, high byte first) of the 13 bytes before it
        byte[] expected = MibiaoUtil.hexStringToByte("4C46434E000F03010203040506F215");
        assertArrayEquals(expected, SendUdpData.StructToBytes(data));
    }

    @Test
    public void deviceRecordDecodesToTheModelAndEncodesBack() {
        ByteBuffer record = ByteBuffer.allocate(97);
        // ByteBuffer writes big-endian, so the lot number is stored high byte first; the fields
        // are laid out in order from offset 0.
        record.put(MibiaoUtil.getMacBytes("00-1A-2B-3C-4D-01")).put((byte) 0x4D).put("000101".getBytes()).putInt(330100101)
                .put("0001".getBytes()).put("1.0.0".getBytes()).put(new byte[] { 0, (byte) 192, (byte) 168, 1, 50 });
        // Absolute puts write the heartbeat at offset 67 and the server flag at 69, then the Wi-Fi
        // name goes in from offset 86. Every byte not written stays zero, which is why the server
        // IP decodes as 0.0.0.0.
        record.putShort(67, (short) 30).put(69, (byte) 1).position(86);
        record.put("MIBIAO_WIFI".getBytes());

        MibiaoConfigModel model = MibiaoUtil.GetDeviveData(record.array());
        assertEquals("00-1A-2B-3C-4D-01", model.MAC);
        assertEquals(77, model.DeviceType);
        assertEquals("000101", model.DeviceNo);
        assertEquals(330100101, model.ParkingLotNo);
        assertEquals("1.0.0", model.Version);
        assertEquals("192.168.1.50", model.DeviceIp);
        assertEquals("0.0.0.0", model.ServerIP);
        assertEquals(30, model.HeartbeatInterval);
        assertTrue(model.IsServer);
        assertEquals("MIBIAO_WIFI", model.WifiName);
        // The round trip holds only if GetConfigDeviceData writes each field at the offset
        // GetDeviveData reads it from and leaves every other byte zero.
        assertArrayEquals(record.array(), MibiaoUtil.GetConfigDeviceData(model));
    }

    @Test
    public void chargeRuleFrameCarriesTheRuleAndItsPeriodsInHundredths() {
        // ChargeType 1, 15 free minutes, 30 a day at most; 08:00-20:00 by 0.5 units of 1, 30 at most
        String rule = "1&15&30&1,08:00:00,20:00:00,0.5,1,30&0&0";
        // Splitting on "&" puts the period list "1,08:00:00,20:00:00,0.5,1,30" at index 3, which
        // GetRuleTimeList parses on its own.
        String[] fields = rule.split("&");
        // Amounts go out in hundredths: 0.5 becomes 50, 1 becomes 100 and 30 becomes 3000.
        byte[] frame = MibiaoUtil.SetChargeRuleInfo("01-02-03-04-05-06", MibiaoUtil.GetRuleInfo(fields, 8),
                MibiaoUtil.GetRuleTimeList(fields[3]));
        // command 6; data: serial 0, rule 8, type 1, free 15, free not charged, 3000, not full, 1 period:
        // row 1, 08:00:00, 20:00:00, 50, 100, 3000
        assertArrayEquals(MibiaoUtil.hexStringToByte(
                "4C46434E00270601020304050600000801000F000BB8000101080000140000003200640BB8AA1F"), frame);
    }
}
