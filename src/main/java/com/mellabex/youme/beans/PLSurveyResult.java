/*
 * Serializable, read-only result band: a name and a text tied to the score range from score_lower
 * to score_upper. No comparison logic lives here; callers test a total score against the two
 * bounds themselves.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * 问卷结果分段：得分在 score_lower 与 score_upper 之间时的结论
 */
public class PLSurveyResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String content;
	private double score_lower;
	private double score_upper;
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public double getScore_lower() {
		return score_lower;
	}
	public double getScore_upper() {
		return score_upper;
	}
}
