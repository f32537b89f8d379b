/*
 * Builds the byte frames for a printer over Wi-Fi and attaches their checks. Every frame starts
 * with 0x57 0x46 ("WF") and ends with 0xAA 0xAA. Some frames put the IP byte from
 * InstructionSetWiFi.getIpByte() at index 2 ahead of the command, while reply frames and the CRC
 * data frames put the command at index 2. Most frames end in a one-byte XOR check; the CRC
 * variants append a four-byte big-endian CRC32, which generateCyclicRedundancyCheckInstruction
 * computes and cyclicRedundancyCheckStringToInstruction splits into bytes. The
 * generateSendInstructionWith* methods cut a data array into 200-byte packages, taking the package
 * number from bytes 3 and 4 of an earlier instruction.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * 数据生成
 */
public class DataGeneratorWifi {

    /**
     * 生成异常返回指令（code）
     * @param code 异常码
     * @return 返回异常返回指令
     */
    public static byte[] generateAbnormalResponse(int code) {
        // There is no IP byte here, so the command sits at index 2. Codes 0 to 7 are sent as code
        // + 1, so code 3 gives payload 0x04 and check 0xdb ^ 0x01 ^ 0x04 = 0xde. Any other code
        // leaves the payload byte at 0 and still builds the frame.
        byte[] abnormalResponse = new byte[8];
        abnormalResponse[0] = 0x57;//W
        abnormalResponse[1] = 0x46;//F
        abnormalResponse[2] = (byte) 0xdb;//异常
        abnormalResponse[3] = 0x01;//，字节数据长度1
        switch (code) {
            case 0:
                abnormalResponse[4] = 0x01;
                break;
            case 1:
                abnormalResponse[4] = 0x02;
                break;
            case 2:
                abnormalResponse[4] = 0x03;
                break;
            case 3:
                abnormalResponse[4] = 0x04;
                break;
            case 4:
                abnormalResponse[4] = 0x05;
                break;
            case 5:
                abnormalResponse[4] = 0x06;
                break;
            case 6:
                abnormalResponse[4] = 0x07;
                break;
            case 7:
                abnormalResponse[4] = 0x08;
                break;
        }
        //校验码（异或校验），由第2至第4字节异或而来
        abnormalResponse[5] = (byte) (abnormalResponse[2] ^ abnormalResponse[3] ^ abnormalResponse[4]);
        abnormalResponse[6] = (byte) 0xAA;//终止符
        abnormalResponse[7] = (byte) 0xAA;//终止符
        return abnormalResponse;
    }

    //发送打印份数 指令
    static byte[] generateSendPrintQuantity(int quantity) {
        // The frame is W F, IP byte, 0x15, length 2, quantity high byte, quantity low byte, check,
        // 0xAA 0xAA.
        int lengthBetween = 2;//包数据长度2
        byte[] sendPrintQuantity = new byte[10];
        sendPrintQuantity[0] = 0x57;//W
        sendPrintQuantity[1] = 0x46;//F
        sendPrintQuantity[2] = InstructionSetWiFi.getInstance().getIpByte();
        sendPrintQuantity[3] = 0x15;
        sendPrintQuantity[4] = 0x02;

        // The quantity is split big-endian, so 300 gives 300 / 256 = 1 and 300 % 256 = 44, i.e.
        // 0x01 0x2C. The byte casts keep only the low eight bits of each part, so values above
        // 65535 do not round-trip.
        int first = quantity / 256;
        int second = quantity % 256;

        byte FirstByte = (byte) first;
        byte SecondByte = (byte) second;

        sendPrintQuantity[5] = FirstByte;
        sendPrintQuantity[6] = SecondByte;

        int CheckData = 0;
        // The bound is 2 + 2 + 3 = 7, so the XOR covers indices 2 to 6: IP byte, command, length
        // and both quantity bytes.
        for (int i = 2; i < 2 + lengthBetween + 3; i++) {
            CheckData = CheckData ^ sendPrintQuantity[i];
        }

        sendPrintQuantity[7] = (byte) CheckData;
        sendPrintQuantity[8] = (byte) 0xAA;
        sendPrintQuantity[9] = (byte) 0xAA;

        return sendPrintQuantity;
    }

