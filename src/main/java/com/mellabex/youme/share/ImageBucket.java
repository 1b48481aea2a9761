/*
 * Plain holder for one photo album: its name, its images and a count that starts at zero.
 */
package com.mellabex.youme.share;

import java.util.List;

/**
 * 相册文件夹实体类
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
