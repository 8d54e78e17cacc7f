/*
 * Declares the server's REST endpoints for Retrofit, each mapping an HTTP verb to a path relative
 * to the base URL set where the interface is built. @Path values fill the braces in the path,
 * @Query values go into the URL, and @Field or @FieldMap values form a form-encoded body, which is
 * why those methods carry @FormUrlEncoded. Most methods return a Call that callers run with a
 * callback such as HttpCallBack. Place lookups, the photo update and the album edits return an
 * RxJava Observable, which needs an RxJava call adapter on the Retrofit instance.
 */
package com.valbenex.assistant.android.net;

import com.valbenex.assistant.android.bean.CountryCount;
import com.valbenex.assistant.android.bean.CustomPOI;
import com.valbenex.assistant.android.bean.CustomPOIDetail;
import com.valbenex.assistant.android.bean.FreeAsk;
import com.valbenex.assistant.android.bean.Gift;
import com.valbenex.assistant.android.bean.LoadMore;
import com.valbenex.assistant.android.bean.MinMaxDay;
import com.valbenex.assistant.android.bean.Order;
import com.valbenex.assistant.android.bean.PlaceDetail;
import com.valbenex.assistant.android.bean.Planner;
import com.valbenex.assistant.android.bean.ReviewImage;
import com.valbenex.assistant.android.bean.RushGift;
import com.valbenex.assistant.android.bean.ScheduleDetail;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Tasks;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.bean.TicketMessage;
import com.valbenex.assistant.android.bean.TourTimeLine;
import com.valbenex.assistant.android.bean.Tours;
import com.valbenex.assistant.android.bean.Trip;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.bean.album.AlbumOrder;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.GeocodeLocation;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Location;
import com.valbenex.assistant.android.bean.album.RecImage;
import com.valbenex.assistant.android.bean.album.Story;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ClientApi {


    /**
     * Credentials go as form fields; the keys come from the caller's map and are not fixed here.
     */
    @FormUrlEncoded
    @POST("sessions")
    Call<User> postLogin(@FieldMap Map<String, Object> params);

    /**
     * The phone number goes in the query string, so this POST has no body.
     */
    @POST("verifications/generate")
    Call<Void> postCodes(@Query("phone") String phone);

    @FormUrlEncoded
    @POST("users")
    Call<User> postUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("sessions/auth")
    Call<User> postAuth(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("passwords/create")
    Call<Void> postCreateUser(@FieldMap Map<String, Object> params);

    /**
     * Same path and form as filterPoi below; the reply is parsed as a Trip here and as a CustomPOI
     * there.
     */
    @FormUrlEncoded
    @POST("trips/filter")
    Call<Trip> postTrip(@FieldMap Map<String, Object> params);

    /**
     * Overloaded with the next method: with no arguments it lists every trip as a SimpleTrip
     * summary.
     */
    @GET("trips")
    Call<List<SimpleTrip>> getTrip();

    /**
     * Example: getTrip("u1", true) requests GET trips/u1?read=true.
     */
    @GET("trips/{uuid}")
    Call<Trip> getTrip(@Path("uuid") String uuid, @Query("read") boolean markRead);

    @DELETE("trips/{uuid}")
    Call<Void> deleteTrips(@Path("uuid") String uuid);

    @PUT("trips/{uuid}")
    Call<Void> putDate(@Path("uuid") String uuid, @Query("arrive_date") String date);

    @GET("trips/{uuid}/tasks")
    Call<Tasks> getTasks(@Path("uuid") String uuid);

    /**
     * Example: putTasks(7, "u1", true) becomes PUT tasks/7?uuid=u1&done=true.
     */
    @PUT("tasks/{id}")
    Call<Void> putTasks(@Path("id") int id, @Query("uuid") String uuid, @Query("done") boolean status);

    @GET("unread_messages_count")
    Call<Map<String, Integer>> getUnreadCount();

    @GET("places/location_search")
    Observable<List<Location>> getLocation(@Query("keyword") String place);

    /**
     * latlng is passed as one string, in whatever format the caller builds.
     */
    @GET("places/place_search")
    Observable<GeocodeLocation> getPlaceByLatLng(@Query("latlng") String latlng);

    /**
     * The whole list goes as one form field; the reply maps keys to lists of booleans.
     */
    @FormUrlEncoded
    @POST("places/is_china")
    Observable<Map<String, ArrayList<Boolean>>> isChina(@Field("list") String list);

    @FormUrlEncoded
    @PUT("users/{id}/phone")
    Call<Void> updatePhone(@Path("id") int id, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @PUT("users/{id}")
    Call<Void> updateUser(@Path("id") int id, @FieldMap Map<String, Object> params);

    /**
     * Three methods PUT to users/{id}: updateUser and updateAvatar send any map of fields, while
     * updatePhoto sends only avatar_url.
     */
    @FormUrlEncoded
    @PUT("users/{id}")
    Observable<Void> updatePhoto(@Path("id") int id, @Field("avatar_url") String url);

    @FormUrlEncoded
    @PUT("users/{id}")
    Call<Void> updateAvatar(@Path("id") int id, @FieldMap Map<String, Object> params);

    @GET("users/{id}")
    Call<User> getUser(@Path("id") int id);


    @FormUrlEncoded
    @PUT("consignees/{id}")
    Call<Void> updateConsignees(@Path("id") int id, @FieldMap Map<String, Object> params);

    /**
     * Creates a consignee under the user; the reply is parsed as a string-to-string map.
     */
    @FormUrlEncoded
    @POST("users/{id}/consignees")
    Call<Map<String, String>> postConsignees(@Path("id") int id, @FieldMap Map<String, Object> params);

    @DELETE("consignees/{id}")
    Call<Map<Object, Object>> deleteUserConsignees(@Path("id") int id);

    @GET("users/{id}/consignees")
    Call<List<PlaceDetail>> getUsersConsignees(@Path("id") int id);

    /**
     * country_ids is a single string, so several ids have to be packed into it by the caller.
     */
    @POST("trips/filter/country")
    Call<MinMaxDay> postCountry(@Query("country_ids") String countryIds);

    /**
     * Both values go as form fields; the reply is a JSON array of booleans.
     */
    @FormUrlEncoded
    @POST("trips/step/self_drive")
    Call<List<Boolean>> postSelfDrive(@Field("country_ids") String countryIds, @Field("days") String days);

    @POST("trips/step/countries")
    Call<CountryCount> getSimpleCountry();

    @GET("pois/{id}")
    Call<CustomPOIDetail> getPoiDetail(@Path("id") int id);

    @FormUrlEncoded
    @POST("trips/filter")
    Call<CustomPOI> filterPoi(@FieldMap Map<String, Object> params);

    @GET("trips/{uuid}/pois/like")
    Call<List<CustomPOI>> getCustomPoi(@Path("uuid") String uuid);

    @GET("planners")
    Call<List<Planner>> getPlanners();

    /**
     * Paged: page 2 with per_page 10 adds ?page=2&per_page=10, and the reply is parsed as
     * LoadMore<ReviewImage>.
     */
    @GET("planners/{id}/places")
    Call<LoadMore<ReviewImage>> getMore(@Path("id") int planner_id, @Query("page") int page, @Query("per_page") int per_page);

    /**
     * Same paging parameters and result type as getMore, on the reviews path.
     */
    @GET("planners/{id}/reviews")
    Call<LoadMore<ReviewImage>> getReviews(@Path("id") int planner_id, @Query("page") int page, @Query("per_page") int per_page);

    @GET("users/{id}/gifts")
    Call<List<Gift>> getGifts(@Path("id") int id);

    /**
     * Assigns the gift to the consignee whose id goes in the query.
     */
    @PUT("gifts/{id}")
    Call<Void> putGiftById(@Path("id") int id, @Query("consignee_id") int consigneeId);

    /**
     * The reply is a JSON array of arrays, kept as nested lists.
     */
    @GET("trips/{uuid}/schedules")
    Call<List<List<ScheduleDetail>>> getSchedules(@Path("uuid") String uuid);

    @GET("tickets")
    Call<FreeAsk> getTickets();

    @GET("tickets/{id}/messages")
    Call<TicketMessage> getTicketMessage(@Path("id") int id);

    @GET("tickets/{id}")
    Call<Ticket> getTicket(@Path("id") int id);

    @FormUrlEncoded
    @POST("tickets/{id}/messages")
    Call<Void> postTicketMessage(@Path("id") int id, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("tickets")
    Call<Ticket> postTickets(@FieldMap Map<String, Object> params);

    @GET("tours")
    Call<Tours> getTours();

    /**
     * Paged the same way as getMore.
     */
    @GET("tours/{id}/timelines")
    Call<TourTimeLine> getTimeLines(@Path("id") int id, @Query("page") int page, @Query("per_page") int per_page);

    @GET("tours/{id}/gift")
    Call<RushGift> rushGift(@Path("id") int id);

    @POST("app_orders")
    Call<Map<String, Object>> postChanceOrder(@Query("product") String product, @Query("channel") String channel);

    /**
     * Shares POST app_orders with postChanceOrder and adds trip_uuid to tie the order to a trip;
     * both replies are kept as loose maps.
     */
    @POST("app_orders")
    Call<Map<String, Object>> postPlanOrder(@Query("product") String product, @Query("channel") String channel, @Query("trip_uuid") String uuid);

    @GET("app_orders/{id}")
    Call<Map<String, Object>> getCharge(@Path("id") int id, @Query("channel") String channel);

    @GET("app_orders")
    Call<List<Order>> getOrders();


    //------------------------------album-------------------------------
    @FormUrlEncoded
    @POST("album_story/books")
    Observable<Book> postBook(@FieldMap Map<String, Object> params);

    /**
     * Album ids are strings; the reply body is parsed back into the edited object.
     */
    @FormUrlEncoded
    @PUT("album_story/books/{id}")
    Observable<Book> putBook(@Path("id") String id, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("album_story/books/{id}/days")
    Observable<Day> postDay(@Path("id") String id, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @PUT("album_story/days/{id}")
    Observable<Day> putDay(@Path("id") String id, @FieldMap Map<String, Object> params);

    /**
     * Deleting a day returns a Day body, while story and image deletes return nothing.
     */
    @DELETE("album_story/days/{id}")
    Observable<Day> deleteDay(@Path("id") String id);

    @FormUrlEncoded
    @POST("album_story/days/{id}/stories")
    Observable<Story> postStory(@Path("id") String id, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @PUT("album_story/stories/{id}")
    Observable<Story> putStory(@Path("id") String id, @FieldMap Map<String, Object> params);

    @DELETE("album_story/stories/{id}")
    Observable<Void> deleteStory(@Path("id") String id);

    @FormUrlEncoded
    @POST("album_story/stories/{id}/images")
    Observable<Image> postImage(@Path("id") String id, @FieldMap Map<String, Object> params);

    @DELETE("album_story/images/{id}")
    Observable<Void> deleteImage(@Path("id") String id);

    @FormUrlEncoded
    @PUT("album_story/images/{id}")
    Observable<Image> putImage(@Path("id") String id, @FieldMap Map<String, Object> params);

    /**
     * All place ids go in one query parameter named list.
     */
    @GET("album_story/recommend_images")
    Call<List<RecImage>> getRecommendImages(@Query("list") String placeIds);

    @GET("album_story/books/{uuid}/get_price")
    Call<AlbumOrder> getAlbumPrice(@Path("uuid") String uuid, @Query("print_count") int printCount);


    /**
     * book_id fills the path; product, channel, consignee id and print count all go in the query,
     * so the POST has no body.
     */
    @POST("album_story/books/{book_id}/album_orders")
    Call<Map<String, Object>> postAlbumOrder(@Path("book_id") String book_id, @Query("product") String product, @Query("channel") String channel, @Query("consignee_id") int consignee_id, @Query("print_count") int printCount);
}
