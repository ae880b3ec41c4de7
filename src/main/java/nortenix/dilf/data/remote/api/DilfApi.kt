/*
 * Builds one Retrofit client that the app uses to reach the backend. It sets up an OkHttp client
 * with equal connect, read and write timeouts and optional body logging, Gson for JSON, and an
 * RxJava call adapter so that each DilfService method returns a Single. Kotlin runs the object
 * initialiser on first access to DilfApi, so every caller shares the same dilfService.
 */
package nortenix.dilf.data.remote.api

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import nortenix.dilf.DConstants
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Api portal class that holds the Retrofit service
 */
object DilfApi {
    val dilfService: DilfService

    init {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient.Builder()
        // Request/response bodies are only logged in development builds
        if (DConstants.isInDevelopment) {
            client.addInterceptor(logging)
        }
        // timeoutInterval is 45*1000 = 45000, and it is read as milliseconds, so each of the three
        // phases gets up to 45 seconds before the call fails.
        client.connectTimeout(DConstants.timeoutInterval.toLong(), TimeUnit.MILLISECONDS)
        client.readTimeout(DConstants.timeoutInterval.toLong(), TimeUnit.MILLISECONDS)
        client.writeTimeout(DConstants.timeoutInterval.toLong(), TimeUnit.MILLISECONDS)
        val okHttpClient = client.build()


        val gson = GsonBuilder().create()

        // Retrofit requires baseUrl to end in a slash, and it rejects one that doesn't. The
        // relative paths in DilfService then resolve beneath it.
        val retrofit = Retrofit.Builder()
            .baseUrl(DConstants.image_path_url)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(okHttpClient)

            .build()

        dilfService = retrofit.create(DilfService::class.java)
    }
}
