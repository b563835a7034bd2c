/*
 * Holds a list of comments and a list of image URL wrappers, both null until their setters are
 * called.
 */
package com.selrovio.doctor.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人中心页面
 */
public class MeDetail {

	private ArrayList<MeComment> gList;
	private ArrayList<ImageUrl> image;

	
	public ArrayList<MeComment> getgList() {
		return gList;
	}
	public void setgList(ArrayList<MeComment> gList) {
		this.gList = gList;
	}
	public ArrayList<ImageUrl> getImage() {
		return image;
	}
	public void setImage(ArrayList<ImageUrl> image) {
		this.image = image;
	}



	/**
	 * As a non-static inner class, an ImageUrl can only be built with "new" through an enclosing
	 * MeDetail instance.
	 */
	public class ImageUrl implements Serializable{
		
		private String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		
		
	}
	
}
