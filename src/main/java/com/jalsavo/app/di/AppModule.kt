/*
 * Registers Hilt bindings in the singleton component, so the graph holds one OkHttpClient, one
 * Retrofit, one ApiService and one of each repository. The three network bindings each pass the
 * application context to RetrofitClient. The repositories receive the injected ApiService plus
 * that same context.
 */
package com.jalsavo.app.di

import android.content.Context
import com.jalsavo.app.data.api.ApiService
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.data.repository.VideoRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(@ApplicationContext context: Context): OkHttpClient {
        return RetrofitClient.createOkHttpClient(context)
    }

    @Provides
    @Singleton
    fun provideRetrofit(@ApplicationContext context: Context): Retrofit {
        return RetrofitClient.createRetrofit(context)
    }

    @Provides
    @Singleton
    fun provideApiService(@ApplicationContext context: Context): ApiService {
        return RetrofitClient.create(context)
    }

    /**
     * Hilt supplies api from provideApiService, so both repositories share the same singleton
     * ApiService instance.
     */
    @Provides
    @Singleton
    fun provideUserRepository(api: ApiService, @ApplicationContext context: Context): UserRepository {
        return UserRepository(api, context)
    }

    @Provides
    @Singleton
    fun provideVideoRepository(api: ApiService, @ApplicationContext context: Context): VideoRepository {
        return VideoRepository(api, context)
    }
}
