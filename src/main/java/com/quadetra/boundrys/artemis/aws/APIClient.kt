package com.quadetra.boundrys.artemis.aws

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holder for the Retrofit client. Every call builds a fresh
 * Retrofit instance and keeps the latest one.
 */
object APIClient {
    private var retrofit: Retrofit? = null
    fun getClient(): Retrofit? {
        val logger = HttpLoggingInterceptor()
        // Level NONE makes the interceptor log nothing, so requests and responses never reach
        // logcat.
        logger.level = HttpLoggingInterceptor.Level.NONE
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(logger)
            .build()
        // The cached instance is replaced on every call, so each caller gets a new client.
        retrofit = Retrofit.Builder()
            // The setting artemis.bucket.url points the client at another bucket.
            .baseUrl(System.getProperty("artemis.bucket.url") ?: "https://bucket.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
        return retrofit
    }
}
