/*
 * Top level of a survey record detail response, with an int result code beside a
 * PLSurveyDetailData body that holds the question and result lists.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * 检测记录详情内容实体类
 */
public class PLSurveyDetailRoot implements Serializable {
	private static final long serialVersionUID = 1L;
	private int result;
	private PLSurveyDetailData data;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public PLSurveyDetailData getData() {
		return data;
	}
	public void setData(PLSurveyDetailData data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "PLSurveyDetailRoot [result=" + result + ", data=" + data + "]";
	}
}
