/*
 * Exercises the BizInfoManager singleton against real GAStorage. Setting userInfo and storeInfo
 * logs the session in and feeds BizUtils.getHeader. Listeners added with getVenderStorage hear the
 * current store and each later update, and clearBizCache ends the session. A second test covers
 * the Bluetooth printer history kept under a single storage key. The manager lives for the whole
 * process, so tearDown drops listeners, clears the cache and deletes the history key.
 */
package com.priberix.partner.framework.util.biz

import android.os.Looper
import com.google.gson.Gson
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.model.Stores
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.rn.bluetooth.RNBtCommonDevice
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The business session cache: user and store written through to storage, store-change listeners, logout, printer history. */
@RunWith(RobolectricTestRunner::class)
class BizInfoManagerTest {
    /**
     * Storage key of the printer history. It is removed before and after each test, so entries
     * never carry over.
     */
    private val PRINTERS = "CommonBluetoothPrintHistory"
    private val manager = BizInfoManager.getInstance()

    @Before
    fun setUp() {
        GAStorage.getInstance().remove(PRINTERS)
    }

    @After
    fun tearDown() {
        manager.removeAllListener()
        manager.clearBizCache()
        GAStorage.getInstance().remove(PRINTERS)
    }

    @Test
    fun sessionIsStoredNotifiesStoreListenersAndEndsAtLogout() {
        // Gson builds UserInfo with the token at the top level and the user fields nested; userId
        // 42 later appears in the header as the string "42".
        manager.userInfo = Gson().fromJson(
            """{"token":"tk-1","userInfo":{"userId":42,"userName":"Li","venderId":9}}""", UserInfo::class.java)
        manager.storeInfo = Gson().fromJson("""{"id":101,"storeName":"S1"}""", Stores::class.java)
        assertTrue(manager.isLogin())
        // Written through, so the request header (read from storage) carries the session.
        val header = BizUtils.getHeader()
        assertEquals("tk-1", header["token"])
        assertEquals("101", header["storeId"])
        assertEquals("42", header["userId"])

        // The listener records 101 when it registers and 102 after updateVenderStorage. The main
        // looper is idled first so that any posted callback has run before the list is compared.
        val seen = ArrayList<Long?>()
        manager.getVenderStorage(this) { _, store -> seen.add(store?.id) }
        manager.storeInfo = Gson().fromJson("""{"id":102,"storeName":"S2"}""", Stores::class.java)
        manager.updateVenderStorage()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Long?>(101L, 102L), seen)

        manager.clearBizCache()
        assertFalse(manager.isLogin())
        // After clearBizCache the stored user reads back as an empty string, and the header
        // carries no token.
        assertEquals("", GAStorage.getInstance().get("user"))
        assertNull(BizUtils.getHeader()["token"])
    }

    @Test
    fun printerHistoryKeepsOneEntryPerDeviceAndForgetsByUuid() {
        // Entries are matched by uuid: the second save for AA:01 adds no new entry, and AA:01
        // keeps its place ahead of BB:02.
        manager.saveGQBTDevice(RNBtCommonDevice("GP-58", "AA:01", 0, 10))
        manager.saveGQBTDevice(RNBtCommonDevice("GP-58 (renamed)", "AA:01", 1, 12))
        manager.saveGQBTDevice(RNBtCommonDevice("QR-386", "BB:02", 0, 10))
        assertEquals(listOf("AA:01", "BB:02"), manager.queryGQBTDevice().map { it.uuid })

        // Deleting by uuid leaves only the QR-386 entry.
        manager.deleteGQBTDevice("AA:01")
        assertEquals(listOf("QR-386"), manager.queryGQBTDevice().map { it.name })
    }
}
