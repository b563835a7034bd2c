/*
 * Plain holder for one video's ID, size, duration, file path and title.
 */
package com.selrovio.doctor.michat.chat.entity;

public class VideoEntity {

	public int ID;
	public int size;
	public int duration;
	public String filePath;
	public String title;
}
