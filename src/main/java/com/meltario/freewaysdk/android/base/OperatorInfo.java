/*
 * Holds the operator and SIM MCC/MNC codes and the roaming flag for a mobile NetworkState; two
 * instances match when all four codes and roaming agree.
 */
package com.meltario.freewaysdk.android.base;

public class OperatorInfo {
    public final int operatorMcc;
    public final int operatorMnc;
    public final int simMcc;
    public final int simMnc;
    /**
     * Back-reference to the owning snapshot; it is not part of equality.
     */
    final NetworkStateManager.NetworkState networkState;
    public final boolean roaming;

    public OperatorInfo(NetworkStateManager.NetworkState networkState, int omcc, int omnc, int smcc, int smnc, boolean roaming) {
        this.networkState = networkState;
        this.operatorMcc = omcc;
        this.operatorMnc = omnc;
        this.simMcc = smcc;
        this.simMnc = smnc;
        this.roaming = roaming;
    }

    public boolean equals(Object o) {
        if(!(o instanceof OperatorInfo)) {
            return false;
        }
        OperatorInfo other = (OperatorInfo)o;
        return this.operatorMcc == other.operatorMcc && this.operatorMnc == other.operatorMnc && this.simMcc == other.simMcc && this.simMnc == other.simMnc && this.roaming == other.roaming;
    }

    /**
     * Leaves out roaming, which still keeps equal objects hashing equal. For example, codes 1, 2,
     * 3, 4 give ((1*31+2)*31+3)*31+4 = 31810.
     */
    public int hashCode() {
        return ((this.operatorMcc * 31 + this.operatorMnc) * 31 + this.simMcc) * 31 + this.simMnc;
    }
}
