/*
 * Carries a click type and its target object as a view's tag, which MainActivity reads when the
 * view is clicked.
 */
package com.belmeno;

public class MyTransfer {
	public enum clickType{ back,close,next,text,map,poi,route,me,web,dialog,banner }
	public Object obj;
	public clickType clickTipus;
	
	public MyTransfer(clickType ctyp,Object obj) {
	this.obj = obj;
	clickTipus = ctyp;
	}
}
