/*
 * Plain record linking an account to a product, with a quantity and the product itself.
 */
package com.calvirix.rfid.entity;

public class Gift {

    public int id;

    public int account_id;

    public int product_id;

    public int quantity;

    public Product product;

}
