/*
 * Holds the second level of the survey list. It has a list of PLSurveyRecord items and a list of
 * PLSurveyJson groups, where each group pairs a survey type with its papers.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取心理测试 第二层实体类
 */
public class PLSurveyContent implements Serializable {
	private static final long serialVersionUID = -5301407089861006014L;
	/**
	 * The accessors are spelled getpList and setpList, with a lowercase p.
	 */
	private ArrayList<PLSurveyRecord> pList;
	private ArrayList<PLSurveyJson> json;
	public ArrayList<PLSurveyRecord> getpList() {
		return pList;
	}
	public void setpList(ArrayList<PLSurveyRecord> pList) {
		this.pList = pList;
	}
	public ArrayList<PLSurveyJson> getJson() {
		return json;
	}
	public void setJson(ArrayList<PLSurveyJson> json) {
		this.json = json;
	}
	@Override
	public String toString() {
		return "PLSurveyContent [pList=" + pList + ", json=" + json + "]";
	}
}
