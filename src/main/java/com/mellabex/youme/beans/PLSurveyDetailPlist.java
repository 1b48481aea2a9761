/*
 * Pairs one PLSurveyQuestion with its list of PLSurveyOption choices, which makes one entry of the
 * plist in PLSurveyDetailData.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 检测记录详情内容实体类
 */
public class PLSurveyDetailPlist implements Serializable {
	private static final long serialVersionUID = 1L;
	private PLSurveyQuestion question;
	/**
	 * The options sit in a separate list rather than inside the question, so their order is
	 * whatever order the list was filled in.
	 */
	private ArrayList<PLSurveyOption> optionList;
	public PLSurveyQuestion getQuestion() {
		return question;
	}
	public void setQuestion(PLSurveyQuestion question) {
		this.question = question;
	}
	public ArrayList<PLSurveyOption> getOptionList() {
		return optionList;
	}
	public void setOptionList(ArrayList<PLSurveyOption> optionList) {
		this.optionList = optionList;
	}
	@Override
	public String toString() {
		return "PLSurveyDetailPlist [question=" + question + ", optionList="
				+ optionList + "]";
	}
}
