/*
 * Serializable invoice choice with an int type, an int ID and a title. All three are set once by
 * the constructor and then only read.
 */
package com.selrovio.doctor.entity;

import java.io.Serializable;

/**
 * 发票
 */
public class Invoice implements Serializable {

	private int invoiceType;
	private int invoiceID;
	private String invoiceTitle;

	public Invoice(int invoiceType, int invoiceID, String invoiceTitle) {
		this.invoiceType = invoiceType;
		this.invoiceID = invoiceID;
		this.invoiceTitle = invoiceTitle;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public int getInvoiceID() {
		return invoiceID;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}
}
