// Stand-in for the host platform: date format patterns.
package kd.hr.hbp.common.util;

public interface DatePattern {
    String YYYY_MM_DD_PURE = "yyyyMMdd";
}
