/*
 * Read-only order summary: transit pay as an int, the receiver's name, telephone and address, and
 * the invoice type, title and ID. The receiver and invoice fields mirror those held by Address and
 * Invoice.
 */
package com.selrovio.doctor.entity;

/**
 * 订单详情（收货人、发票、运费）
 */
public class OrderDetails {

	private int transitPay;
	private String name;
	private String telephone;
	private String address;
	private int invoiceType;
	private String invoiceTitle;
	private int invoiceID;

	public int getTransitPay() {
		return transitPay;
	}

	public String getName() {
		return name;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAddress() {
		return address;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public int getInvoiceID() {
		return invoiceID;
	}
}
