/*
 * Plain data holder for one video's id, duration, title, size and file path.
 */
package com.mellabex.youme.domain;

public class VideoEntity {
	public int ID;//id
	public int duration;//时长
	public String title;//名称
	public int size;//大小
	public String filePath;//路径

}
