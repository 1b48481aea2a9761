/*
 * Serializable, read-only holder of one category name.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;

/**
 * 问卷类别
 */
public class PLSurveyType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type_name;
	public String getType_name() {
		return type_name;
	}
}