    /**
     * 生成获取打印机状态信息指令
     *  @param type 获取打印机信息类型
     */
    static byte[] generateGetPrinterInfoType(int type) {
        // The frame is W F, IP byte, 0x40, length 1, type byte, check, 0xAA 0xAA.
        int lengthBetween = 1;//包数据长度1
        byte[] getElectricityData = new byte[9];
        getElectricityData[0] = 0x57;
        getElectricityData[1] = 0x46;
        getElectricityData[2] = InstructionSetWiFi.getInstance().getIpByte();
        getElectricityData[3] = 0x40;
        getElectricityData[4] = 0x01;

        // Types 1 to 12 are copied unchanged as the payload. Any other type leaves the payload at
        // 0 and the frame is still returned.
        switch (type){
            case 1:
                getElectricityData[5] = 0x01;
                break;
            case 2:
                getElectricityData[5] = 0x02;
                break;
            case 3:
                getElectricityData[5] = 0x03;
                break;
            case 4:
                getElectricityData[5] = 0x04;
                break;
            case 5:
                getElectricityData[5] = 0x05;
                break;
            case 6:
                getElectricityData[5] = 0x06;
                break;
            case 7:
                getElectricityData[5] = 0x07;
                break;
            case 8:
                getElectricityData[5] = 0x08;
                break;
            case 9:
                getElectricityData[5] = 0x09;
                break;
            case 10:
                getElectricityData[5] = 0x0A;
                break;
            case 11:
                getElectricityData[5] = 0x0B;
                break;
            case 12:
                getElectricityData[5] = 0x0C;
                break;
        }

        int CheckData = 0;
        // The bound is 2 + 1 + 3 = 6, so indices 2 to 5 are XORed: IP byte, command, length and
        // type.
        for (int i = 2; i < 2 + lengthBetween + 3; i++) {
            CheckData = CheckData ^ getElectricityData[i];
        }
        getElectricityData[6] = (byte) CheckData;

        getElectricityData[7] = (byte) 0xAA;
        getElectricityData[8] = (byte) 0xAA;

        return getElectricityData;
    }

    /**
     * Builds a 10-byte size frame without an IP byte. Mode 2 uses command 0x86 and every other
     * mode uses 0xd3, both with length 3. The check is the XOR of indices 2 to 6. Only mode 2
     * output goes through InstructionSetWiFi.bytesDataProcessing; other modes return the raw
     * frame.
     */
    static byte[] generateCheckData200(int size, int mode) {
        int byteLength = 2;//包数据长度2
        byte[] data200Instruction = new byte[10];
        data200Instruction[0] = 0x57;
        data200Instruction[1] = 0x46;
        if (mode == 2) {
            data200Instruction[2] = (byte) 0x86;
            data200Instruction[3] = 0x03;
        } else {
            data200Instruction[2] = (byte) 0xd3;
            data200Instruction[3] = 0x03;
        }

        // The size is sent as size * 200 - 1 in two big-endian bytes. For example, size 3 gives
        // 599, sent as 0x02 0x57. The flag byte that follows is 0 only for mode 1.
        int Data200 = size * 200 - 1;
        int one = Data200 / 256;
        int two = Data200 % 256;
        byte FirstByte = (byte) one;
        byte SecondByte = (byte) two;
        data200Instruction[4] = FirstByte;
        data200Instruction[5] = SecondByte;
        if (mode == 1) {
            data200Instruction[6] = 0x00;
        } else {
            data200Instruction[6] = 0x01;
        }

        int CheckData = data200Instruction[2] ^ data200Instruction[3] ^ data200Instruction[4] ^ data200Instruction[5] ^ data200Instruction[6];

        data200Instruction[7] = (byte) CheckData;
        data200Instruction[8] = (byte) 0xAA;
        data200Instruction[9] = (byte) 0xAA;

        if (mode == 2) {
            return InstructionSetWiFi.getInstance().bytesDataProcessing(data200Instruction);
        }

        return data200Instruction;
    }


