/*
 * Gives the multithreaded import framework its fixed tuning defaults and reads its runtime
 * switches from ConfigurationUtil by key. Each reader fetches the configured string with a
 * built-in default. The integer readers parse that string and return the same default if anything
 * throws, so a bad entry falls back to the default instead of failing. Nothing here caches a
 * value, so every call reads the configuration again. getAllConfigInfo calls every reader once and
 * returns the results keyed by configuration key, as a snapshot for monitoring.
 */
package kd.hr.hies.common.constant;

import java.util.HashMap;
import java.util.Map;

import kd.bos.util.ConfigurationUtil;

/**
 * 多线程框架配置信息获取。
 *
 */
public interface MCConfigConstant {

    // region 默认值配置

    /**
     * 监控线程超时时间
     * 如果文件解析、数据校验、分发任务的线程执行超出该值，将被判定失败（超时），避免执行超时导致任务没有结束。
     */
    int MONITOR_TIMEOUT = 10;

    /**
     * 推动任务向队列中存储超时时间
     * 单位：分钟
     */
    int PUT_QUEUE_TIMEOUT = 10;
    /**
     * dataFile拆分为多个dataTask对象处理的时候，每个dataTask对象记录的行数，逗号分割，左开右闭读取，如[0,20]，读取第1-20行数据
     */
    int VALIDATE_BATCH_SIZE = 1000;
    /**
     * 处理数据拆分为多线程处理的时候，每个线程处理的记录数
     */
    int WORKER_BATCH_SIZE = 1000;
    /**
     * 事务提交数据的批次大小
     */
    int DB_TRAN_BATCH_SIZE = 50;
    /**
     * 操作建议多线程处理的批次大小
     */
    int MIN_OP_SUGGEST_BATCH_SIZE = 100;
    /**
     * 操作建议多线程处理的线程数
     */
    int MIN_OP_SUGGEST_THREADS = 1;
    /**
     * 数据导入的线程池中存活时间，单位为秒
     */
    int RUN_TASK_TIME_OUT = 20;
    /**
     * 推送数据行到队列时的最大重试次数
     */
    int MAX_PUT_QUEUE_RETRY_TIMES = 100;
    /**
     * 单个excel文件的最大记录行数，超过这个就自动分割
     */
    int SPLIT_EXCEL_MAX_ROW_COUNT = 1048576;
    /**
     * 进度条更新监控线程循环间隔
     */
    int PROGRESSER_INTERVAL = 1000;
    /**
     * 中止作业执行时的状态检查间隔
     */
    int TERMINATOR_INTERVAL = 2000;
    /**
     * 状态监控线程循环间隔
     */
    int MONITOR_INTERVAL = 2000;
    /**
     * 剩余时间监控线程循环间隔
     */
    int TIME_REMAININGANALYSER_INTERVAL = 1000;
    /**
     * 普通算法预留的最小内存大小，单位为KB
     */
    int ALGO_MIN_REMAIN_MEMORY_SIZE = 3024;
    /**
     * 关联算法预留的最小内存大小，单位：KB
     */
    int ALGO_JOIN_MIN_REMAIN_MEMORY_SIZE = 1048;

    /**
     * 触发嵌套循环模式的临时数据库数据量阈值
     */
    int ALGO_RELATE_TEMP_DATA_NEST_LOOP_MODEL_THRESHOLD = 200000;
    /**
     * 触发嵌套循环模式后，临时F7数据库读取的分批读取批次大小
     */
    int ALGO_RELATE_TEMP_DATA_NEST_LOOP_MODEL_BATCH_SIZE = 1000;
    /**
     * 内存缓存大小（缓存多少条excel行，当超过5000条时，就将原有的数据刷入到临时文件中）
     */
    int EXCEL_ROW_ACCESS_WINDOW_SIZE = 5000;
    /**
     * 对账类题目中：最大的F7比对数量
     */
    int F7BD_QUERY_MAX_COUNT = 100000;
    /**
     * 对账类题目中，拍平的最大记录数
     */
    int F7BD_RELQUERY_MAX_COUNT = 10000;

