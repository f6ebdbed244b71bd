/*
 * Declares the HTTP endpoints a Retrofit client calls for cards, gifts, products, categories,
 * orders, money movements, QR-bar sales and the current store. Each method takes an access token
 * as its first argument. POST methods send it as a form field and the two GET methods send it as a
 * query parameter. Retrofit builds the implementation from these annotations, and each call is
 * wrapped in a RestBodyCall typed with the entity the response body becomes. Paths are relative to
 * the client's base URL: most sit under rfid/, while the QR-bar calls and store/get-current do
 * not.
 */
package com.calvirix.rfid.rest;

import com.calvirix.rfid.entity.Card;
import com.calvirix.rfid.entity.Category;
import com.calvirix.rfid.entity.Gift;
import com.calvirix.rfid.entity.Move;
import com.calvirix.rfid.entity.Product;
import com.calvirix.rfid.entity.SaleProduct;
import com.calvirix.rfid.entity.Store;
import com.garrovo.core.rest.RestBodyCall;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RfidService {
    @FormUrlEncoded
    @POST("rfid/get-gifts")
    RestBodyCall<List<Gift>>getGifts(@Field("access_token") String accessToken, @Field("card_id") String cardId);

    /**
     * As a GET, the token travels as a query string parameter, so it is part of the request URL,
     * not a body.
     */
    @GET("rfid/get-products")
    RestBodyCall<List<Product>>getProducts(@Query("access_token") String accessToken);

    /**
     * products is one string built by the caller and sent as a single form value, and the updated
     * Card comes back.
     */
    @FormUrlEncoded
    @POST("rfid/send-order")
    RestBodyCall<Card>sendOrder(@Field("access_token") String accessToken,
                                @Field("card_id") String cardId,
                                @Field("products") String products);

    /**
     * Fields and return type match sendOrder, so the path alone decides which server action runs.
     */
    @FormUrlEncoded
    @POST("rfid/send-order-gift")
    RestBodyCall<Card>sendOrderGift(@Field("access_token") String accessToken,
                                @Field("card_id") String cardId,
                                @Field("products") String products);

    @FormUrlEncoded
    @POST("rfid/register-device")
    RestBodyCall<Boolean>registerDevice(@Field("access_token") String accessToken,
                                        @Field("token") String token);

    @FormUrlEncoded
    @POST("rfid/register-card")
    RestBodyCall<Card>registerCard(@Field("access_token") String accessToken,
                                   @Field("code") String code);

    @FormUrlEncoded
    @POST("rfid/status-card")
    RestBodyCall<Card>statusCard(@Field("access_token") String accessToken,
                                 @Field("code") String code,
                                 @Field("card_id") String cardId);

    /**
     * amount goes through Retrofit's default string conversion, so 12.5 is sent as "12.5"; date is
     * sent exactly as the caller formatted it.
     */
    @FormUrlEncoded
    @POST("rfid/collect-money")
    RestBodyCall<Card>collect(@Field("access_token") String accessToken,
                              @Field("card_id") String cardId,
                              @Field("amount") double amount,
                              @Field("date") String date);

    /**
     * The type argument is sent under the form name type_two.
     */
    @FormUrlEncoded
    @POST("rfid/load-money")
    RestBodyCall<Card>load(@Field("access_token") String accessToken,
                           @Field("card_id") String cardId,
                           @Field("amount") double amount,
                           @Field("date") String date,
                           @Field("type_two") String type);

    @FormUrlEncoded
    @POST("rfid/last-moves-card")
    RestBodyCall<List<Move>>fetchLastMoves(@Field("access_token") String accessToken,
                                           @Field("code") String code,
                                           @Field("card_id") String cardId);

    @GET("rfid/get-categories")
    RestBodyCall<List<Category>>getCategories(@Query("access_token") String accessToken);

    /**
     * This path has no rfid/ prefix, so it resolves directly against the base URL.
     */
    @FormUrlEncoded
    @POST("scan-qr-bar")
    RestBodyCall<SaleProduct>scanQrBar(@Field("access_token") String accessToken,
                                       @Field("code") String code);

    /**
     * productId and status are sent as decimal text, for example 7 as "7".
     */
    @FormUrlEncoded
    @POST("register-qr-item")
    RestBodyCall<Boolean>registerQrItem(@Field("access_token") String accessToken,
                                        @Field("code") String code,
                                        @Field("product_id") int productId,
                                        @Field("status") int status);

    @FormUrlEncoded
    @POST("pedidos-qr-bar")
    RestBodyCall<List<SaleProduct>>pedidosQrBar(@Field("access_token") String accessToken);

    @FormUrlEncoded
    @POST("pay-cash-qr-bar")
    RestBodyCall<Boolean>payCashQrBar(@Field("access_token") String accessToken,
                                      @Field("code") String code);

    @FormUrlEncoded
    @POST("rfid/add-gift-with-app")
    RestBodyCall<Card>addGifts(@Field("access_token") String accessToken,
                               @Field("card_id") String cardId,
                               @Field("products") String products);

    @FormUrlEncoded
    @POST("store/get-current")
    RestBodyCall<Store>fetchStore(@Field("access_token") String accessToken);
}
