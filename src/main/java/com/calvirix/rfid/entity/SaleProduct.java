package com.calvirix.rfid.entity;

import java.util.ArrayList;

/**
 * QR bar order returned by pedidosQRBar and scanQRBar. status 0 is unpaid, any other value paid.
 */
public class SaleProduct {

    public int id;

    public String qrcode;

    public String table_number;

    public int status;

    public double total;

    public String created_at;

    public ArrayList<SaleProductDetail> details;

}
