/*
 * Realm-stored product record whose persisted fields are read and written through the realmGet$
 * and realmSet$ accessors, while quantity is a plain in-memory field that Realm skips. getTitle
 * and getPrice go through those accessors. RfidRest's order methods read id through realmGet$id
 * and read quantity directly when they encode the items sent to the server.
 */
package com.calvirix.rfid.entity;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_calvirix_rfid_entity_ProductRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class Product extends RealmObject implements com_calvirix_rfid_entity_ProductRealmProxyInterface {

    @PrimaryKey
    public int id;

    public int store_id;

    public int category_id;

    public String title;

    public double price;

    public int stock;

    public int status;

    @Ignore
    public int quantity;

    public Product() {
        // Managed proxies need their Realm context attached on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every new instance, whether a managed proxy or a plain object, starts with a quantity of
        // zero.
        quantity = 0;
    }

    /**
     * Reads through realmGet$title rather than the field, so a proxy subclass that overrides the
     * accessor supplies the value.
     */
    public String getTitle() {
        return realmGet$title();
    }

    /**
     * Uses the accessor for the same reason as getTitle.
     */
    public double getPrice() {
        return realmGet$price();
    }

    @Override
    public int realmGet$category_id() {
        return category_id;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public double realmGet$price() {
        return price;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public int realmGet$stock() {
        return stock;
    }

    @Override
    public int realmGet$store_id() {
        return store_id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$category_id(int category_id) {
        this.category_id = category_id;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$price(double price) {
        this.price = price;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$stock(int stock) {
        this.stock = stock;
    }

    @Override
    public void realmSet$store_id(int store_id) {
        this.store_id = store_id;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

}
