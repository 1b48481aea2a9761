/*
 * Declares an empty BaseActivity subclass with no behaviour of its own.
 */
package com.mellabex.youme.activity;

public class LoginActivity_huanxin extends BaseActivity  {

}
