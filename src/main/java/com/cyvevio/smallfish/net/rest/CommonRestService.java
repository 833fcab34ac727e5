/*
 * Declares the app's server endpoints for Retrofit. Every method is a POST to a path under the
 * base URL and returns a Flowable of the parsed reply; nothing is sent until the Flowable is
 * subscribed. All calls except the upload and the raw-body call are form-encoded, with the token
 * as its own field beside a map of call-specific fields, so screens such as MyCourseActivity build
 * only their extra parameters. Paged calls reply with PagingInfo of the item type, whose totalPage
 * and list drive screen paging.
 */
package com.cyvevio.smallfish.net.rest;

import com.cyvevio.smallfish.net.jsonbean.AttachInfo;
import com.cyvevio.smallfish.net.jsonbean.ChannelCategoryInfo;
import com.cyvevio.smallfish.net.jsonbean.CourseDetailInfo;
import com.cyvevio.smallfish.net.jsonbean.CourseInfo;
import com.cyvevio.smallfish.net.jsonbean.FreeVideoInfo;
import com.cyvevio.smallfish.net.jsonbean.HomeInfo;
import com.cyvevio.smallfish.net.jsonbean.MemberChannelTypeInfo;
import com.cyvevio.smallfish.net.jsonbean.MemberInfo;
import com.cyvevio.smallfish.net.jsonbean.MyCourseInfo;
import com.cyvevio.smallfish.net.jsonbean.MyFavoriteInfo;
import com.cyvevio.smallfish.net.jsonbean.PagingInfo;
import com.cyvevio.smallfish.net.jsonbean.PayAuthInfo;
import com.cyvevio.smallfish.net.jsonbean.PlayAuthInfo;
import com.cyvevio.smallfish.net.jsonbean.SearchLabelInfo;
import com.cyvevio.smallfish.net.jsonbean.StartInfo;
import com.cyvevio.smallfish.net.jsonbean.StudyingCourseInfo;
import com.cyvevio.smallfish.net.jsonbean.UnifiedResultInfo;
import com.cyvevio.smallfish.net.jsonbean.UserResultInfo;
import com.cyvevio.smallfish.net.jsonbean.VideoListInfo;

import java.util.Map;

import io.reactivex.Flowable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * The app's server calls, relative to ConstUrls.SERVER_ROOT. Each reply's data is the bean; the
 * token is the signed-in user's, and a null token is left out.
 */
public interface CommonRestService {

    /**
     * Takes only the token, with no extra fields.
     */
    @FormUrlEncoded
    @POST("api/start/begin.fish")
    Flowable<StartInfo> begin(@Field("token") String token);

    /**
     * The login calls send no token field; everything they need goes in the map.
     */
    @FormUrlEncoded
    @POST("api/login/sendCode.fish")
    Flowable<UnifiedResultInfo> sendCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/login/login.fish")
    Flowable<UnifiedResultInfo> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/login/societyLogin.fish")
    Flowable<UnifiedResultInfo> societyLogin(@FieldMap Map<String, String> params);

    /**
     * Token is the only field; the reply is UserResultInfo, as from updateUserInfo.
     */
    @FormUrlEncoded
    @POST("api/user/getUserInfo.fish")
    Flowable<UserResultInfo> getUserInfo(@Field("token") String token);