    /**
     * 生成升级固件指令
     * @param UpdateFirmWryVersion 升级固件的版本
     * @return 升级固件指令
     */
    public static byte[] generateUpdateFirmwareInstruction(String UpdateFirmWryVersion){

        // The frame is W F, IP byte, 0xf5, length 2, major, minor, the XOR of indices 2 to 6, and
        // 0xAA 0xAA.
        byte[] updateFirmWryVersionData = new byte[10];
        updateFirmWryVersionData[0] = 0x57;
        updateFirmWryVersionData[1] = 0x46;
        updateFirmWryVersionData[2] = InstructionSetWiFi.getInstance().getIpByte();
        updateFirmWryVersionData[3] = (byte)0xf5;
        updateFirmWryVersionData[4] = 0x02;
        String version = String.valueOf(UpdateFirmWryVersion);
        // The version needs at least two dot-separated integers, so "3.12" gives 0x03 and 0x0C and
        // any further parts are ignored. A missing minor part throws
        // ArrayIndexOutOfBoundsException. A non-numeric part throws NumberFormatException, and so
        // does the "null" that String.valueOf returns for a null argument.
        String[] strArr = version.split("\\.");
        int major = Integer.parseInt(strArr[0]);
        int minor = Integer.parseInt(strArr[1]);
        updateFirmWryVersionData[5] = (byte) major;
        updateFirmWryVersionData[6] = (byte) minor;

        int CheckData = 0;
        for(int i = 2; i < 7; i++){
            CheckData = CheckData ^ updateFirmWryVersionData[i];
        }
        updateFirmWryVersionData[7] = (byte) CheckData;
        updateFirmWryVersionData[8] = (byte)0xAA;
        updateFirmWryVersionData[9] = (byte)0xAA;

        return updateFirmWryVersionData;
    }


    /**
     * 生成升级固件指令验证回复
     * @param state 状态，为0时回复0x01，否则回复0x00
     * @return 升级固件指令验证回复
     */
    public static byte[] generateUpdateFirmwareInstructionCheck(int state){
        // This reply has no IP byte. State 0 sends status 0x01, with check 0xf6 ^ 0x01 ^ 0x01 =
        // 0xf6. Any other state sends 0x00, with check 0xf7.
        byte[] updateFirmWryVersionData = new byte[8];
        updateFirmWryVersionData[0] = 0x57;   //W
        updateFirmWryVersionData[1] = 0x46;   //F
        updateFirmWryVersionData[2] = (byte) 0xf6;
        updateFirmWryVersionData[3] = 0x01;   // byte数据长度1

        if(state == 0){
            updateFirmWryVersionData[4] = 0x01;
        }else{
            updateFirmWryVersionData[4] = 0x00;
        }
        updateFirmWryVersionData[5] = (byte)(updateFirmWryVersionData[2] ^ updateFirmWryVersionData[3] ^ updateFirmWryVersionData[4]);
        updateFirmWryVersionData[6] = (byte) 0xAA;   // 包尾标志
        updateFirmWryVersionData[7] = (byte) 0xAA;   // 包尾标志
        return updateFirmWryVersionData;
    }

