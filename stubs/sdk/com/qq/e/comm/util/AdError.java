// Stand-in for the Tencent GDT ad SDK (com.qq.e.*): the error that a failed ad request reports.
package com.qq.e.comm.util;

public class AdError {
    private final String errorMsg;

    public AdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
