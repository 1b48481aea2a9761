/*
 * A Thread subclass with no members of its own, so it behaves exactly like a plain Thread.
 */
package com.mellabex.youme.task;

public class PJ_GetCommonThread extends Thread{
}
