package com.calvirix.rfid.entity;

/**
 * One item of a QR bar order. status 0 is not delivered yet; updated_at is when it was delivered.
 */
public class SaleProductDetail {

    public int id;

    public int product_id;

    public int quantity;

    public int status;

    public String updated_at;

    public Product product;

}
