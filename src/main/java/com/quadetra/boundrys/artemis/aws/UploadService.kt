package com.quadetra.boundrys.artemis.aws

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The bucket's one call, made through APIClient's client: stores [archive] under [name].
 */
interface UploadService {
    @PUT("{name}")
    suspend fun upload(@Path("name") name: String, @Body archive: RequestBody): Response<Unit>
}
