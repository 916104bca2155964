/*
 * Holds one billing line as five strings exactly as received, with no parsing. It is not
 * Serializable, so unlike most beans in this package it cannot be passed as a Serializable Intent
 * extra.
 */
package com.biz.dataManagement;

/**
 * One billing history line of the owner's account. payment_status "0" means unpaid.
 */
public class PTBill {
    private String invoice_ref = "";
    private String charge_date = "";
    /**
     * The total is text, so any arithmetic or formatting must parse it first.
     */
    private String total_price = "";
    private String payment_method = "";
    /**
     * Compared as a string, and the empty default does not equal "0", so a bill whose status was
     * never set does not read as unpaid.
     */
    private String payment_status = "";

    public String getInvoice_ref() {
        return invoice_ref;
    }

    public void setInvoice_ref(String invoice_ref) {
        this.invoice_ref = invoice_ref;
    }

    public String getCharge_date() {
        return charge_date;
    }

    public void setCharge_date(String charge_date) {
        this.charge_date = charge_date;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }
}
