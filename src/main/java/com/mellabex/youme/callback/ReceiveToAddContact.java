/*
 * Callback interface through which an implementer receives one int count.
 */
package com.mellabex.youme.callback;

/*
 * 接收带加粉丝 and 带审核的 回调接口
 */
public interface ReceiveToAddContact {
  public void callback(int count);
}
