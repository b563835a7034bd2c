/*
 * Serializable order record holding an id, pay sum, int status, creation time, an int transit pay
 * value and lists of medicine entries and Appraise entries. Appraise is a non-static inner class
 * that carries the medicine id, content, result and item id of one appraisal. All the members are
 * plain accessors with no validation.
 */
package com.selrovio.doctor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单详情
 */
public class Order implements Serializable {

	private String orderID;
	/**
	 * The pay sum is kept as a string, while transitPay below is an int; this class converts
	 * neither of them.
	 */
	private String paySum;
	/**
	 * A plain int whose values are not checked here; it defaults to 0.
	 */
	private int status;
	private String creatTime; // 创建时间
	private ArrayList<Medichine> medichine;
	private ArrayList<Appraise> appraise;
	private int transitPay;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getPaySum() {
		return paySum;
	}

	public void setPaySum(String paySum) {
		this.paySum = paySum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public ArrayList<Appraise> getAppraise() {
		return appraise;
	}

	public void setAppraise(ArrayList<Appraise> appraise) {
		this.appraise = appraise;
	}

	public ArrayList<Medichine> getMedichine() {
		return medichine;
	}

	public void setMedichine(ArrayList<Medichine> medichine) {
		this.medichine = medichine;
	}

	/**
	 * Non-static, so a new Appraise needs an enclosing Order instance.
	 */
	public class Appraise implements Serializable {
		private String medicineID;
		private String appContent;
		private String appResult;
		private String itemID;
		
		
		/**
		 * Stores each argument as given, nulls included.
		 */
		public Appraise(String medicineID, String appContent, String appResult, String itemID) {
			super();
			this.medicineID = medicineID;
			this.appContent = appContent;
			this.appResult = appResult;
			this.itemID = itemID;
		}
		
		
		
		/**
		 * Sets every field to an empty string rather than leaving it null, so the getters return
		 * non-null values until a setter stores null.
		 */
		public Appraise() {
			super();
			this.medicineID = "";
			this.appContent = "";
			this.appResult = "";
			this.itemID = "";
		}



		public String getMedicineID() {
			return medicineID;
		}

		public void setMedicineID(String medicineID) {
			this.medicineID = medicineID;
		}

		public String getAppContent() {
			return appContent;
		}

		public void setAppContent(String appContent) {
			this.appContent = appContent;
		}

		public String getAppResult() {
			return appResult;
		}

		public void setAppResult(String appResult) {
			this.appResult = appResult;
		}

		public String getItemID() {
			return itemID;
		}

		public void setItemID(String itemID) {
			this.itemID = itemID;
		}

	}

	public int getTransitPay() {
		return transitPay;
	}

	public void setTransitPay(int transitPay) {
		this.transitPay = transitPay;
	}

}
