/*
 * Serializable, read-only holder of one question's text.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * 题目
 */
public class PLSurveyQuestion implements Serializable {
	private static final long serialVersionUID = 1L;
	private String question;
	public String getQuestion() {
		return question;
	}
}