    /**
     * Map entries travel as form fields beside the token; Retrofit rejects a FieldMap with a null
     * key or value.
     */
    @FormUrlEncoded
    @POST("api/user/updateUserInfo.fish")
    Flowable<UserResultInfo> updateUserInfo(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * Multipart: the token is one part, and each map entry becomes a part named by its key. The
     * file part has no name here, so it must carry its own headers.
     */
    @Multipart
    @POST("api/user/uploadFile.fish")
    Flowable<AttachInfo> uploadFile(@Part("token") String token, @PartMap Map<String, String> data,
                                    @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("api/user/commitFeedback.fish")
    Flowable<UnifiedResultInfo> commitFeedback(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * Reply read by MemberInfoActivity: is_show, user_vip, the two image paths and the recharge
     * list.
     */
    @FormUrlEncoded
    @POST("api/user/memberInfo.fish")
    Flowable<MemberInfo> memberInfo(@Field("token") String token);

    /**
     * The map carries pageNumber as text; the reply's totalPage ends paging in MyCourseActivity.
     */
    @FormUrlEncoded
    @POST("api/user/pageMyCourse.fish")
    Flowable<PagingInfo<MyCourseInfo>> pageMyCourse(@Field("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/home/home.fish")
    Flowable<HomeInfo> home(@Field("token") String token);

    @FormUrlEncoded
    @POST("api/home/channel.fish")
    Flowable<MemberChannelTypeInfo> channel(@Field("token") String token);

    /**
     * Paged list of CourseInfo, like search and the teleplay page calls below.
     */
    @FormUrlEncoded
    @POST("api/home/pageVIP.fish")
    Flowable<PagingInfo<CourseInfo>> pageVIP(@Field("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/home/searchLabel.fish")
    Flowable<SearchLabelInfo> searchLabel(@Field("token") String token);

    /**
     * Same reply shape as pageVIP; what the map carries is up to the caller.
     */
    @FormUrlEncoded
    @POST("api/home/search.fish")
    Flowable<PagingInfo<CourseInfo>> search(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * Unlike the teleplay page calls, this one replies with a single ChannelCategoryInfo, not a
     * page.
     */
    @FormUrlEncoded
    @POST("api/teleplay/channelCategory.fish")
    Flowable<ChannelCategoryInfo> channelCategory(@Field("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/teleplay/pageChannelCategoryTeleplay.fish")
    Flowable<PagingInfo<CourseInfo>> pageChannelCategoryTeleplay(@Field("token") String token,
                                                                 @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/teleplay/pageCategoryTeleplay.fish")
    Flowable<PagingInfo<CourseInfo>> pageCategoryTeleplay(@Field("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/teleplay/pageRecTeleplay.fish")
    Flowable<PagingInfo<CourseInfo>> pageRecTeleplay(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * Replies with a single CourseDetailInfo rather than a page.
     */
    @FormUrlEncoded
    @POST("api/teleplay/getTeleplayDetail.fish")
    Flowable<CourseDetailInfo> getTeleplayDetail(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * Replies with VideoListInfo: the shared result fields plus a list of VideoItemInfo.
     */
    @FormUrlEncoded
    @POST("api/teleplay/getVideoList.fish")
    Flowable<VideoListInfo> getVideoList(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * Unlike the other page calls, replies with FreeVideoInfo rather than PagingInfo.
     */
    @FormUrlEncoded
    @POST("api/video/pageFreeVideo.fish")
    Flowable<FreeVideoInfo> pageFreeVideo(@Field("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/video/getPlayAuth.fish")
    Flowable<PlayAuthInfo> getPlayAuth(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * Pages StudyingCourseInfo entries; delRecordVideo below replies with the shared result fields
     * only.
     */
    @FormUrlEncoded
    @POST("api/video/pageRecordVideo.fish")
    Flowable<PagingInfo<StudyingCourseInfo>> pageRecordVideo(@Field("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/video/delRecordVideo.fish")
    Flowable<UnifiedResultInfo> delRecordVideo(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * Pages MyFavoriteInfo; the two collect calls after it reply with UnifiedResultInfo only.
     */
    @FormUrlEncoded
    @POST("api/collect/pageCollect.fish")
    Flowable<PagingInfo<MyFavoriteInfo>> pageCollect(@Field("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/collect/delCollect.fish")
    Flowable<UnifiedResultInfo> delCollect(@Field("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/collect/saveORdelCollect.fish")
    Flowable<UnifiedResultInfo> saveORdelCollect(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * Both pay calls take the same parameter shape and reply with PayAuthInfo; only the path
     * differs.
     */
    @FormUrlEncoded
    @POST("api/pay/payInfo.fish")
    Flowable<PayAuthInfo> payInfo(@Field("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/pay/payInfo2.fish")
    Flowable<PayAuthInfo> payInfo2(@Field("token") String token, @FieldMap Map<String, String> params);

    /**
     * The biometric forwarding call: the SDK's JSON as the body, the raw JSON reply.
     */
    @POST
    Flowable<String> etasExecute(@Url String url, @Body RequestBody body);
}
