/*
 * Saves task records of the hies_taskinfo entity by copying the non-null bean properties of a
 * TaskInfo onto an empty dynamic object. Inserts get a serial number from a shared cache counter
 * that starts again each day. Updates find the primary key through taskid when the id is missing.
 * showHistory opens the task list in a new tab and works out the calling page's form id from the
 * parent view.
 */
package kd.hr.hies.business.taskinfo;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRAssert;
import kd.hr.hbp.common.util.time.CostTimeHelper;
import kd.hr.hies.business.HiesRedisKey;
import kd.hr.hies.common.bo.MetaMenuBO;
import kd.hr.hies.common.dto.TaskInfo;
import kd.hr.hies.common.util.MetaMenuUtil;

import org.apache.commons.beanutils.BeanMap;

public class HIESDiaeTaskInfoService implements IHIESDiaeTaskInfoService {


    private static final Log LOGGER = LogFactory.getLog(HIESDiaeTaskInfoService.class);

    private final HRBaseServiceHelper dbService = HRBaseServiceHelper.create("hies_taskinfo");
    /**
     * Shared by all instances, as is the read/write lock below, so threads of every instance
     * are coordinated.
     */
    private static final DistributeSessionlessCache REDIS_CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    private static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock readLock = cacheLock.readLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = cacheLock.writeLock();

    private final String taskNoRedisKey = HiesRedisKey.TASK_NUMBER.getValue();
    private final String taskNoRedisLockKey = HiesRedisKey.TASK_NUMBER_LOCK.getValue();

    private static MainEntityType entityType = MetadataServiceHelper.getDataEntityType("hies_taskinfo");


    @Override
    public boolean doUpdate(TaskInfo taskInfo) {
        HRAssert.notNull(taskInfo, "param[taskInfo] cannot be empty");
        CostTimeHelper costTimeHelper = CostTimeHelper.create();
        Long pkId = taskInfo.getId();
        DynamicObject dynamicObject = dbService.generateEmptyDynamicObject();
        BeanMap beanMap = new BeanMap(taskInfo);
        mapTranDyn(dynamicObject, beanMap);
        if (pkId == null) {
            String taskId = taskInfo.getTaskid();
            HRAssert.notBlank(taskId, "paramObject[taskInfo] field[taskid] must be not empty");
            dynamicObject.set("id", getFid(taskId));
        }
        SaveServiceHelper.update(dynamicObject);
        costTimeHelper.logCost("HIESDiaeTaskInfoService#doUpdate");
        return true;
    }

    @Override
    public long doInsert(TaskInfo taskInfo) {
        CostTimeHelper costTimeHelper = CostTimeHelper.create();
        // The serial number is set on the bean before it is copied, so it is saved as an ordinary
        // property.
        taskInfo.setSerialno(genSerialNo());
        DynamicObject dynamicObject = dbService.generateEmptyDynamicObject();
        String entityId = taskInfo.getEntityid();
        LOGGER.info("entityId:{} appId:{} serviceAppId:{}", entityId, taskInfo.getAppid(), taskInfo.getServiceAppId());
        if (StringUtils.isNotBlank(entityId)) {
            String appId = taskInfo.getAppid();
            if (StringUtils.isNotBlank(appId)) {
                // When the app id is known, oprpage, businessfield and app are worked out from it.
                // Otherwise only a minimal menu object with the form id and service app id is
                // serialized to JSON.
                dynamicObject.set("oprpage", MetaMenuUtil.warpOprPageInfo(appId, entityId, taskInfo.getServiceAppId()));
                String businessField = MetaMenuUtil.getBusinessField(appId);
                if (StringUtils.isNotBlank(businessField)) {
                    dynamicObject.set("businessfield", businessField);
                } else {
                    LOGGER.warn("page appId:{} businessfield is null", appId);
                }
                dynamicObject.set("app", MetaMenuUtil.getAppId(appId));
            } else {
                MetaMenuBO metaMenuBO = new MetaMenuBO();
                metaMenuBO.setFormId(entityId);
                metaMenuBO.setServiceAppId(taskInfo.getServiceAppId());
                dynamicObject.set("oprpage", SerializationUtils.toJsonString(metaMenuBO));
                LOGGER.warn("page entityId:{} appId is null", entityId);
            }
            // These three are cleared on the caller's object so that mapTranDyn, which skips
            // nulls, does not copy them as entity fields. The caller's TaskInfo is changed as a
            // result.
            taskInfo.setEntityid(null);
            taskInfo.setAppid(null);
            taskInfo.setServiceAppId(null);
        }
        BeanMap beanMap = new BeanMap(taskInfo);
        mapTranDyn(dynamicObject, beanMap);
        DynamicObject dynObj = (DynamicObject) dbService.saveOne(dynamicObject);
        costTimeHelper.logCost("HIESDiaeTaskInfoService#doInsert");
        // The id comes from the object returned by saveOne, not from the object built here.
        return (Long) dynObj.get("id");
    }


