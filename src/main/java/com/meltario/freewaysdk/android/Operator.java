/*
 * Lists the operator kinds. Each constant has a fixed logic-type number plus a verifier and proxy
 * URL that EligibilityManager changes at run time and that are shared by every user of that
 * constant.
 */
package com.meltario.freewaysdk.android;

public enum Operator {
	ATT(1),
	OTHERS(2),
	DUMMY(-1);
	
	private final int eligibilityLogicType;
	private EligibilityChecker verifier;
	private String cspProxyUrl;
    
	Operator(int eligibilityLogicType) {
		this.eligibilityLogicType = eligibilityLogicType;
	}

	public String getCspProxyUrl() {
		return cspProxyUrl;
	}
	
	public int getEligibilityLogicType() {
		return eligibilityLogicType;
	}
	
	public EligibilityChecker getVerifier() {
		return verifier;
	}
	
	public void setCspProxyUrl(String proxyUrl) {
        this.cspProxyUrl = proxyUrl;
    }
	public void setVerifier(EligibilityChecker verifier) {
		this.verifier = verifier;
	}
}
