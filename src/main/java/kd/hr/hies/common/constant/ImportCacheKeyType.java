/*
 * Task types under which task cache keys are kept: "import" for import tasks, "export" for
 * export tasks. They are compared with String.equals, so callers pass these same strings.
 */
package kd.hr.hies.common.constant;

public interface ImportCacheKeyType {

    String IMPORT = "import";

    String EXPORT = "export";
}
