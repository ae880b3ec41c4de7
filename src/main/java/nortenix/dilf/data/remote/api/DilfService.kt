/*
 * Declares every backend call as a Retrofit method, and DilfApi turns the interface into a working
 * service. Most methods built from plain parameters carry encr, token and auth. These go as query
 * parameters on GETs, as form fields on url-encoded POSTs and as text parts on multipart uploads;
 * the other methods send a request object that Gson serialises to a JSON body. Each method returns
 * a cold RxJava Single: it sends the request only when subscribed, then emits the parsed reply
 * once or fails with the transport or HTTP error. Many listing calls also take lat, lng and
 * next_token as strings, passed through unchanged.
 */
package nortenix.dilf.data.remote.api

import nortenix.dilf.domain.model.FilterModel
import nortenix.dilf.domain.model.ProfileUpdateModel
import nortenix.dilf.domain.request.ChangePasswordRequest
import nortenix.dilf.domain.request.DeviceRegisterRequest
import nortenix.dilf.domain.request.FavoriteRequest
import nortenix.dilf.domain.request.JoinRequest
import nortenix.dilf.domain.request.LoginRequest
import nortenix.dilf.domain.request.MatchRequest
import nortenix.dilf.domain.request.OnlineStatusRequest
import nortenix.dilf.domain.request.PaymentRequest
import nortenix.dilf.domain.request.PokeRequest
import nortenix.dilf.domain.request.RegisterCheckEmailRequest
import nortenix.dilf.domain.request.SendMessageRequest
import nortenix.dilf.domain.response.AlbumDetailResponse
import nortenix.dilf.domain.response.AlbumsCreateResponse
import nortenix.dilf.domain.response.AlbumsResponse
import nortenix.dilf.domain.response.BaseUserResponse
import nortenix.dilf.domain.response.ConversationResponse
import nortenix.dilf.domain.response.ConversationResponseUnread
import nortenix.dilf.domain.response.CruiseUsersResponse
import nortenix.dilf.domain.response.DeviceRegisterResponse
import nortenix.dilf.domain.response.DisableAccountResponse
import nortenix.dilf.domain.response.EventResponse
import nortenix.dilf.domain.response.EventUsersResponse
import nortenix.dilf.domain.response.EventsJointResponse
import nortenix.dilf.domain.response.EventsResponse
import nortenix.dilf.domain.response.FacebookResponse
import nortenix.dilf.domain.response.ForgotPaswordResponse
import nortenix.dilf.domain.response.GroupResponse
import nortenix.dilf.domain.response.LoginResponse
import nortenix.dilf.domain.response.ManageAlbumResponse
import nortenix.dilf.domain.response.MatchResponse
import nortenix.dilf.domain.response.MatchedUsersResponse
import nortenix.dilf.domain.response.MessageResponse
import nortenix.dilf.domain.response.NoNeedForDataResponse
import nortenix.dilf.domain.response.NotificationResponse
import nortenix.dilf.domain.response.PaymentResponse
import nortenix.dilf.domain.response.ReceivedAlbumsResponse
import nortenix.dilf.domain.response.RegisterCheckEmailResponse
import nortenix.dilf.domain.response.RegisterResponse
import nortenix.dilf.domain.response.SendMessageResponse
import nortenix.dilf.domain.response.UploadPhotoResponse
import nortenix.dilf.domain.response.UploadVideoResponse
import nortenix.dilf.domain.response.UserBlockResponse
import nortenix.dilf.domain.response.UserDetailResponse
import nortenix.dilf.domain.response.UserSettingResponse
import nortenix.dilf.domain.response.UsersResponse
import nortenix.dilf.domain.response.WallNotifResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import rx.Single

/**
 * Api definitions for the application
 */
interface DilfService {
    /**
     * profileViewed, profileViewers, userBrowsePoke and userBrowsePoked share these six query
     * parameters in this order. Only the path differs, and all five replies parse as
     * UsersResponse. Retrofit puts each value in the query string exactly as given, so lat and lng
     * must already be formatted strings.
     */
    @GET("user/browse/favorite")
    fun profileFavorite(
        @Query("encr") encr: String,
        @Query("next_token") next_token: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String
    ): Single<UsersResponse>

