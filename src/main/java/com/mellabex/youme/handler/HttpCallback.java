package com.mellabex.youme.handler;

/**
 * error receives a String, while success and finish hand back an Object.
 */
public interface HttpCallback {
	/**
	 * 
	 * @param code
	 * @param result
	 * 请通过转型获得相应的数据
	 */
	void success(int code,Object result);

	void error(int code,String result);
	
    void  finish(int code,Object result);
	 
}
