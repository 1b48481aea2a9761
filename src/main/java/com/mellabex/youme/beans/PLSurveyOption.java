/*
 * Serializable, read-only answer option of a question: its label, its score as a double and its
 * text.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * 题目选项
 */
public class PLSurveyOption implements Serializable {
	private static final long serialVersionUID = 1L;
	private String no;
	private double score;
	private String content;
	public String getNo() {
		return no;
	}
	public double getScore() {
		return score;
	}
	public String getContent() {
		return content;
	}
}
