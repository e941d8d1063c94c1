// Stand-in for the host platform: argument checks that fail with a business exception.
package kd.hr.hbp.common.util;

import kd.bos.exception.KDBizException;

public class HRAssert {

    private HRAssert() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new KDBizException(message);
        }
    }

    public static void notBlank(String value, String message) {
        if (value == null || value.trim().isEmpty()) {
            throw new KDBizException(message);
        }
    }

    public static void notEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new KDBizException(message);
        }
    }
}
