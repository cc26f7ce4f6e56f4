package com.quadetra.boundrys.artemis.aws

import java.security.Security
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class CryptoManagerTest {
    @Before
    fun installKeyStore() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
    }

    @Test
    fun encryptedDataDecryptsWithTheKeyOfItsAlias() {
        val data = "usage,2025-01-10".toByteArray()
        val first = CryptoManager("artemis").encryptData(data)
        val second = CryptoManager("artemis").encryptData(data)

        assertFalse(first.contentEquals(second))
        assertArrayEquals(data, CryptoManager("artemis").decryptData(first))
        assertArrayEquals(data, CryptoManager("artemis").decryptData(second))
    }
}
