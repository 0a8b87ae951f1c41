/*
 * One display row of the visitors list, with up to four visitors in fixed slots that
 * MyVistorAdapter reads by position. The adapter hides any null slot. The fields are public and
 * are also exposed through getters and setters.
 */
package com.dalvotor.gagamatch.me;

public class VisitorItem {
	
	public VisitorObject visitor1;
	public VisitorObject visitor2;
	public VisitorObject visitor3;
	public VisitorObject visitor4;
	
	
	public VisitorObject getVisitor1() {
		return visitor1;
	}
	public void setVisitor1(VisitorObject visitor1) {
		this.visitor1 = visitor1;
	}
	public VisitorObject getVisitor2() {
		return visitor2;
	}
	public void setVisitor2(VisitorObject visitor2) {
		this.visitor2 = visitor2;
	}
	public VisitorObject getVisitor3() {
		return visitor3;
	}
	public void setVisitor3(VisitorObject visitor3) {
		this.visitor3 = visitor3;
	}
	public VisitorObject getVisitor4() {
		return visitor4;
	}
	public void setVisitor4(VisitorObject visitor4) {
		this.visitor4 = visitor4;
	}
	
	
}