    @GET("user/browse/viewed")
    fun profileViewed(
        @Query("encr") encr: String,
        @Query("next_token") next_token: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String
    ): Single<UsersResponse>

    @GET("user/browse/viewers")
    fun profileViewers(
        @Query("encr") encr: String,
        @Query("next_token") next_token: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String
    ): Single<UsersResponse>

    /**
     * browseNew, browseNearby, browseMostFav, browseMostViewed, browseMostPoked and both
     * cruise-user calls share these seven parameters in the same order. That order differs from
     * the profile lists above (token comes before next_token here). Every parameter is a String,
     * so a swapped argument still compiles and silently sends the wrong value.
     */
    @GET("browse/online")
    fun browseOnline(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<UsersResponse>

    @GET("browse/new")
    fun browseNew(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<UsersResponse>

    /**
     * Only the path separates this from the other browse lists. Distance handling, if any, happens
     * on the server from the lat and lng given.
     */
    @GET("browse/nearby")
    fun browseNearby(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<UsersResponse>

    @GET("browse/most-fav")
    fun browseMostFav(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<UsersResponse>

    @GET("browse/most-viewed")
    fun browseMostViewed(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<UsersResponse>

    @GET("browse/most-poked")
    fun browseMostPoked(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<UsersResponse>

    /**
     * The return type is Single<Any>, so Gson builds the reply from the JSON shape alone: objects
     * become maps, arrays become lists and numbers become Double. Callers must cast or re-map the
     * result, because no model class fields are available.
     */
    @GET("browse/user-details")
    fun getUserDetails(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("next_token") next_token: String,
        @Query("user_id") user_id: String
    ): Single<Any>

    /**
     * Sends a separate user_id alongside the caller's credentials, and pages with next_token like
     * the browse lists.
     */
    @GET("user/notifications")
    fun getUserNotification(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("next_token") next_token: String,
        @Query("user_id") user_id: String
    ): Single<NotificationResponse>

    /**
     * Takes next_token but no user_id or coordinates. The reply parses as WallNotifResponse rather
     * than a user list.
     */
    @GET("user/wall")
    fun userWall(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("next_token") next_token: String
    ): Single<WallNotifResponse>


    /**
     * Has no next_token parameter, so callers have no paging value to pass here. The reply reuses
     * UsersResponse like the browse lists.
     */
    @GET("user/blocked")
    fun userBlocked(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String
    ): Single<UsersResponse>

    @GET("user/browse/poke")
    fun userBrowsePoke(
        @Query("encr") encr: String,
        @Query("next_token") next_token: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String
    ): Single<UsersResponse>

    @GET("user/browse/poked")
    fun userBrowsePoked(
        @Query("encr") encr: String,
        @Query("next_token") next_token: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String
    ): Single<UsersResponse>

    @GET("browse/cruise-users")
    fun browseCruiseUsers(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<CruiseUsersResponse>

    /**
     * Sends exactly the same parameters as browseCruiseUsers to the browse/v1 path and parses into
     * the same CruiseUsersResponse. The two are interchangeable at the call site; only the server
     * route differs.
     */
    @GET("browse/v1/cruise-users")
    fun browseCruiseUsersV1(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<CruiseUsersResponse>

    /**
     * Takes a type string where the browse lists take mood, and has no next_token parameter.
     */
    @GET("event/list")
    fun eventList(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("type") type: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<EventsResponse>

    @FormUrlEncoded
    @POST("event/join")
    fun joinEvent(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("id") id: String,
        @Field("encr") encr: String
    ): Single<EventResponse>


    @POST("event/join")
    fun joinEvent1(@Body joinRequest: JoinRequest): Single<EventResponse>

    /**
     * joinEventV1 and leaveEventV1 take the same JoinRequest as joinEvent1 and leaveEvent. They
     * parse the reply as EventsJointResponse instead of EventResponse, so switching between them
     * changes what the caller can read.
     */
    @POST("event/v1/join")
    fun joinEventV1(@Body joinRequest: JoinRequest): Single<EventsJointResponse>

    @POST("event/leave")
    fun leaveEvent(@Body joinRequest: JoinRequest): Single<EventResponse>

    @POST("event/v1/leave")
    fun leaveEventV1(@Body joinRequest: JoinRequest): Single<EventsJointResponse>

    /**
     * Identifies the event by id. getEventUsers below sends the same id plus next_token to page
     * through that event's users.
     */
    @GET("event")
    fun getEventDetail(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("id") id: String,
        @Query("auth") auth: String
    ): Single<EventResponse>

    @GET("event/users")
    fun getEventUsers(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("id") id: String,
        @Query("auth") auth: String,
        @Query("next_token") next_token: String
    ): Single<EventUsersResponse>


    /**
     * matchLike, matchUnlike and matchSuperlike share MatchRequest and MatchResponse and differ
     * only in path, so choosing the action means choosing the method.
     */
    @POST("match/like")
    fun matchLike(@Body matchRequest: MatchRequest): Single<MatchResponse>

    @POST("match/unlike")
    fun matchUnlike(@Body matchRequest: MatchRequest): Single<MatchResponse>

    @POST("match/superlike")
    fun matchSuperlike(@Body matchRequest: MatchRequest): Single<MatchResponse>

    /**
     * Reads match/discover with credentials only. getMatchedUsers below reads match/users and adds
     * lat and lng. Both replies parse as MatchedUsersResponse.
     */
    @GET("match/discover")
    fun matchedUsers(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String
    ): Single<MatchedUsersResponse>

    @GET("match/users")
    fun getMatchedUsers(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String
    ): Single<MatchedUsersResponse>

    /**
     * Takes the same four parameters as getUserProfile and parses the same UserDetailResponse. The
     * only difference is the path, user/my-profile instead of user/profile.
     */
    @GET("user/my-profile")
    fun getMyProfile(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("user_id") userId: String
    ): Single<UserDetailResponse>


    @GET("user/album/received")
    fun getReceivedAlbum(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String
    ): Single<ReceivedAlbumsResponse>

    /**
     * Takes credentials only; the reply is a UsersResponse, like the browse lists.
     */
    @GET("user/album/access/users")
    fun getAlbumAccessUsers(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String
    ): Single<UsersResponse>

    @Multipart
    @POST("user/update-profile-photo")
    fun updateProfilPhoto(
        @Part("token") token: RequestBody,
        @Part("auth") auth: RequestBody,
        @Part("encr") encr: RequestBody,
        @Part photo: MultipartBody.Part
    ): Single<UserDetailResponse>

    /**
     * Sends token, email and encr with no auth value, unlike most calls in this interface.
     */
    @FormUrlEncoded
    @POST("user/forgot-password")
    fun forgotPassword(
        @Field("token") token: String,
        @Field("email") email: String,
        @Field("encr") encr: String
    ): Single<ForgotPaswordResponse>

    @FormUrlEncoded
    @POST("user/update-push")
    fun updatePush(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Query("encr") encr: String,
        @Field("registration_id") registration_id: String
    ): Single<ResponseBody>

    @POST("device/register")
    fun deviceRegister(@Body deviceRegisterRequest: DeviceRegisterRequest): Single<DeviceRegisterResponse>

    /**
     * getUserSettings reads user/settings. userSettings below posts to the same path with a
     * stealth_mode field and parses the reply as UserDetailResponse, not UserSettingResponse.
     */
    @GET("user/settings")
    fun getUserSettings(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String
    ): Single<UserSettingResponse>

    /**
     * Splits values the same way as updatePush: encr goes in the query string and the rest in the
     * form. userVideoCallEnd has the identical shape on user/call/end, and both return raw bodies.
     */
    @FormUrlEncoded
    @POST("user/call/init")
    fun userVideoCallStart(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Query("encr") encr: String,
        @Field("user_id") user_id: String
    ): Single<ResponseBody>

    @FormUrlEncoded
    @POST("user/call/end")
    fun userVideoCallEnd(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Query("encr") encr: String,
        @Field("user_id") user_id: String
    ): Single<ResponseBody>

    @FormUrlEncoded
    @POST("user/settings")
    fun userSettings(
        @Field("encr") encr: String,
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("stealth_mode") stealth_mode: String
    ): Single<UserDetailResponse>

    /**
     * hide is passed as a plain string. The reply type is NoNeedForDataResponse, which is also
     * what userLocation returns.
     */
    @FormUrlEncoded
    @POST("user/hide-distance")
    fun userHideDistance(
        @Field("encr") encr: String,
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("hide") hide: String
    ): Single<NoNeedForDataResponse>

    /**
     * Gson serialises the whole FilterModel into the JSON body, and nothing goes in the URL. The
     * reply reuses UsersResponse.
     */
    @POST("user/filter")
    fun userFilter(@Body filterModel: FilterModel): Single<UsersResponse>

    /**
     * The ProfileUpdateModel is sent as the JSON body; the reply is parsed as UserDetailResponse.
     */
    @POST("user/profile")
    fun updateProfile(@Body profileUpdateModel: ProfileUpdateModel): Single<UserDetailResponse>


    /**
     * Posts the coordinates as form fields, whereas the listing reads send lat and lng in the
     * query string.
     */
    @FormUrlEncoded
    @POST("user/location")
    fun userLocation(
        @Field("lat") lat: String,
        @Field("lng") lng: String,
        @Field("encr") encr: String,
        @Field("auth") auth: String,
        @Field("token") token: String
    ): Single<NoNeedForDataResponse>

    @POST("user/favorites")
    fun userFavorites(@Body favoriteRequest: FavoriteRequest): Single<BaseUserResponse>

    /**
     * Has the same multipart shape as updateProfilPhoto on a different path, and also parses the
     * reply as UserDetailResponse.
     */
    @Multipart
    @POST("user/add-photo")
    fun addPhoto(
        @Part("token") token: RequestBody,
        @Part("auth") auth: RequestBody,
        @Part("encr") encr: RequestBody,
        @Part photo: MultipartBody.Part
    ): Single<UserDetailResponse>

    /**
     * removePhoto and removePhotoAlbum post identical fields to the same user/remove-photo path.
     * Only the reply model differs, UserDetailResponse here and FacebookResponse there, so callers
     * should pick the one whose fields they read.
     */
    @FormUrlEncoded
    @POST("user/remove-photo")
    fun removePhoto(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("id") id: String,
        @Field("encr") encr: String
    ): Single<UserDetailResponse>

    @FormUrlEncoded
    @POST("user/remove-photo")
    fun removePhotoAlbum(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("id") id: String,
        @Field("encr") encr: String
    ): Single<FacebookResponse>

    /**
     * Same four fields as removePhoto, sent to user/remove-video.
     */
    @FormUrlEncoded
    @POST("user/remove-video")
    fun removeVideo(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("id") id: String,
        @Field("encr") encr: String
    ): Single<UserDetailResponse>


    /**
     * Adds a photo_id text part alongside the new file part; otherwise it matches addPhoto.
     */
    @Multipart
    @POST("user/update-photo")
    fun updatePhoto(
        @Part("token") token: RequestBody,
        @Part("auth") auth: RequestBody,
        @Part("photo_id") photo_id: RequestBody,
        @Part("encr") encr: RequestBody,
        @Part photo: MultipartBody.Part
    ): Single<UserDetailResponse>

    /**
     * Returns a raw ResponseBody, so the caller must close it; report is sent as a free string.
     */
    @FormUrlEncoded
    @POST("user/report")
    fun reportUser(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("id") id: String,
        @Field("report") report: String,
        @Field("encr") encr: String
    ): Single<ResponseBody>


    /**
     * The Kotlin parameter id is sent as the user_id field. operation is passed through as given.
     */
    @FormUrlEncoded
    @POST("user/blocks")
    fun blockUser(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("user_id") id: String,
        @Field("encr") encr: String,
        @Field("operation") operation: String
    ): Single<UserBlockResponse>

    /**
     * PokeRequest is also the body of manageAlbumAccess, so any change to that class affects both
     * the poke call and album access management.
     */
    @POST("user/poke")
    fun userPoke(@Body pokeRequest: PokeRequest): Single<BaseUserResponse>

    @GET("user/album/my")
    fun getMyAlbums(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String
    ): Single<AlbumsResponse>

    /**
     * Same user/album path family as getMyAlbums. It adds next_token and user_id and parses as
     * ReceivedAlbumsResponse instead of AlbumsResponse.
     */
    @GET("user/album")
    fun getReceivedAlbumUser(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("next_token") next_token: String,
        @Query("user_id") user_id: String
    ): Single<ReceivedAlbumsResponse>

    /**
     * Uploads one photo per call, with album_id sent as a text part. The reply type is
     * UploadPhotoResponse rather than UserDetailResponse.
     */
    @Multipart
    @POST("user/album/addPhotos")
    fun albumAddPhoto(
        @Part("token") token: RequestBody,
        @Part("auth") auth: RequestBody,
        @Part("album_id") album_id: RequestBody,
        @Part("encr") encr: RequestBody,
        @Part photo: MultipartBody.Part
    ): Single<UploadPhotoResponse>

    /**
     * Sends two pre-built file parts, video and thumb, in one request together with the album_id
     * text part.
     */
    @Multipart
    @POST("user/album/addVideo")
    fun albumAddVideo(
        @Part("token") token: RequestBody,
        @Part("auth") auth: RequestBody,
        @Part("album_id") album_id: RequestBody,
        @Part("encr") encr: RequestBody,
        @Part video: MultipartBody.Part, @Part thumb: MultipartBody.Part
    ): Single<UploadVideoResponse>

    /**
     * userAlbumAdd and userAlbumRemove both parse AlbumsCreateResponse. Add sends name and type;
     * remove sends only id.
     */
    @FormUrlEncoded
    @POST("user/album/add")
    fun userAlbumAdd(
        @Field("encr") encr: String,
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("name") name: String,
        @Field("type") type: String
    ): Single<AlbumsCreateResponse>

    @FormUrlEncoded
    @POST("user/album/remove")
    fun userAlbumRemove(
        @Field("encr") encr: String,
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("id") id: String
    ): Single<AlbumsCreateResponse>

    @POST("user/album/access/manage")
    fun manageAlbumAccess(@Body pokeRequest: PokeRequest): Single<ManageAlbumResponse>


    /**
     * Identifies the conversation by room_id rather than by user_id.
     */
    @FormUrlEncoded
    @POST("chat/delete-conversation")
    fun deleteConversations(
        @Field("encr") encr: String,
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("room_id") room_id: String
    ): Single<BaseUserResponse>


    @POST("payment/pay")
    fun payment(@Body paymentRequest: PaymentRequest): Single<PaymentResponse>

    /**
     * Sends text as a JSON SendMessageRequest. sendChatMedia below uploads a file as multipart,
     * and both parse SendMessageResponse.
     */
    @POST("chat/send/text")
    fun sendMessage(@Body sendMessageRequest: SendMessageRequest): Single<SendMessageResponse>

    /**
     * Despite the get prefix this is a POST carrying a JSON ChangePasswordRequest. Its reply
     * reuses EventsJointResponse, as do the v1 event calls and getUserOnlineStatus.
     */
    @POST("user/update-password")
    fun getUserChangePassword(@Body changePasswordRequest: ChangePasswordRequest): Single<EventsJointResponse>

    @POST("user/register")
    @Multipart
    fun registerWithPhoto(
        @Part("token") token: RequestBody,
        @Part("email") email: RequestBody,
        @Part("password") password: RequestBody,
        @Part("username") username: RequestBody,
        @Part("birth_year") birthYear: RequestBody,
        @Part("country") country: RequestBody,
        @Part("fb_token") fbToken: RequestBody,
        @Part("encr") encr: RequestBody,
        @Part photo: MultipartBody.Part
    ): Single<RegisterResponse>

    /**
     * Sends a JSON RegisterCheckEmailRequest, separate from the multipart registerWithPhoto call.
     */
    @POST("user/register-check-email")
    fun registerCheckEmail(@Body registerCheckEmailRequest: RegisterCheckEmailRequest): Single<RegisterCheckEmailResponse>


    /**
     * Sends the accessToken as a form field without auth, and parses the same FacebookResponse
     * that removePhotoAlbum uses.
     */
    @FormUrlEncoded
    @POST("user/facebook")
    fun loginWithFacebook(
        @Field("token") token: String,
        @Field("accessToken") accessToken: String,
        @Field("encr") encr: String
    ): Single<FacebookResponse>


    /**
     * login1 posts user/login as a form. login below posts the same path with a JSON LoginRequest,
     * and both parse LoginResponse.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun login1(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("token") token: String,
        @Field("encr") encr: String
    ): Single<LoginResponse>

    @POST("user/login")
    fun login(@Body loginRequest: LoginRequest): Single<LoginResponse>

    @POST("user/online-status")
    fun getUserOnlineStatus(@Body onlineStatusRequest: OnlineStatusRequest): Single<EventsJointResponse>

    @GET("user/profile")
    fun getUserProfile(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("user_id") userId: String
    ): Single<UserDetailResponse>

    /**
     * status is a free string, and the reply parses as DisableAccountResponse.
     */
    @FormUrlEncoded
    @POST("user/profile-status")
    fun changeProfileStatus(
        @Field("token") token: String,
        @Field("auth") auth: String,
        @Field("encr") encr: String,
        @Field("status") status: String
    ): Single<DisableAccountResponse>

    /*chats*/
    @GET("chat/conversations")
    fun getConversations(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String
    ): Single<ConversationResponse>

    /**
     * Takes the same credentials as getConversations but reads a separate path and parses into
     * ConversationResponseUnread.
     */
    @GET("chat/conversationsUnread")
    fun getConversationsUnread(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String
    ): Single<ConversationResponseUnread>

    /**
     * Selects the conversation by the other user's user_id; there is no room_id or next_token
     * here.
     */
    @GET("chat/conversation/list")
    fun getConversationDetail(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("user_id") userId: String
    ): Single<MessageResponse>

    /**
     * The media file is an unnamed MultipartBody.Part that must carry its own name, and user_id
     * travels as a text part.
     */
    @Multipart
    @POST("chat/send/media")
    fun sendChatMedia(
        @Part("token") token: RequestBody,
        @Part("auth") auth: RequestBody,
        @Part("user_id") userId: RequestBody,
        @Part("encr") encr: RequestBody,
        @Part media: MultipartBody.Part
    ): Single<SendMessageResponse>

    //discover
    @GET("discover/groups")
    fun discoverGroupsOld(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("auth") auth: String
    ): Single<GroupResponse>

    /**
     * Takes the same parameters as discoverGroupsOld above, which reads discover/groups. This one
     * reads discover/groupsnew, and both parse GroupResponse.
     */
    @GET("discover/groupsnew")
    fun discoverGroups(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("next_token") next_token: String,
        @Query("mood") mood: String,
        @Query("auth") auth: String
    ): Single<GroupResponse>

    /**
     * Selects a group by its string value plus coordinates, and returns members as a
     * UsersResponse.
     */
    @GET("user/groups")
    fun userGroupsDetail(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("group") group: String,
        @Query("lat") lat: String,
        @Query("lng") lng: String,
        @Query("auth") auth: String
    ): Single<UsersResponse>


    /**
     * Lists one album's assets by album_id and parses them as AlbumDetailResponse.
     */
    @GET("user/album/listAssets")
    fun listAlbumAssets(
        @Query("encr") encr: String,
        @Query("token") token: String,
        @Query("auth") auth: String,
        @Query("album_id") album_id: String
    ): Single<AlbumDetailResponse>

}