    /**
     * 生成添加校验数据发送指令
     *
     * @param instruction       原发送指令(getInstruction返回值)
     * @param PackageMarking    包标识，0为数据包
     * @param Data              数据
     * @param dataEndIndex      数据结束位置
     *
     * @return 生成的指令
     */
    public static List<Byte> generateSendInstructionWithBbc(byte[] instruction, int PackageMarking, byte[] Data, int dataEndIndex) {
        //包序号占2字节
        int highByte = ByteUtil.byte2int(instruction[3]);
        int lowByte = ByteUtil.byte2int(instruction[4]);
        // The package number is read big-endian from bytes 3 and 4 and chooses the 200-byte slice
        // of Data that starts at PackageNumber * 200. For example, bytes 0x00 0x02 give package 2,
        // which starts at index 400.
        int PackageNumber = highByte * 256 + lowByte;
        List<Byte> byteList = new ArrayList<>();
        byteList.add((byte) 0x57);  // W
        byteList.add((byte) 0x46);  // F
        byteList.add(InstructionSetWiFi.getInstance().getIpByte());  // ip


        // Zero marks a data package: W F, IP byte, 0x9b, both package bytes, a length byte, the
        // slice, one XOR byte and 0xAA 0xAA.
        if (PackageMarking == 0) {
            byteList.add((byte) 0x9b);
            byteList.add(instruction[3]);
            byteList.add(instruction[4]);

            //不是最后一包
            if (((PackageNumber + 1) * 200) < dataEndIndex) {
                // This branch runs when the package end (n + 1) * 200 lies before dataEndIndex.
                // The length byte is then 0xc8 (200), and dataEndIndex is lowered to that end so
                // the copy loop stops there.
                byteList.add((byte) 0xc8);
                dataEndIndex = (PackageNumber + 1) * 200;
            }
            //最后一包
            else {
                // The last package sends the remainder; with dataEndIndex 450 and package 2, the
                // length is 450 - 400 = 50, covering indices 400 to 449. An end exactly at (n + 1)
                // * 200 also lands here, with length 200.
                byteList.add((byte) (dataEndIndex - PackageNumber * 200));
            }

            //计算效验码
            int CheckData = 0;
            // The XOR starts at the command byte, so the IP byte at index 2 is not covered. The
            // package bytes, the length byte and each copied data byte are folded in, and the
            // final cast keeps the low eight bits.
            CheckData = 0x9b ^ instruction[3];
            CheckData = CheckData ^ instruction[4];
            // Index 6 is the length byte, because the address byte occupies index 2.
            CheckData = CheckData ^ byteList.get(6);
            //填充数据和效验码
            for (int index = PackageNumber * 200; index < dataEndIndex; index++) {
                byteList.add(Data[index]);
                CheckData = CheckData ^ Data[index];
            }
            byteList.add((byte) CheckData);

        } else {
            // Any non-zero marking sends the fixed payload 0x9c 00 00 01 01. Its check byte 0x9c
            // equals 0x9c ^ 0x00 ^ 0x00 ^ 0x01 ^ 0x01.
            byteList.add((byte) 0x9c);

            byteList.add((byte) 0x00);
            byteList.add((byte) 0x00);
            byteList.add((byte) 0x01);
            byteList.add((byte) 0x01);
            byteList.add((byte) 0x9c);
        }

        byteList.add((byte) 0xAA); //包尾
        byteList.add((byte) 0xAA); //包尾

        return byteList;
    }


    /**
     * 生成添加校验数据发送指令
     *
     * @param instruction       原发送指令(getInstruction返回值)
     * @param PackageMarking    包标识，0为数据包
     * @param Data              数据
     * @param dataEndIndex      数据结束位置
     *
     * @return 生成的指令
     */
    public static List<Byte> generateSendInstructionWithCrc(byte[] instruction, int PackageMarking, byte[] Data, int dataEndIndex) {
        //包序号占2字节
        int highByte = ByteUtil.byte2int(instruction[3]);
        int lowByte = ByteUtil.byte2int(instruction[4]);
        // Packages are cut and sized as in generateSendInstructionWithBbc. This frame has no IP
        // byte, and it ends in four CRC32 bytes instead of one XOR byte.
        int PackageNumber = highByte * 256 + lowByte;

        List<Byte> byteList = new ArrayList<>();
        byteList.add((byte) 0x57);  // W
        byteList.add((byte) 0x46);  // F

        //正常传输
        if (PackageMarking == 0) {
            byteList.add((byte) 0x9b);
            byteList.add(instruction[3]);
            byteList.add(instruction[4]);

            //不是最后一包
            if (((PackageNumber + 1) * 200) < dataEndIndex) {
                byteList.add((byte) 0xc8);
                dataEndIndex = (PackageNumber + 1) * 200;
            }
            //最后一包
            else {
                byteList.add((byte) (dataEndIndex - PackageNumber * 200));
            }

            //计算效验码
            byte[] bytes = new byte[dataEndIndex - PackageNumber * 200 + 4];
            bytes[0] = (byte) 0x9b;
            bytes[1] = instruction[3];
            bytes[2] = instruction[4];
            bytes[3] = byteList.get(5);

            //填充数据和效验码
            for (int index = PackageNumber * 200; index < dataEndIndex; index++) {
                byteList.add(Data[index]);
                bytes[index - PackageNumber * 200 + 4] = Data[index];
            }
            // The four CRC bytes are appended most significant first, ahead of the terminators.
            byte[] cyclicRedundancyCheckInstruction = DataGeneratorWifi.generateCyclicRedundancyCheckInstruction(bytes);
            byteList.add(cyclicRedundancyCheckInstruction[0]);
            byteList.add(cyclicRedundancyCheckInstruction[1]);
            byteList.add(cyclicRedundancyCheckInstruction[2]);
            byteList.add(cyclicRedundancyCheckInstruction[3]);

        } else {
            byteList.add((byte) 0x9c);

            byteList.add((byte) 0x00);
            byteList.add((byte) 0x00);
            byteList.add((byte) 0x01);
            byteList.add((byte) 0x01);

            // The CRC for the fixed non-data frame covers the same five bytes just appended after
            // the header.
            byte[] data = {(byte) 0x9c, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte)0x01};
            byte[] cyclicRedundancyCheckInstruction = DataGeneratorWifi.generateCyclicRedundancyCheckInstruction(data);
            byteList.add(cyclicRedundancyCheckInstruction[0]);
            byteList.add(cyclicRedundancyCheckInstruction[1]);
            byteList.add(cyclicRedundancyCheckInstruction[2]);
            byteList.add(cyclicRedundancyCheckInstruction[3]);
        }

