/*
 * Groups one PLSurveyType with its list of PLSurveyPaper entries. It is the element type of the
 * json list in PLSurveyContent.
 */
package com.mellabex.youme.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取心理测试 的内容实体类
 */
public class PLSurveyJson implements Serializable {
	private static final long serialVersionUID = -7571696500191897670L;
	private PLSurveyType type;
	private ArrayList<PLSurveyPaper> paperlist;
	public ArrayList<PLSurveyPaper> getPaperlist() {
		return paperlist;
	}
	public void setPaperlist(ArrayList<PLSurveyPaper> paperlist) {
		this.paperlist = paperlist;
	}
	public PLSurveyType getType() {
		return type;
	}
	public void setType(PLSurveyType type) {
		this.type = type;
	}
	@Override
	public String toString() {
		// Prints paperlist before type, which is the reverse of the order the fields are declared
		// in.
		return "PLSurveyJson [paperlist=" + paperlist + ", type=" + type + "]";
	}
}
