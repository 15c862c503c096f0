/*
 * Retrofit declaration of two POST calls. Each sends a JSON array of forward items and gets back a
 * ResponseForward, whose data holds one stored message per item. The paths are relative and
 * resolve against the base URL of whichever Retrofit instance creates this interface.
 */
package com.sollaro.osmessenger.Networks.RetrofitInterfaces;

import com.sollaro.osmessenger.Networks.GsonModel.RequestForwardGroupModel;
import com.sollaro.osmessenger.Networks.GsonModel.RequestForwardPersonalModel;
import com.sollaro.osmessenger.Networks.GsonModel.ResponseForward;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Forwards messages to a group or to a person. */
public interface ForwardInterface {
    @POST("api/forward/group")
    Call<ResponseForward> forwardToGroup(@Body List<RequestForwardGroupModel> body);

    @POST("api/forward/personal")
    Call<ResponseForward> forwardToPersonal(@Body List<RequestForwardPersonalModel> body);
}