    /**
     * Unlike its neighbours it carries no description, and no unit is stated here for 300.
     */
    int EHCACHE_DISK_CACHE_SIZE = 300;

    // endregion

    // region 配置项key

    /**
     * 是否离线调试，配置为True则所有数据中心业务线程的上下文可以在离线环境获取到，用于离线调试
     */
    String KEY_HR_HIES_DEBUGOFFLINETASK = "hr.hies.debugOffLineTask";
    /**
     * 是否禁用掉任务队列，如果禁用，那么整个作业处理是串行的，调度与监控都是在一个线程完成的
     */
    String KEY_HR_HIES_DISABLETASKQUEUE = "hr.hies.disableTaskQueue";
    /**
     * 数据中心任务调度过程是否打印日志，默认true
     */
    String KEY_HR_HIES_ISPRINTMONITORLOG = "hr.hies.isPrintMonitorLog";
    /**
     * 任务调度所使用的的最大线程数量 总分派线程数量是该值得2倍（包含数据校验与数据执行）
     */
    String KEY_HR_HIES_TASKDISPATCHER_MAXTHREAD = "hr.hies.taskDispatcher.maxThread";
    /**
     * 数据处理所使用的的最大线程数量
     */
    String KEY_HR_HIES_WORKER_MAXTHREAD = "hr.hies.worker.maxThread";
    /**
     * 中控机，且jvm的堆空间大小，单位为M，jvm的内存分配使用两个参数 -Xms512m -Xmx512m 来设定，JVM总内存大小为 -Xmx 的参数，以兆字节(m)或千字节(k)为单位。一般而言，最大值最好和初始化内存(-Xms)一样。
     */
    String KEY_HR_HIES_STAND_EXPENSE = "hr.hies.standExpense";
    /**
     * 作业处理框架一次最多执行的数据量
     */
    String KEY_HR_HIES_CALLOP_MAXBATCHSIZE = "hr.hies.callOpMaxBatchSize";
    /**
     * 队列大小
     */
    String KEY_HR_HIES_QUEUE_SIZE = "hr.hies.queueSize";
    /**
     * 对账类题目，F7缓存的最大数量
     */
    String KEY_HR_HIES_F7_CACHEMAXCOUNT = "hr.hies.cacheMaxCount";
    /**
     * 对账类题目，F7缓存使用堆外缓存。此处定义的是堆外内存大小。单位：M
     */
    String KEY_HR_HIES_F7_OUTJVMHEAP_SIZE = "hr.hies.outJVMHeapSize";
    // endregion

    /**
     * 获取所有的配置信息，主要用于监控整个框架的配置情况
     */
    static Map<String, Object> getAllConfigInfo() {
        // Initial capacity 16 holds the ten entries below without resizing, since the default load
        // factor 0.75 gives a threshold of 12.
        Map<String, Object> map = new HashMap<>(16);
        // Values are of mixed type (Boolean, Integer and one String), hence Map<String, Object>;
        // callers must cast per key.
        map.put(KEY_HR_HIES_DEBUGOFFLINETASK, debugOffLineTask());
        map.put(KEY_HR_HIES_DISABLETASKQUEUE, isDisableTaskQueue());
        map.put(KEY_HR_HIES_TASKDISPATCHER_MAXTHREAD, getTaskDispatcherMaxThread());
        // isPrintMonitorLog returns the raw configured text, so this entry is a String such as
        // 'true', not a Boolean.
        map.put(KEY_HR_HIES_ISPRINTMONITORLOG, isPrintMonitorLog());
        map.put(KEY_HR_HIES_WORKER_MAXTHREAD, getWorkerMaxThread());
        map.put(KEY_HR_HIES_STAND_EXPENSE, getStandExpense());
        map.put(KEY_HR_HIES_CALLOP_MAXBATCHSIZE, getCallOpMaxBatchSize());
        map.put(KEY_HR_HIES_QUEUE_SIZE, getQueueSize());
        map.put(KEY_HR_HIES_F7_CACHEMAXCOUNT, getF7CacheMaxCount());
        map.put(KEY_HR_HIES_F7_OUTJVMHEAP_SIZE, getOutJVMHeapSize());
        return map;

    }