        byteList.add((byte) 0xAA); //包尾
        byteList.add((byte) 0xAA); //包尾

        return byteList;
    }


    /**
     * 生成CRC指定发送并添加IP地址指令
     * @param MAC 十六进制字符串（不足8位时前面补0）
     * @return CRC指定发送并添加IP地址指令
     */
    public static byte[] generateCyclicRedundancyCheckSendInstruction(String MAC){
        // The 16-byte layout is W F, 0x91, two zero bytes, length 4, four bytes from the MAC
        // string, four CRC bytes, then 0xAA 0xAA. The whole array is then passed to
        // InstructionSetWiFi.bytesDataProcessing.
        byte[] AddIPInstruction = new byte[16];
        AddIPInstruction[0] = 0x57;  //W
        AddIPInstruction[1] = 0x46;  //F
        AddIPInstruction[2] = (byte) 0x91;
        AddIPInstruction[3] = (byte) 0x00;
        AddIPInstruction[4] = (byte) 0x00;
        AddIPInstruction[5] = (byte) 0x04;    //byte数据长度4

        int macStringLength = MAC.length();
        // Hex strings of 5 to 7 characters are left-padded with zeros to 8, so "12345" becomes
        // "00012345". Other lengths are not padded.
        switch (macStringLength) {
            case 7:
                MAC = "0" + MAC;
                break;
            case 6:
                MAC = "00" + MAC;
                break;
            case 5:
                MAC = "000" + MAC;
                break;
        }

        // Only an 8-character string is encoded. Any other length leaves bytes 6 to 15 at zero
        // when the array is handed on. Non-hex characters throw NumberFormatException while
        // parsing.
        if (MAC.length() == 8) {
            byte[] receiptData = cyclicRedundancyCheckStringToInstruction(MAC);
            System.arraycopy(receiptData,0,AddIPInstruction,6,receiptData.length);
            byte[] bytes = new byte[receiptData.length + 4];
            // The CRC input takes 4 + 4 = 8 bytes from indices 2 to 9. The CRC is written at index
            // 8 + 2 = 10 and fills indices 10 to 13.
            System.arraycopy(AddIPInstruction, 2, bytes, 0, bytes.length);
            byte[] bytes1 = generateCyclicRedundancyCheckInstruction(bytes);
            System.arraycopy(bytes1, 0, AddIPInstruction, bytes.length + 2, 4);
            AddIPInstruction[14] = (byte) 0xAA;
            AddIPInstruction[15] = (byte) 0xAA;
        }

        return InstructionSetWiFi.getInstance().bytesDataProcessing(AddIPInstruction);
    }

    /**
     * 添加CRC到指令末尾
     *
     * @param instruction 指令
     * @return 添加CRC到指令末尾
     */
    public static byte[] generateCyclicRedundancyCheck(byte[] instruction){
        // A null instruction returns null. Otherwise the result is the instruction plus four CRC
        // bytes and 0xAA 0xAA, six bytes longer in total.
        byte[] generateIntoInstruction = null;
        if (instruction != null) {
            int instructionLenght = instruction.length;
            generateIntoInstruction = new byte[instructionLenght + 6];
            // The CRC skips the two header bytes. A 7-byte instruction gives a 5-byte CRC input
            // and a 13-byte result.
            byte[] bytes = Arrays.copyOfRange(instruction, 2, (instruction).length);
            byte[] bytes1 = DataGeneratorWifi.generateCyclicRedundancyCheckInstruction(bytes);
            System.arraycopy(instruction,0,generateIntoInstruction,0,instructionLenght);
            generateIntoInstruction[instructionLenght] = bytes1[0];
            generateIntoInstruction[instructionLenght+1] = bytes1[1];
            generateIntoInstruction[instructionLenght+2] = bytes1[2];
            generateIntoInstruction[instructionLenght+3] = bytes1[3];
            generateIntoInstruction[instructionLenght+4] = (byte) 0xAA;
            generateIntoInstruction[instructionLenght+5] = (byte) 0xAA;
        }
        return generateIntoInstruction;
    }


    /**
     * 生成CRC校验指令
     *
     * @param content 生成CRC指令的内容
     * @return 生成CRC校验指令
     */
    public static byte[] generateCyclicRedundancyCheckInstruction(byte[] content) {
        // The result is always four bytes, most significant first. For example, a CRC of 0x1A2B3C
        // becomes "1a2b3c", is padded to "001a2b3c" and is split into 0x00 0x1A 0x2B 0x3C.
        CRC32 crc32 = new CRC32();
        crc32.update(content);
        // Long.toHexString drops leading zeros, so the result is padded back to 8 digits. Values
        // under 0x10000 (length 4 or less) are padded by the loop after the switch.
        String crc32HexValue = Long.toHexString(crc32.getValue());
        int length = crc32HexValue.length();
        switch (length) {
            case 7:
                crc32HexValue = "0" + crc32HexValue;
                break;
            case 6:
                crc32HexValue = "00" + crc32HexValue;
                break;
            case 5:
                crc32HexValue = "000" + crc32HexValue;
                break;
        }
        while (crc32HexValue.length() < 8) crc32HexValue = "0" + crc32HexValue;
        return cyclicRedundancyCheckStringToInstruction(crc32HexValue);
    }

    /**
     * 生成CRC的值
     *
     * @param content 生成CRC指令的内容
     * @return 生成CRC的值
     */
    public static String generateCyclicRedundancyCheckValue(byte[] content) {
        // Unlike generateCyclicRedundancyCheckInstruction, this value is not padded, so it has 1
        // to 8 lowercase hex digits.
        CRC32 crc32 = new CRC32();
        crc32.update(content);
        return Long.toHexString(crc32.getValue());
    }


    /**
     * Splits the hex string into byte pairs in reading order. The array size is length / 2, so
     * exactly four bytes fit only when the string has eight characters. Pairs above 0x7f become
     * negative Java bytes; for example, "ff" parses to 255 and is stored as -1.
     */
    private static byte[] cyclicRedundancyCheckStringToInstruction(String crc32HexValue) {
        byte[] contentInstruction = new byte[crc32HexValue.length() / 2];
        String byte1 = crc32HexValue.substring(0,2);
        String byte2 = crc32HexValue.substring(2,4);
        String byte3 = crc32HexValue.substring(4,6);
        String byte4 = crc32HexValue.substring(6);

        int value1 = Integer.parseInt(byte1, 16);
        int value2 = Integer.parseInt(byte2, 16);
        int value3 = Integer.parseInt(byte3, 16);
        int value4 = Integer.parseInt(byte4, 16);
        contentInstruction[0] = (byte) value1;
        contentInstruction[1] = (byte) value2;
        contentInstruction[2] = (byte) value3;
        contentInstruction[3] = (byte) value4;
        return contentInstruction;
    }
}
