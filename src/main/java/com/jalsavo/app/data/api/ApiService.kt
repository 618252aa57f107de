/*
 * Declares the HTTP contract that Retrofit turns into a client for captcha and login, app config,
 * video browsing, play URL resolution, comments, profile, history, favorites, sign-in, danmaku,
 * avatars and banners. Each method is a suspend function, so it must be called from a coroutine,
 * and the relative path in its annotation is resolved against the Retrofit base URL. Most calls
 * return the ApiResponse wrapper; getDanmaku alone takes a full address through @Url and returns
 * DanmakuResponse unwrapped. Request bodies are plain maps serialized by the converter, so field
 * names are set by the callers' map keys rather than by typed request classes.
 */
package com.jalsavo.app.data.api

import com.jalsavo.app.data.model.ApiResponse
import com.jalsavo.app.data.model.AppConfig
import com.jalsavo.app.data.model.Avatar
import com.jalsavo.app.data.model.Banner
import com.jalsavo.app.data.model.CaptchaGenResult
import com.jalsavo.app.data.model.CaptchaTicketResult
import com.jalsavo.app.data.model.Category
import com.jalsavo.app.data.model.CodeKeyResult
import com.jalsavo.app.data.model.CommentCountResponse
import com.jalsavo.app.data.model.CommentListResponse
import com.jalsavo.app.data.model.DanmakuResponse
import com.jalsavo.app.data.model.Favorite
import com.jalsavo.app.data.model.FilterOptions
import com.jalsavo.app.data.model.History
import com.jalsavo.app.data.model.LoginResult
import com.jalsavo.app.data.model.NoticeInfo
import com.jalsavo.app.data.model.PaginatedResponse
import com.jalsavo.app.data.model.ParseResult
import com.jalsavo.app.data.model.PlayerSource
import com.jalsavo.app.data.model.RecommendGroups
import com.jalsavo.app.data.model.SigninResult
import com.jalsavo.app.data.model.SigninStatus
import com.jalsavo.app.data.model.SplashInfo
import com.jalsavo.app.data.model.UpdateInfo
import com.jalsavo.app.data.model.User
import com.jalsavo.app.data.model.UserConfig
import com.jalsavo.app.data.model.Video
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.utils.Constants

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {

    // ---- 认证相关 ----

    /** 获取验证码 */
    @GET("app/captcha/gen")
    suspend fun captchaGen(): ApiResponse<CaptchaGenResult>

    /** 验证验证码 */
    @POST("app/captcha/valid")
    suspend fun captchaValid(@Body body: Map<String, String>): ApiResponse<CaptchaTicketResult>

    /** 账号密码登录 */
    @POST("auth/login")
    suspend fun accountLogin(@Body body: Map<String, String>): ApiResponse<LoginResult>

    /** 用户注册 */
    @POST("auth/register")
    suspend fun register(@Body body: Map<String, String>): ApiResponse<LoginResult>

    /** 激活码激活 */
    @POST("users/activate-key")
    suspend fun activateCodekey(@Body body: Map<String, String>): ApiResponse<CodeKeyResult>

    // ---- 配置相关 ----

    /** 获取应用配置 */
    @GET("app/config")
    suspend fun getAppConfig(): ApiResponse<AppConfig>

    /** 获取用户配置 */
    @GET("app/user-config")
    suspend fun getUserConfig(): ApiResponse<UserConfig>

    /** 获取公告 */
    @GET("app/notice")
    suspend fun getNotice(@Query("platform") platform: String = "android"): ApiResponse<NoticeInfo>

    /** 获取 Splash 信息 */
    @GET("app/splash")
    suspend fun getSplash(@Query("platform") platform: String = "android"): ApiResponse<SplashInfo>

    /** 获取可用播放源 */
    @GET("player/sources")
    suspend fun getPlayerSources(): ApiResponse<List<PlayerSource>>

    /** 检查应用更新（传入当前版本号） */
    @GET("app/version")
    suspend fun checkUpdate(
        @Query("platform") platform: String = "android",
        @Query("version_name") versionName: String
    ): ApiResponse<UpdateInfo>

    // ---- 视频相关 ----

    /** 搜索视频 */
    @GET("videos/search")
    suspend fun searchVideos(
        @Query("keyword") keyword: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResponse<PaginatedResponse<Video>>

    /** 筛选视频 */
    @GET("videos/filter")
    suspend fun filterVideos(@QueryMap params: Map<String, String>): ApiResponse<PaginatedResponse<Video>>

    /** 获取分类列表 */
    @GET("videos/categories")
    suspend fun getCategories(@Query("parent_id") parentId: Int? = null): ApiResponse<List<Category>>

    /** 获取筛选选项 */
    @GET("videos/filter-options")
    suspend fun getFilterOptions(@Query("type_id") typeId: Int? = null): ApiResponse<FilterOptions>

    /** 视频列表 */
    @GET("videos/list")
    suspend fun getVideoList(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("type_id") typeId: Int? = null,
        @Query("order") order: String = "new"
    ): ApiResponse<PaginatedResponse<Video>>

    /** 视频详情 */
    @GET("videos/detail/{vod_id}")
    suspend fun getVideoDetail(@Path("vod_id") vodId: Int): ApiResponse<VideoDetail>

    /** 获取推荐视频组 */
    @GET("videos/recommend")
    suspend fun getRecommend(@Query("limit") limit: Int): ApiResponse<RecommendGroups>

    /** 上报视频点击 */
    @POST("videos/click")
    suspend fun reportVideoClick(@Body body: Map<String, Int>): ApiResponse<Any>

    // ---- 解析 ----

    /** 解析播放地址 */
    @POST("player/parse")
    suspend fun resolvePlayUrl(@Body body: Map<String, String>): ApiResponse<ParseResult>

    // ---- 评论 ----

    /** 评论数量 */
    @GET("comment/count")
    suspend fun getCommentCount(@Query("vod_id") vodId: Int): ApiResponse<CommentCountResponse>

    /** 评论列表 */
    @GET("comment/list")
    suspend fun getComments(
        @Query("vod_id") vodId: Int,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = Constants.DEFAULT_PAGE_SIZE
    ): ApiResponse<CommentListResponse>

    /** 发表评论 */
    @POST("comment/add")
    suspend fun addComment(@Body body: Map<String, String>): ApiResponse<Any>

    /** 删除评论 */
    @DELETE("comment/{id}")
    suspend fun deleteComment(@Path("id") id: Long): ApiResponse<Any>

    /** 举报评论 */
    @POST("comment/report")
    suspend fun reportComment(@Body body: Map<String, String>): ApiResponse<Any>

    /** 提交反馈 */
    @POST("user/feedback")
    suspend fun submitFeedback(@Body body: Map<String, String>): ApiResponse<Any>

    // ---- 用户相关 ----

    /** 获取用户信息 */
    @GET("users/profile")
    suspend fun getProfile(): ApiResponse<User>

    /** 更新用户信息 */
    @PUT("users/profile")
    suspend fun updateProfile(@Body body: Map<String, String>): ApiResponse<Any>

    /** 修改密码 */
    @PUT("users/password")
    suspend fun changePassword(@Body body: Map<String, String>): ApiResponse<Any>

    /** 获取观看历史 */
    @GET("users/history")
    suspend fun getHistory(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResponse<PaginatedResponse<History>>

    /** 删除单条历史记录 */
    @DELETE("users/history/{vod_id}")
    suspend fun deleteHistory(@Path("vod_id") vodId: Int): ApiResponse<Any>

    /** 清空历史记录 */
    @DELETE("users/history")
    suspend fun clearHistory(): ApiResponse<Any>

    /** 更新观看历史 */
    @POST("users/history")
    suspend fun updateHistory(@Body body: Map<String, @JvmSuppressWildcards Any>): ApiResponse<Any>

    /** 获取收藏列表 */
    @GET("users/favorites")
    suspend fun getFavorites(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): ApiResponse<PaginatedResponse<Favorite>>

    /** 添加收藏 */
    @POST("users/favorites")
    suspend fun addFavorite(@Body body: Map<String, String>): ApiResponse<Any>

    /** 取消收藏 */
    @DELETE("users/favorites/{vod_id}")
    suspend fun removeFavorite(@Path("vod_id") vodId: Int): ApiResponse<Any>

    // ---- 签到 ----

    /** 获取签到状态 */
    @GET("users/signin/status")
    suspend fun getSigninStatus(): ApiResponse<SigninStatus>

    /** 执行签到 */
    @POST("users/signin")
    suspend fun signin(): ApiResponse<SigninResult>

    // ---- 弹幕 ----

    /** 获取弹幕（动态URL） */
    @GET
    suspend fun getDanmaku(@Url url: String): DanmakuResponse

    // ---- 头像 ----

    /** 获取系统头像列表 */
    @GET("avatars")
    suspend fun getAvatars(): ApiResponse<List<Avatar>>

    /** 获取 Banner 列表 */
    @GET("banners")
    suspend fun getBanners(@Query("position") position: String = "home"): ApiResponse<List<Banner>>
}
