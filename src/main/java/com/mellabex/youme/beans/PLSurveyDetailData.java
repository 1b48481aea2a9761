/*
 * Holds the body of a survey record detail and is the data of PLSurveyDetailRoot. plist pairs each
 * question with its options, and rlist holds the results.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 检测记录详情内容实体类
 */
public class PLSurveyDetailData implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<PLSurveyDetailPlist> plist;
	/**
	 * Both lists stay null until they are set, and nothing here ties their lengths together.
	 */
	private ArrayList<PLSurveyResult> rlist;
	public ArrayList<PLSurveyDetailPlist> getPlist() {
		return plist;
	}
	public void setPlist(ArrayList<PLSurveyDetailPlist> plist) {
		this.plist = plist;
	}
	public ArrayList<PLSurveyResult> getRlist() {
		return rlist;
	}
	public void setRlist(ArrayList<PLSurveyResult> rlist) {
		this.rlist = rlist;
	}
	@Override
	public String toString() {
		return "PLSurveyDetailData [plist=" + plist + ", rlist=" + rlist + "]";
	}
}
