/*
 * Serializable, read-only summary of a paper: its id, its name and how many times it has been
 * taken.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * 心理测试问卷
 */
public class PLSurveyPaper implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private int testedNum;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getTestedNum() {
		return testedNum;
	}
}