    // region 配置项

    /**
     * 是否离线调试，配置为True则所有数据中心业务线程的上下文可以在离线环境获取到，用于离线调试
     */
    static boolean debugOffLineTask() {
        // Boolean.parseBoolean is true only for 'true' in any letter case; any other text, such as
        // 'yes' or '1', reads as false, so no exception handling is needed.
        return Boolean.parseBoolean(ConfigurationUtil.getString(KEY_HR_HIES_DEBUGOFFLINETASK, "false"));
    }

    /**
     * 是否禁用掉任务队列，如果禁用，那么整个作业处理是串行的，调度与监控都是在一个线程完成的
     */
    static boolean isDisableTaskQueue() {
        return Boolean.parseBoolean(ConfigurationUtil.getString(KEY_HR_HIES_DISABLETASKQUEUE, "false"));
    }

    /**
     * 任务调度所使用的的最大线程数量 总分派线程数量是该值得2倍（包含数据校验与数据执行）
     */
    static int getTaskDispatcherMaxThread() {
        try {
            // Parsed without a range check: a configured '0' or '-2' is returned as is.
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_TASKDISPATCHER_MAXTHREAD, "8"));
        } catch (Throwable t) {
            // Throwable covers NumberFormatException from text such as '8x' and any failure inside
            // ConfigurationUtil; both yield the default 8.
            return 8;
        }
    }

    /**
     * 数据中心任务调度过程是否打印日志，默认是true
     * 如果不想要打印日志，则请配置成：false
     */
    static String isPrintMonitorLog() {
        // Not parsed: the text comes back unchanged, so 'FALSE' or 'no' stays as given and the
        // caller decides what counts as off.
        return ConfigurationUtil.getString(KEY_HR_HIES_ISPRINTMONITORLOG, "true");
    }

    /**
     * 数据处理所使用的的最大线程数量
     */
    static int getWorkerMaxThread() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_WORKER_MAXTHREAD, "4"));
        } catch (Throwable t) {
            // Same fallback as the dispatcher setting: unparsable text gives 4, the same value as
            // the configured default.
            return 4;
        }
    }

    /**
     * 中控机，且jvm的堆空间大小，单位为M，jvm的内存分配使用两个参数 -Xms512m -Xmx512m 来设定，JVM总内存大小为 -Xmx 的参数，以兆字节(m)或千字节(k)为单位。一般而言，最大值最好和初始化内存(-Xms)一样。
     */
    static int getStandExpense() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_STAND_EXPENSE, "3000"));
        } catch (Throwable t) {
            // Any parse failure returns 3000, matching the default passed to getString, so a
            // missing key and a malformed one behave alike.
            return 3000;
        }
    }

    /**
     * 作业处理框架一次最多执行的数据量
     */
    static int getCallOpMaxBatchSize() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_CALLOP_MAXBATCHSIZE, "1000"));
        } catch (Throwable t) {
            // Falls back to 1000 on any failure, the same as when the key is absent.
            return 1000;
        }
    }

    /**
     * 队列大小
     */
    static int getQueueSize() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_QUEUE_SIZE, "3000"));
        } catch (Throwable t) {
            // Queue size falls back to 3000; a '0' or negative value is not caught here and passes
            // through.
            return 3000;
        }
    }

    /**
     * 对账类题目，F7缓存的最大数量
     */
    static int getF7CacheMaxCount() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_F7_CACHEMAXCOUNT, "1000"));
        } catch (Throwable t) {
            // Falls back to 1000 entries when the configured text cannot be parsed.
            return 1000;
        }
    }

    /**
     * 对账类题目，F7缓存使用堆外缓存。此处定义的是堆外内存大小。单位：M
     */
    static int getOutJVMHeapSize() {
        try {
            return Integer.parseInt(ConfigurationUtil.getString(KEY_HR_HIES_F7_OUTJVMHEAP_SIZE, "500"));
        } catch (Throwable t) {
            // Falls back to 500, in the unit given above, when parsing fails.
            return 500;
        }
    }
    // endregion
}
