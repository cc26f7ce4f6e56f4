/*
 * Encrypts and decrypts bytes with an AES key kept in the Android Keystore under the given alias,
 * and creates that key on construction if it is absent. encryptData puts the 16-byte IV before the
 * ciphertext, and decryptData splits it off again, so both must use the same alias.
 */
package com.quadetra.boundrys.artemis.aws

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class CryptoManager(
    private val alias: String,
) {
    /**
     * The Android Keystore must be loaded, with no stream, before any alias lookup.
     */
    private val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
        load(null)
    }

    init {
        if (!hasKey()) {
            createKey()
        }
    }

    private fun createKey() {
        val keyGenerator =
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val keyGenParamSpec =
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
            ).apply {
                // These must match the "AES/CBC/PKCS7Padding" transformation that both cipher
                // methods request, or cipher init fails.
                setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                setKeySize(256)
                setRandomizedEncryptionRequired(false)
            }.build()
        keyGenerator.init(keyGenParamSpec)
        keyGenerator.generateKey()
    }

    private fun getSecretKey(): SecretKey {
        return keyStore.getKey(alias, null) as SecretKey
    }

    private fun hasKey(): Boolean {
        return keyStore.containsAlias(alias)
    }

    fun decryptData(encryptedData: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // The first 16 bytes are the IV that encryptData put in front.
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), IvParameterSpec(encryptedData, 0, 16))
        // Example: a 48-byte input uses bytes 0 to 15 as the IV and decrypts bytes 16 to 47; input
        // shorter than 16 bytes throws.
        return cipher.doFinal(encryptedData, 16, encryptedData.size - 16)
    }

    fun encryptData(data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey())
        // A 20-byte input pads to 32 bytes, giving a 48-byte result.
        return cipher.iv + cipher.doFinal(data)
    }
}
