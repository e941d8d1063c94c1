/*
 * Names of the shared-cache keys the module uses. TASK_NUMBER holds the day's task serial counter;
 * HIESDiaeTaskInfoService prefixes it with the account id and "_hies_". TASK_NUMBER_LOCK names the
 * lock taken while that counter is reset; it is used as is, so it carries the module prefix itself.
 */
package kd.hr.hies.business;

public enum HiesRedisKey {

    TASK_NUMBER("task_number"),
    TASK_NUMBER_LOCK("hies_task_number_lock");

    private final String value;

    HiesRedisKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