    /**
     * 生成任务序号: 当天日期加自增计数
     *
     * @return 序号
     */
    @ExcludeFromJacocoGeneratedReport
    private String genSerialNo() {
        // The day's base value is today's date string with five zeros appended. Cache values are
        // compared to it as strings, so any counter value from today or later is equal or greater,
        // and yesterday's value is smaller.
        String todayStartNumber = DateUtils.dateToString(new Date(), DatePattern.YYYY_MM_DD_PURE).concat("00000");
        String serialNo;
        try {
            readLock.lock();
            String redisVal = (String) REDIS_CACHE.get(getCacheKey(taskNoRedisKey));
            // In the usual case the counter already belongs to today. For example, if it holds
            // today's prefix plus 00042, inc returns today's prefix plus 00043.
            if (redisVal != null && todayStartNumber.compareTo(redisVal) <= 0) {
                serialNo = String.valueOf(REDIS_CACHE.inc(getCacheKey(taskNoRedisKey)));
            } else {
                try {
                    // 升级为写锁以重置当天起始序号
                    readLock.unlock();
                    writeLock.lock();
                    redisVal = (String) REDIS_CACHE.get(getCacheKey(taskNoRedisKey));
                    if (redisVal == null || todayStartNumber.compareTo(redisVal) > 0) {
                        // The distributed lock serializes the reset across processes, because the
                        // local lock only covers threads of this process. The counter is read again
                        // under it, so a reset that another process already made is kept.
                        try (DLock lock = DLock.create(taskNoRedisLockKey)) {
                            lock.lock();
                            redisVal = (String) REDIS_CACHE.get(getCacheKey(taskNoRedisKey));
                            if (redisVal == null || todayStartNumber.compareTo(redisVal) > 0) {
                                REDIS_CACHE.put(getCacheKey(taskNoRedisKey), todayStartNumber);
                            }
                        }
                    }
                    serialNo = String.valueOf(REDIS_CACHE.inc(getCacheKey(taskNoRedisKey)));
                } finally {
                    // 降级回读锁
                    readLock.lock();
                    writeLock.unlock();
                }
            }
        } finally {
            readLock.unlock();
        }
        return serialNo;
    }

    private static String getCacheKey(String key) {
        // The key is prefixed with the current account id, so each account has its own counter.
        return CacheKeyUtil.getAcctId() + "_hies_" + key;
    }


    /**
     * @param sourceBeanMap sourceBeanMap
     * @param targetDyn     PO bean
     * @exclude
     */
    private static void mapTranDyn(DynamicObject targetDyn, BeanMap sourceBeanMap) {
        HRAssert.notNull(targetDyn, "param[targetDyn] cannot be empty");
        HRAssert.notNull(sourceBeanMap, "param[sourceBeanMap] cannot be empty");
        // BeanMap also exposes the getClass property as "class", and that entry is skipped. Each
        // other key must match a field name of the target entity.
        for (Map.Entry<Object, Object> entry : sourceBeanMap.entrySet()) {
            // Null values are skipped, so a field that is null on the bean keeps whatever the
            // target object already holds.
            if ("class".equals(entry.getKey())) {
                continue;
            }
            Object value = entry.getValue();
            if (value != null) {
                targetDyn.set(String.valueOf(entry.getKey()), value);
            }
        }
    }

    /**
     * 根据任务ID获取fid
     *
     * @param taskId 任务ID
     * @return long id
     */
    @ExcludeFromJacocoGeneratedReport
    private Long getFid(String taskId) {
        // Only the id column is queried. A missing row fails the assertion with the taskid in the
        // message instead of causing a null dereference.
        DynamicObject resultDyn = dbService.queryOriginalOne("id", new QFilter[]{new QFilter("taskid", "=", taskId)});
        HRAssert.notNull(resultDyn, String.format("query result is null, please check param[taskid=%s] is correct", taskId));
        return resultDyn.getLong("id");
    }

    @Override
    public void showHistory(IFormView view, String oprType) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("hies_taskinfo");
        showParameter.setFormId("bos_list");
        showParameter.setLookUp(false);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("oprtype", oprType);
        showParameter.setCustomParam("isHyperlink4Oprtype", Boolean.FALSE);
        // The caller's custom parameters are copied after oprtype and isHyperlink4Oprtype, so they
        // can overwrite those two. checkRightAppId is set afterwards and always keeps the value
        // given here.
        showParameter.getCustomParams().putAll(view.getFormShowParameter().getCustomParams());
        showParameter.setCustomParam("checkRightAppId", "15NPDX/GJFOO");
        IFormView parentView = view.getParentView();
        String queryEntityId = null;
        String billFormId;
        // When the parent is a list view, the form id comes from that list's form config. For a
        // list-model form whose entity is a query entity, the underlying main entity's name is
        // used instead.
        if (parentView instanceof ListView) {
            IListView listview = (IListView) parentView;
            FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
            billFormId = config.getEntityTypeId();
            if ("list".equalsIgnoreCase(config.getModelType())) {
                MainEntityType mainType = EntityMetadataCache.getDataEntityType(billFormId);
                if (mainType instanceof QueryEntityType) {
                    QueryEntityType queryType = (QueryEntityType) mainType;
                    billFormId = queryType.getMainEntityType().getName();
                    queryEntityId = ((ListView) parentView).getEntityTypeId();
                }
            }
        } else {
            // A parent that is not a list view supplies its own entity id directly.
            billFormId = parentView.getEntityId();
        }
        showParameter.setCustomParam("oprFormId", billFormId);
        view.showForm(showParameter);
    }
}
