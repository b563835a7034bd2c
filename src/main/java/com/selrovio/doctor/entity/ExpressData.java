/*
 * Shipment record holding the carrier company, the tracking number and a list of Express steps.
 * Each step pairs a context text with its time.
 */
package com.selrovio.doctor.entity;

import java.util.ArrayList;

/**
 * 物流信息
 */
public class ExpressData {

	private String company;
	private String expressNumber;
	private ArrayList<Express> express;

	public String getCompany() {
		return company;
	}

	public String getExpressNumber() {
		return expressNumber;
	}

	public ArrayList<Express> getExpress() {
		return express;
	}

	public static class Express {

		private String context;
		private String time;

		public String getContext() {
			return context;
		}

		public String getTime() {
			return time;
		}
	}
}
