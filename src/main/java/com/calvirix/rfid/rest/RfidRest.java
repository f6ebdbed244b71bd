/*
 * Wraps each backend call of the card and bar workflow. Every method builds a request from the
 * service returned by createService, passes the current access token as the first argument,
 * enqueues the call asynchronously and reports the outcome to a single-method listener. A call
 * counts as successful only when the HTTP status is successful and the body's success flag is
 * true. Otherwise listeners receive null, false, an empty list or an error message. Money moves
 * are kept locally through MoveRealm: a move the server confirms is deleted, a failed one is
 * flagged, and syncOffline resends the flagged ones.
 */
package com.calvirix.rfid.rest;

import com.calvirix.rfid.entity.Card;
import com.calvirix.rfid.entity.Category;
import com.calvirix.rfid.entity.Gift;
import com.calvirix.rfid.entity.Move;
import com.calvirix.rfid.entity.Product;
import com.calvirix.rfid.entity.SaleProduct;
import com.calvirix.rfid.entity.Store;
import com.calvirix.rfid.realm.MoveRealm;
import com.garrovo.core.rest.RestBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RfidRest extends FVBaseRest {

    /**
     * Listener shared by the load, card-status and card-registration calls; it receives the card,
     * or null on any failure.
     */
    public interface OnLoadMoneyComplete {
        void onLoad(Card card);
    }

    /**
     * Listener for collectMoney; it receives the card, or null on failure.
     */
    public interface OnCollectMoneyComplete {
        void onCollect(Card card);
    }

    /**
     * Resends every stored move that MoveRealm returns as needing an update, choosing load or
     * collect by the move's type; a move of any other type is skipped. All requests are enqueued
     * at once without waiting for one another, so replies can arrive in any order. Because the
     * work goes through loadMoney and collectMoney, a success deletes the move and a failure flags
     * it again, while the empty listeners ignore the card.
     */
    public void syncOffline() {
        List<Move> moves = new MoveRealm().fetchAllNeedUpdates();
        for (Move move : moves) {
            if (move.getType() == Move.TYPE_LOAD) {
                // Resent loads always pass "0" as needs_print.
                loadMoney(move, "0", new OnLoadMoneyComplete() {
                    @Override
                    public void onLoad(Card card) {

                    }
                });
            } else if (move.getType() == Move.TYPE_COLLECT) {
                collectMoney(move, new OnCollectMoneyComplete() {
                    @Override
                    public void onCollect(Card card) {

                    }
                });
            }
        }
    }

    /**
     * Receives the move list, which is empty rather than null on failure.
     */
    public interface OnGetMovesComplete {
        void onLoad(List<Move> moves);
    }

    /**
     * code and cardId are passed to the service exactly as given. Any failure yields an empty list,
     * never null.
     */
    public void fetchLastMoves(String code, String cardId, final OnGetMovesComplete callback) {
        Call<RestBody<List<Move>>> call = createService(RfidService.class).fetchLastMoves(getAccessToken(), code, cardId);
        call.enqueue(new Callback<RestBody<List<Move>>>() {
            @Override
            public void onResponse(Call<RestBody<List<Move>>> call, Response<RestBody<List<Move>>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onLoad(response.body().response);
                } else {
                    callback.onLoad(new ArrayList<Move>());
                }
            }

            @Override
            public void onFailure(Call<RestBody<List<Move>>> call, Throwable t) {
                callback.onLoad(new ArrayList<Move>());
            }
        });
    }

    /**
     * Receives the store, or null on failure.
     */
    public interface OnGetStoreComplete {
        void onLoad(Store store);
    }

    /**
     * Any non-success reply and any network failure both give the listener null.
     */
    public void fetchStore(final OnGetStoreComplete callback) {
        Call<RestBody<Store>> call = createService(RfidService.class).fetchStore(getAccessToken());
        call.enqueue(new Callback<RestBody<Store>>() {
            @Override
            public void onResponse(Call<RestBody<Store>> call, Response<RestBody<Store>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onLoad(response.body().response);
                } else {
                    callback.onLoad(null);
                }
            }

            @Override
            public void onFailure(Call<RestBody<Store>> call, Throwable t) {
                callback.onLoad(null);
            }
        });
    }

    /**
     * The card is null on failure. The message is empty on success and otherwise holds either the
     * server's error text or a fixed fallback.
     */
    public interface OnSendOrderComplete {
        void onSend(Card card, String message);
    }

    /**
     * Encodes the products as id:quantity; pairs. For example, product 7 with quantity 2 and
     * product 9 with quantity 1 give "7:2;9:1;", and an empty list sends an empty string.
     */
    public void sendOrderGifts(String code, List<Product> products, final OnSendOrderComplete callback) {
        String items = "";
        for (Product product: products) {
            items += product.realmGet$id() + ":" + product.quantity + ";";
        }
        Call<RestBody<Card>> call = createService(RfidService.class).sendOrderGift(getAccessToken(), code, items);
        call.enqueue(new Callback<RestBody<Card>>() {
            @Override
            public void onResponse(Call<RestBody<Card>> call, Response<RestBody<Card>> response) {
                if (response.isSuccessful() && response.body().success) {
                    // On success the listener gets the returned card and an empty message.
                    callback.onSend(response.body().response, "");
                } else {
                    // This message comes from the response body's error. The fixed text below is
                    // used when the request itself fails or an HTTP error leaves no body.
                    callback.onSend(null, response.body() == null ? "No se ha podido realizar!" : response.body().error.message);
                }
            }

            @Override
            public void onFailure(Call<RestBody<Card>> call, Throwable t) {
                // A network failure gets the same fixed text as an HTTP error without a body.
                callback.onSend(null, "No se ha podido realizar!");
            }
        });
    }

    public interface OnGetGiftsComplete {
        void onLoad(List<Gift> gifts);
    }

    /**
     * Delivers the gifts for the given code, or an empty list on any failure.
     */
    public void getGifts(String code, final OnGetGiftsComplete callback) {
        Call<RestBody<List<Gift>>> call = createService(RfidService.class).getGifts(getAccessToken(), code);
        call.enqueue(new Callback<RestBody<List<Gift>>>() {
            @Override
            public void onResponse(Call<RestBody<List<Gift>>> call, Response<RestBody<List<Gift>>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onLoad(response.body().response);
                } else {
                    callback.onLoad(new ArrayList<Gift>());
                }
            }

            @Override
            public void onFailure(Call<RestBody<List<Gift>>> call, Throwable t) {
                callback.onLoad(new ArrayList<Gift>());
            }
        });
    }

    /**
     * Looks up the card for code and cardId; the listener gets the card or null.
     */
    public void statusCard(String code, String cardId, final OnLoadMoneyComplete callback) {
        Call<RestBody<Card>> call = createService(RfidService.class).statusCard(getAccessToken(), code, cardId);
        call.enqueue(new Callback<RestBody<Card>>() {
            @Override
            public void onResponse(Call<RestBody<Card>> call, Response<RestBody<Card>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onLoad(response.body().response);
                } else {
                    callback.onLoad(null);
                }
            }

            @Override
            public void onFailure(Call<RestBody<Card>> call, Throwable t) {
                callback.onLoad(null);
            }
        });
    }

    /**
     * Asks the backend to register a card under code. On a non-success reply, the HTTP status code
     * or the body's error message is printed to standard output before null is delivered.
     */
    public void registerNewCard(String code, final OnLoadMoneyComplete callback) {
        Call<RestBody<Card>> call = createService(RfidService.class).registerCard(getAccessToken(), code);
        call.enqueue(new Callback<RestBody<Card>>() {
            @Override
            public void onResponse(Call<RestBody<Card>> call, Response<RestBody<Card>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onLoad(response.body().response);
                } else {
                    System.out.println("RFIDTest: " + (response.body() == null ? response.code() : response.body().error.message));
                    callback.onLoad(null);
                }
            }

            @Override
            public void onFailure(Call<RestBody<Card>> call, Throwable t) {
                callback.onLoad(null);
            }
        });
    }

    public interface OnPedidosComplete {
        void onLoad(List<SaleProduct> products);
    }

    /**
     * Fetches the bar's sale products. Failures deliver an empty list, and a non-success reply is
     * also printed.
     */
    public void pedidosQRBar(final OnPedidosComplete callback) {
        Call<RestBody<List<SaleProduct>>> call = createService(RfidService.class).pedidosQrBar(getAccessToken());
        call.enqueue(new Callback<RestBody<List<SaleProduct>>>() {
            @Override
            public void onResponse(Call<RestBody<List<SaleProduct>>> call, Response<RestBody<List<SaleProduct>>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onLoad(response.body().response);
                } else {
                    System.out.println("RFIDTest: " + (response.body() == null ? response.code() : response.body().error.message));
                    callback.onLoad(new ArrayList<SaleProduct>());
                }
            }

            @Override
            public void onFailure(Call<RestBody<List<SaleProduct>>> call, Throwable t) {
                callback.onLoad(new ArrayList<SaleProduct>());
            }
        });
    }

    public interface OnScanQrComplete {
        void onLoad(SaleProduct saleProduct);
    }

    /**
     * Resolves a scanned code to its sale product, or null, logging non-success replies like the
     * other bar calls.
     */
    public void scanQRBar(String code, final OnScanQrComplete callback) {
        Call<RestBody<SaleProduct>> call = createService(RfidService.class).scanQrBar(getAccessToken(), code);
        call.enqueue(new Callback<RestBody<SaleProduct>>() {
            @Override
            public void onResponse(Call<RestBody<SaleProduct>> call, Response<RestBody<SaleProduct>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onLoad(response.body().response);
                } else {
                    System.out.println("RFIDTest: " + (response.body() == null ? response.code() : response.body().error.message));
                    callback.onLoad(null);
                }
            }

            @Override
            public void onFailure(Call<RestBody<SaleProduct>> call, Throwable t) {
                callback.onLoad(null);
            }
        });
    }

    /**
     * Receives true only when the server accepted the cash payment.
     */
    public interface OnPayCashQrComplete {
        void onLoad(boolean success);
    }

    /**
     * The Boolean carried in the reply body is never read. true means only that the HTTP status
     * was successful and the success flag was set.
     */
    public void payCashQRBar(String code, final OnPayCashQrComplete callback) {
        Call<RestBody<Boolean>> call = createService(RfidService.class).payCashQrBar(getAccessToken(), code);
        call.enqueue(new Callback<RestBody<Boolean>>() {
            @Override
            public void onResponse(Call<RestBody<Boolean>> call, Response<RestBody<Boolean>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onLoad(true);
                } else {
                    System.out.println("RFIDTest: " + (response.body() == null ? response.code() : response.body().error.message));
                    callback.onLoad(false);
                }
            }

            @Override
            public void onFailure(Call<RestBody<Boolean>> call, Throwable t) {
                callback.onLoad(false);
            }
        });
    }

    /**
     * Has no listener, so callers cannot learn the outcome. A non-success reply is only printed,
     * and a network failure is dropped without any output.
     */
    public void registerQrItem(String code, int productId, int delivered) {
        Call<RestBody<Boolean>> call = createService(RfidService.class).registerQrItem(getAccessToken(), code, productId, delivered);
        call.enqueue(new Callback<RestBody<Boolean>>() {
            @Override
            public void onResponse(Call<RestBody<Boolean>> call, Response<RestBody<Boolean>> response) {
                if (response.isSuccessful() && response.body().success) {

                } else {
                    System.out.println("RFIDTest: " + (response.body() == null ? response.code() : response.body().error.message));
                }
            }

            @Override
            public void onFailure(Call<RestBody<Boolean>> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the given token for the current user in the same way as registerQrItem, with no
     * listener and a failure that is only printed.
     */
    public void registerDevice(String token) {
        Call<RestBody<Boolean>> call = createService(RfidService.class).registerDevice(getAccessToken(), token);
        call.enqueue(new Callback<RestBody<Boolean>>() {
            @Override
            public void onResponse(Call<RestBody<Boolean>> call, Response<RestBody<Boolean>> response) {
                if (response.isSuccessful() && response.body().success) {

                } else {
                    System.out.println("RFIDTest: " + (response.body() == null ? response.code() : response.body().error.message));
                }
            }

            @Override
            public void onFailure(Call<RestBody<Boolean>> call, Throwable t) {

            }
        });
    }

    /**
     * Uses the same item encoding and reply handling as sendOrderGifts, but calls the addGifts
     * request.
     */
    public void addGifts(String code, List<Product> products, final OnSendOrderComplete callback) {
        String items = "";
        for (Product product: products) {
            items += product.realmGet$id() + ":" + product.quantity + ";";
        }
        Call<RestBody<Card>> call = createService(RfidService.class).addGifts(getAccessToken(), code, items);
        call.enqueue(new Callback<RestBody<Card>>() {
            @Override
            public void onResponse(Call<RestBody<Card>> call, Response<RestBody<Card>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onSend(response.body().response, "");
                } else {
                    callback.onSend(null, response.body() == null ? "No se ha podido realizar!" : response.body().error.message);
                }
            }

            @Override
            public void onFailure(Call<RestBody<Card>> call, Throwable t) {
                callback.onSend(null, "No se ha podido realizar!");
            }
        });
    }

    /**
     * Same again for the plain order request. The three order methods differ only in which service
     * method they call.
     */
    public void sendOrder(String code, List<Product> products, final OnSendOrderComplete callback) {
        String items = "";
        for (Product product: products) {
            items += product.realmGet$id() + ":" + product.quantity + ";";
        }
        Call<RestBody<Card>> call = createService(RfidService.class).sendOrder(getAccessToken(), code, items);
        call.enqueue(new Callback<RestBody<Card>>() {
            @Override
            public void onResponse(Call<RestBody<Card>> call, Response<RestBody<Card>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onSend(response.body().response, "");
                } else {
                    callback.onSend(null, response.body() == null ? "No se ha podido realizar!" : response.body().error.message);
                }
            }

            @Override
            public void onFailure(Call<RestBody<Card>> call, Throwable t) {
                callback.onSend(null, "No se ha podido realizar!");
            }
        });
    }

    /**
     * Receives the categories, or an empty list on failure.
     */
    public interface OnGetProductComplete {
        void onLoad(List<Category> categories);
    }


    /**
     * Requests the category list through getCategories rather than a product list.
     */
    public void getProducts(final OnGetProductComplete callback) {
        Call<RestBody<List<Category>>> call = createService(RfidService.class).getCategories(getAccessToken());
        call.enqueue(new Callback<RestBody<List<Category>>>() {
            @Override
            public void onResponse(Call<RestBody<List<Category>>> call, Response<RestBody<List<Category>>> response) {
                if (response.isSuccessful() && response.body().success) {
                    callback.onLoad(response.body().response);
                } else {
                    callback.onLoad(new ArrayList<Category>());
                }
            }

            @Override
            public void onFailure(Call<RestBody<List<Category>>> call, Throwable t) {
                callback.onLoad(new ArrayList<Category>());
            }
        });
    }

    /**
     * Sends a stored move as a load: the account id as text, the amount, the creation time and
     * needs_print. The move's local record is then changed according to the outcome, which is what
     * lets syncOffline resend moves that failed.
     */
    public void loadMoney(final Move move, String needs_print, final OnLoadMoneyComplete callback) {
        Call<RestBody<Card>> call = createService(RfidService.class).load(getAccessToken(), String.valueOf(move.getAccount_id()), move.getAmount(), move.getCreated_at(), needs_print);
        call.enqueue(new Callback<RestBody<Card>>() {
            @Override
            public void onResponse(Call<RestBody<Card>> call, Response<RestBody<Card>> response) {
                if (response.isSuccessful() && response.body().success) {
                    // The move is deleted only after the server confirms it, so a confirmed load
                    // is not sent again by syncOffline.
                    new MoveRealm().deleteById(move);
                    callback.onLoad(response.body().response);
                } else {
                    // A rejected reply keeps the move and sets its need-update value to 1, and the
                    // listener then gets null.
                    new MoveRealm().setNeedUpdate(move, 1);
                    callback.onLoad(null);
                }
            }

            @Override
            public void onFailure(Call<RestBody<Card>> call, Throwable t) {
                // A network failure is handled like a rejected reply: the move is kept and
                // flagged.
                new MoveRealm().setNeedUpdate(move, 1);
                callback.onLoad(null);
            }
        });
    }

    /**
     * Mirror of loadMoney for collections, without the needs_print argument. It follows the same
     * rule of deleting on success and flagging on failure.
     */
    public void collectMoney(final Move move, final OnCollectMoneyComplete callback) {
        Call<RestBody<Card>> call = createService(RfidService.class)
                .collect(getAccessToken(), String.valueOf(move.getAccount_id()), move.getAmount(), move.getCreated_at());
        call.enqueue(new Callback<RestBody<Card>>() {
            @Override
            public void onResponse(Call<RestBody<Card>> call, Response<RestBody<Card>> response) {
                if (response.isSuccessful() && response.body().success) {
                    // Deleting here, before the listener runs, means the listener already sees the
                    // move removed from local storage.
                    new MoveRealm().deleteById(move);
                    callback.onCollect(response.body().response);
                } else {
                    new MoveRealm().setNeedUpdate(move, 1);
                    callback.onCollect(null);
                }
            }

            @Override
            public void onFailure(Call<RestBody<Card>> call, Throwable t) {
                // The move is flagged as in loadMoney, and the listener receives null.
                new MoveRealm().setNeedUpdate(move, 1);
                callback.onCollect(null);
            }
        });
    }

}
