/*
 * Serializable, read-only record of a finished paper: its own id, the paper it belongs to and the
 * total score reached.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * 已做过的问卷记录
 */
public class PLSurveyRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String paper_id;
	private double total_score;
	public String getId() {
		return id;
	}
	public String getPaper_id() {
		return paper_id;
	}
	public double getTotal_score() {
		return total_score;
	}
}
