// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): the common part of its SWIG-style enum classes.
package org.pjsip.pjsua2;

abstract class SwigEnum {
	private final String swigName;
	private final int swigValue;

	SwigEnum(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}
}
