/*
 * Plain public-field record of a card: its ids, number, title, amount and code.
 */
package com.calvirix.rfid.entity;

public class Card {

    public int id;

    public int store_id;

    public int user_id;

    public int num;

    public String title;

    public double amount;

    public String code;

}
