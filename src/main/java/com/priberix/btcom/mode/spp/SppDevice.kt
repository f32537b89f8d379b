/*
 * Connects a classic Bluetooth device on an IO coroutine. It uses an insecure RFCOMM socket to the
 * serial-port UUID and keeps buffered input and output streams. listen clears cancel and starts a
 * loop that reads incoming bytes and passes them as Strings to onData. disconnect sets cancel,
 * cancels both jobs, closes the streams and socket, nulls conn, then reports onDisconnected.
 * postData hands messages to SppSender, while sendData writes at once and returns whether the
 * write succeeded.
 */
package com.priberix.btcom.mode.spp

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.priberix.btcom.BtDevice
import com.priberix.btcom.Log
import com.priberix.btcom.closeQuietly
import com.priberix.btcom.mode.IBtMode
import com.priberix.btcom.mode.ISenderCallback
import com.priberix.btcom.profile.Uuids
import com.priberix.burycode.CollectionTryCatchInfo
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SppDevice(var mode: IBtMode, btd: BluetoothDevice) : BtDevice(btd) {
    var conn: BluetoothSocket? = null
    private var connTask: Job? = null
    private var readTask: Job? = null
    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null
    @Volatile
    var cancel = true
    /**
     * One buffer is reused by every read; each read copies out only the bytes it filled.
     */
    private val buffers: ByteArray = ByteArray(4096)

    private val sender = SppSender(this)

    override fun disconnect() {
        super.disconnect()
        // Set first so the read loop exits on its next check; coroutine cancel does not interrupt
        // a blocking read, so closing the input stream is what makes such a read throw.
        cancel = true
        try {
            connTask?.cancel()
            readTask?.cancel()
            inputStream?.closeQuietly()
            outputStream?.closeQuietly()
            conn?.closeQuietly()
        } catch (e: Throwable) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        conn = null
        onDisconnected()
    }

    override fun doConnect() {
        connTask?.cancel()
        connTask = GlobalScope.launch(Dispatchers.IO) {
            // Scanning is stopped before connect() blocks this IO thread, since an ongoing
            // discovery slows a connection attempt.
            mode.stopScan()
            try {
                btd.createInsecureRfcommSocketToServiceRecord(UUID.fromString(Uuids.getUuidSerialPort()))
                        .apply { connect() }
                        .let {
                            it.inputStream.buffered().also {
                                inputStream = it
                            }
                            it.outputStream.buffered().also {
                                outputStream = it
                            }
                            // conn is set after the streams; isConnected and the read loop stay
                            // inactive until both streams exist, and onConnected comes last so a
                            // send made inside it finds the connection.
                            conn = it
                            onConnected()
                        }
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                // Any failure while creating the socket, connecting or opening the streams ends
                // here; conn stays null, so isConnected keeps returning false.
                onConnectFail()
                e.printStackTrace()
            }
        }
    }

    override fun isConnected(): Boolean {
        return conn?.isConnected ?: false
    }

    override fun listen(callback: IDataCallback?) {
        super.listen(callback)
        cancel = false
        // A repeated listen only re-registers the callback and clears cancel; the running loop
        // keeps going.
        if (readTask?.isActive == true) {
            return
        }
        readTask = GlobalScope.launch(Dispatchers.IO) {
            while (!cancel) {
                conn?.let { conn ->
                    if (conn.isConnected) {
                        inputStream?.let {
                            Log.d("listen--start")
                            try {
                                // read blocks until data arrives. For example, 5 bytes give a
                                // 5-byte copy decoded as UTF-8. At end of stream it returns -1, so
                                // copyOfRange(0, -1) throws, and the catch below disconnects.
                                it.read(buffers)
                                        .let { bufferedLen ->
                                            buffers.copyOfRange(0, bufferedLen)
                                        }
                                        .takeIf {
                                            it.isNotEmpty()
                                        }
                                        ?.apply {
                                            onData(String(this))
                                        }
                            } catch (e: Throwable) {
                                CollectionTryCatchInfo.collectCatchException(e)
                                e.printStackTrace()
                                disconnect()
                            }
                        }
                    } else {
                        // Polls every 200 ms while a socket exists but is not connected.
                        delay(200)
                    }
                }
            }
            Log.d("listen--end")
        }
    }

    override fun postData(msg: ByteArray, callback: ISenderCallback?) {
        sender.send(msg, callback)
    }

    override fun sendData(msg: ByteArray): Boolean {
        // Returns false without touching the stream when there is no connected socket.
        return if (conn?.isConnected == true) {
            try {
                outputStream?.let {
                    it.write(msg)
                    // Flushed at once so a small message is not held back in the buffered stream.
                    it.flush()
                    true
                } ?: false
            } catch (e: Throwable) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
                false
            }
        } else {
            false
        }
    }

}
