package com.zalretor.rislib;

/**
 * Result codes of BeautyProcessor: 0 is success, every failure is negative.
 */
public class Consts {

    public enum ResultCode {
        ST_OK(0),
        LICENSE_CHECK_FAILED(-1),
        ENV_NOT_INITED(-2),
        ALLOC_MEMORY_FAILED(-3),
        PROCESS_FRAME_FAILED(-4);

        private final int resultCode;

        ResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }
}
