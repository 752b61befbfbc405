/*
 * Throws an unchecked ServiceException that carries a code when a condition holds, and logs the
 * message first; the overloads default the code to 500 or test an updated-row count.
 */
package com.eltavel.sdk.util;

import lombok.Getter;

import org.slf4j.Logger;

public class ExceptionUtils {

    /**
     * 条件成立时记日志并抛出带错误码的异常
     */
    public static void createException(Logger log, boolean condition, String code, String msg) {
        if (condition) {
            log.error(msg);
            throw new ServiceException(code, msg);
        }
    }

    public static void createException(Logger log, boolean condition, String msg) {
        createException(log, condition, "500", msg);
    }

    /**
     * 没有更新任何行时抛出
     */
    public static void createException(Logger log, int rows, String msg) {
        // A count of 0 and a negative count both throw; for example, an UPDATE that matched
        // nothing returns 0.
        createException(log, rows <= 0, msg);
    }

    @Getter
    public static class ServiceException extends RuntimeException {
        private final String code;

        public ServiceException(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
