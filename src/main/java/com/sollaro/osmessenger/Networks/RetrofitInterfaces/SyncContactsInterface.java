/*
 * Retrofit declaration of one POST call. Each entry of the headers map is added as a request
 * header, with its value turned into a string; the phone list goes as a JSON array, and the answer
 * arrives as a ResponseContacts.
 */
package com.sollaro.osmessenger.Networks.RetrofitInterfaces;

import com.sollaro.osmessenger.Networks.GsonModel.RequestContactsModel;
import com.sollaro.osmessenger.Networks.GsonModel.ResponseContacts;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/** Matches the phone numbers of the address book with the server's users (header accessToken). */
public interface SyncContactsInterface {
    @POST("api/contacts/sync")
    Call<ResponseContacts> syncContact(@HeaderMap Map<String, Object> headers, @Body List<RequestContactsModel> body);
}
