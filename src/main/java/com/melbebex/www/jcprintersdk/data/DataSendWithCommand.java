/*
 * Sends commands over a stream pair and judges success by whether the reply contains a fixed
 * acknowledgement. repeatRequestAndTimeout drains old input, writes the instruction, polls for
 * about half a second, and waits until the count of available bytes stops changing before reading
 * them. It makes up to five attempts. getPrinterState and setPrintParams pass the reply to
 * DataCheckWithCommand.isContainData with "OK\r\n" and "1 \r\n", and return false on IOException.
 */
package com.melbebex.www.jcprintersdk.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.text.Charsets;

/**
 * 数据发送及验证
 */

public class DataSendWithCommand {

    //超时等待次数及毫秒数
    private static final int TIME_OUT = 50;
    //重复请求数量
    private static final int REPEAT_REQUEST_COUNTS = 5;

    /**
     * 获取打印机状态
     *
     * @param os 写
     * @param is 读
     * @return 获取成功true;获取失败false
     */
    public static boolean getPrinterState(OutputStream os, InputStream is) {
        try {
            //重复请求并超时读取方式
            byte[] read = repeatRequestAndTimeout(os, is, DataGeneratorWithCommand.Companion.generateGetPrinterStateInstruction());

            // 比较标志OK
            byte[] ok = "OK\r\n".getBytes(Charsets.UTF_8);
            return DataCheckWithCommand.Companion.isContainData(read, ok);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 设置打印参数
     *
     * @param outputStream 写
     * @param is           读
     * @param instruction  指令
     * @return 设置成功true;设置失败false
     */
    public static boolean setPrintParams(OutputStream outputStream, InputStream is, byte[] instruction) {
        try {
            //重复请求并超时读取方式
            byte[] read = repeatRequestAndTimeout(outputStream, is, instruction);

            //比较标志
            byte[] ok = "1 \r\n".getBytes(Charsets.UTF_8);
            return DataCheckWithCommand.Companion.isContainData(read, ok);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 重复请求并超时读取方式（50毫秒超时）
     *
     * 延迟读取，伪并发（互斥）
     *
     * @return 返回读取到的
     * @throws IOException
     */
    public static byte[] repeatRequestAndTimeout(OutputStream os, InputStream is, byte[] instruction) throws IOException {

        // If all five attempts get no data, this 20-byte buffer is returned. clearCatch has zeroed
        // it by then, so callers get 20 zero bytes rather than null.
        byte[] read = new byte[20];
        for (int i = 0; i < REPEAT_REQUEST_COUNTS; i++) {
            //清空
            read = clearCatch(is, read);

            //发送指令
            os.write(instruction);

            // 被中断时放弃本次请求，进行下一次请求
            try {
                boolean haveDataFlags = false;
                // Polls every 10 ms for at most TIME_OUT (50) rounds, about 500 ms, before this
                // attempt gives up and the instruction is resent.
                for (int d = 0; d < TIME_OUT; d++) {
                    if (is.available() > 0) {
                        haveDataFlags = true;
                        break;
                    }
                    Thread.sleep(10); //this will be known as the time out
                }

                // The reply is read only once two checks 50 ms apart see the same available count,
                // so a reply still arriving is not cut short. The returned array is sized to that
                // count.
                if (haveDataFlags) {
                    //从输入流中获取数据
                    //***判断输入流的长度在多次读取时是否一致(第一次为0，所以会多读一次)***
                    int available = is.available();
                    //延迟读取
                    while (true) {
                        Thread.sleep(TIME_OUT);
                        if (is.available() == available) {
                            read = new byte[available];
                            is.read(read);
                            break;
                        } else
                            available = is.available();
                    }
                    return read;
                }
            } catch (InterruptedException e) {
                // An interrupt during any wait abandons this attempt and moves to the next one.
                // The thrown InterruptedException has already cleared the thread's interrupt
                // status.
                e.printStackTrace();
            }
        }
        return read;
    }

    /**
     * 重复请求并超时读取方式（空继电器指令）
     *
     * @throws IOException
     */
    public static void repeatRequestAndTimeout(OutputStream os, byte[] instruction) throws IOException {
        // This overload only writes the instruction; no reply is read or awaited.
        os.write(instruction);
    }

    /**
     * 清空流
     *
     * @param is   读
     * @param read 读取缓冲区
     * @return 清零后的缓冲区
     * @throws IOException
     */
    private static byte[] clearCatch(InputStream is, byte[] read) throws IOException {
        // Discards bytes already waiting so an earlier reply is not taken as the answer to the
        // next write. Each chunk is read into the caller's buffer and then zeroed.
        while (is.available() > 0) {
            is.read(read);
            int length = read.length;
            for (int index = 0; index < length; index++){
                read[index] = 0x00;
            }
        }
        return read;
    }

}
