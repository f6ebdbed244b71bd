// Stand-in for the accessor interface that Realm's annotation processor writes for Product
// (see Realm.java).
package io.realm;

public interface com_calvirix_rfid_entity_ProductRealmProxyInterface {
    int realmGet$category_id();

    void realmSet$category_id(int category_id);

    int realmGet$id();

    void realmSet$id(int id);

    double realmGet$price();

    void realmSet$price(double price);

    int realmGet$status();

    void realmSet$status(int status);

    int realmGet$stock();

    void realmSet$stock(int stock);

    int realmGet$store_id();

    void realmSet$store_id(int store_id);

    String realmGet$title();

    void realmSet$title(String title);
}
