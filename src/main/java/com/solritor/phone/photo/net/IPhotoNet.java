/*
 * Retrofit declaration of the photo service, where every endpoint is a POST under
 * photo/rest/session. Most send a request object as the body through Retrofit's converter and map
 * the reply to a BaseResponse subclass. The last two group calls instead send a single
 * form-encoded field.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseRequest;
import com.solritor.base.network.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IPhotoNet {

    /**
     * Takes the base type, so any BaseRequest subclass can be sent here.
     */
    @POST("photo/rest/session/photo/index_app")
    Call<PhotoIndexResponse> loadIndex(@Body BaseRequest request);
    @POST("photo/rest/session/photo/index_app_item")
    Call<PhotoIndexItemResponse> indexItem(@Body PhotoIndexItemRequest request);
    @POST("photo/rest/session/photo/load")
    Call<PhotoResponse> loadPhoto(@Body PhotoRequest request);
    @POST("photo/rest/session/photo/group")
    Call<PicGroupResponse> picGroup(@Body PicGroupRequest request);
    /**
     * Delete goes to the recycle path; PicDeleteRequest carries a recovery flag as 1 or 0.
     */
    @POST("photo/rest/session/photo/recycle")
    Call<BaseResponse> picDelete(@Body PicDeleteRequest request);
    @POST("photo/rest/session/photo/rotating")
    Call<BaseResponse> rotating(@Body PicRotatRequest request);
    @POST("photo/rest/session/photo/favorite")
    Call<BaseResponse> favorite(@Body FavoriteRequest request);
    @POST("photo/rest/session/photo/play")
    Call<BaseResponse> play(@Body PlayPhotoRequest request);
    @POST("photo/rest/session/group/remove")
    Call<BaseResponse> removeGroup(@Body RemoveGroupRequest request);
    @FormUrlEncoded
    @POST("photo/rest/session/group/renames")
    Call<RenameGroupResponse> renameGroup(@Field("content") String content);
    @FormUrlEncoded
    @POST("photo/rest/session/group/add")
    Call<NewGroupResponse> addNewGroup(@Field("name") String name);

}
