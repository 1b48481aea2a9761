/*
 * Plain holder for one image's id and paths; it is Serializable so lists of these can be passed in
 * Intent extras.
 */
package com.mellabex.youme.share;

import java.io.Serializable;

/**
 * 文件夹里面的图像实体类
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected=false;
}
