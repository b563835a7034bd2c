/*
 * Groups the cart by shop: each ShopCart is one shop with its Cart items, and both levels carry a
 * checked flag for the UI. The checked fields are transient, so Gson skips them and they are false
 * after parsing.
 */
package com.selrovio.doctor.entity;

import java.util.ArrayList;

/**
 * 购物车中一个店铺及其药品。checked 是界面上的勾选状态，不来自服务器。
 */
public class ShopCart {

	private String shop;
	private ArrayList<Cart> medicine;
	private transient boolean checked;

	public String getShop() {
		return shop;
	}

	public ArrayList<Cart> getMedicine() {
		return medicine;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setIsChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * 购物车中的一个药品
	 */
	public static class Cart {

		private int id;
		private String medicineName;
		private String photoUrl;
		/**
		 * Price is a double here, unlike the string price in Medichine.
		 */
		private double price;
		private int quantity;
		private int isValid;
		private transient boolean checked;

		public int getId() {
			return id;
		}

		public String getMedicineName() {
			return medicineName;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public double getPrice() {
			return price;
		}

		public int getQuantity() {
			return quantity;
		}

		/**
		 * Quantity is the only data field that can be changed after parsing.
		 */
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public int getIsValid() {
			return isValid;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setIsChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
