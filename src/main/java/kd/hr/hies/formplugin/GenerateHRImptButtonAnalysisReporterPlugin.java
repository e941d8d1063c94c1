/*
 * Scans page metadata for buttons and dropdown items bound to HR import/export operation types,
 * lists them in entry grids, and can summarise earlier saved scans. The first button loads pages
 * by cloud, application, page number or all pages, splits them across pooled worker tasks that
 * fill shared concurrent maps with each page's matching buttons and enabled plugins, and then
 * waits on a latch. After that it asks a remote service, once per application, which plugins are
 * hies plugins, and writes the button, error and optional template grids. For cloud scans with
 * saving on, it also replaces that cloud's stored rows. The second button reads every stored row,
 * counts by cloud, application and page, and writes system-wide and per-cloud totals. The lookup
 * maps are rebuilt on each click before workers read them, while allApps, ignoreApps and errors
 * are never cleared here and so build up across clicks.
 */
package kd.hr.hies.formplugin;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.form.BasedataFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.dto.Pair;
import kd.hr.hies.common.dto.Result;
import kd.hr.hies.common.util.MethodUtil;

/**
 * HR导入导出按钮分析报表插件
 */
@ExcludeFromJacocoGeneratedReport
public class GenerateHRImptButtonAnalysisReporterPlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(GenerateHRImptButtonAnalysisReporterPlugin.class);

    /**
     * Used only by getOpPlugin to fetch an operation's metadata as a JSON string.
     */
    private MetadataService metadataService = ServiceFactory.getService(MetadataService.class);

    /**
     * Maps an operation type to its localized display name, rebuilt by each click; a button counts
     * only when its operation's type is a key here.
     */
    private Map<String, String> hrImptOperate = null;

    /**
     * Application id to "number,cloudId". Readers split on the comma: part 0 is the application
     * number, which keys appPagePluginMap, and part 1 is the cloud id looked up in clouds.
     */
    private Map<String, String> apps = null;
    /**
     * Cloud id to cloud number, used to fill the cloud column and the stored txtcloud value.
     */
    private Map<String, String> clouds = null;
    /**
     * 本次解析涉及的所有应用。
     */
    private Set<String> allApps = new HashSet<>();
    /**
     * 校验插件时，如已确定报错，相同应用不再校验。
     */
    private Set<String> ignoreApps = new HashSet<>();
    /**
     * 调用插件识别服务时的报错内容。
     */
    private Set<String> errors = new HashSet<>();
    /**
     * 并发线程数。
     */
    private int threadcount = 1;


    @Override
    public void registerListener(EventObject e) {
        // Both buttons go to click, which branches on the clicked button's key.
        super.registerListener(e);
        // 绑定点击事件
        addClickListeners("buttonap", "buttonap2");
    }

    @Override
    public void click(EventObject evt) {
        // The start time feeds the total duration shown in the label at the end of the scan
        // branch.
        long start = System.currentTimeMillis();
        Button bt = (Button) evt.getSource();
        String op = bt.getKey();
        String type = (String) this.getModel().getValue("type");
        String vals = (String) this.getModel().getValue("val");
        String tc = (String) this.getModel().getValue("threadcount");
        String savedata = (String) this.getModel().getValue("savedata");
        String antpl = (String) this.getModel().getValue("antpl");
        // Integer.parseInt throws on an empty or non-numeric entry, so the thread count field must
        // hold a whole number. The same value sets both the number of page groups requested and
        // the latch count.
        threadcount = Integer.parseInt(tc);
        // These fields are rebuilt before any task is submitted because the worker threads read
        // hrImptOperate and apps while they process pages.
        hrImptOperate = initHrImptOperate();
        apps = initApp();
        clouds = initCloud();
        // Concurrent maps are needed here because several worker tasks write into them at the same
        // time, keyed by page number or application number.
        ConcurrentHashMap<String, String> errorPageMap = new ConcurrentHashMap<>(16);
        ConcurrentHashMap<String, Map<String, List<String>>> appPagePluginMap = new ConcurrentHashMap<>(16);
        ConcurrentHashMap<String, Map<String, String>> allPageMap = new ConcurrentHashMap<>(16);
        if ("buttonap".equals(op)) {
            // All three result grids are emptied first, so the output reflects only this run.
            this.clearEntry("entryentity");
            this.clearEntry("entryentity1");
            this.clearEntry("entryentity2");
            DynamicObjectCollection all = loadAllPages(type);
            // loadAllPages adds a filter that can never match when the value field is blank, so a
            // blank entry also ends here with this tip after the error notification.
            if (all.size() == 0) {
                this.getView().showTipNotification("no pages find.type=" + type + ",vals=" + vals);
                return;
            }
            // The collection is copied into a plain list so averageAssign can group the pages, one
            // list per submitted task.
            List<DynamicObject> dynamicObjects = Arrays.asList(all.toArray(new DynamicObject[0]));
            List<List<DynamicObject>> splitlists = MethodUtil.averageAssign(dynamicObjects, threadcount);
            //计数子线程任务完成情况
            MyHRUnifiedTaskType taskType = new MyHRUnifiedTaskType();
            // Each task counts down once in its finally block, so await returns only after every
            // task has finished, even when a task fails part-way.
            CountDownLatch latch = new CountDownLatch(threadcount);
            splitlists.forEach(item -> {
                // The current request and operation contexts are passed along with each task, so
                // the worker runs under the caller's context.
                HRThreadExecutorService.submit(() -> {
                    try {
                        // Pages are handled one at a time inside a task. Each page's work is
                        // wrapped in its own try, so one failing page is recorded and the loop
                        // moves on to the next.
                        for (DynamicObject page : item) {
                            String pageId = page.getString("id");
                            String pageNumber = page.getString("number");
                            String bizappid = page.getString("bizappid");
                            try {
                                // Reading the operation types can throw when neither the page nor
                                // its form's entity has entity metadata, which lands the page in
                                // errorPageMap.
                                Map<String, String> opTypeMap = getPageOpType(pageId);
                                // apps holds "number,cloudId", so split[0] is the application
                                // number. Pages are grouped under that number, not under bizappid.
                                String[] split = StringUtils.split(apps.get(bizappid), ",");
                                // computeIfAbsent on a ConcurrentHashMap is atomic, so two workers
                                // hitting the same application share one inner map instead of
                                // replacing each other's.
                                Map<String, List<String>> pagePluginMap = appPagePluginMap.computeIfAbsent(split[0], val -> new ConcurrentHashMap<>(16));
                                pagePluginMap.put(pageNumber, getPageListPlugin(pageId));
                                Map<String, String> btnMap = getButtonInfo(pageNumber, pageId, opTypeMap, bizappid);
                                // A page with no matching buttons still gets an entry here,
                                // holding an empty map, so it adds no rows later.
                                allPageMap.put(pageNumber, btnMap);
                            } catch (Exception e1) {
                                LOGGER.info("GenerateHRImptButtonAnalysisReporterPlugin_pageNumber={}", pageNumber);
                                // The exception message is kept per page number and later written
                                // to the error grid, one row per failed page.
                                errorPageMap.put(pageNumber, e1.getMessage());
                            }
                        }
                    } catch (Exception e1) {
                        // Only failures outside the per-page try reach here; they are logged, and
                        // the pages left in that group are not processed.
                        LOGGER.error(e1);
                    } finally {
                        latch.countDown();
                    }
                    // The lambda returns null so it can be submitted as a value-returning task.
                    return null;
                }, taskType, RequestContext.get(), OperationContext.get());
            });
            try {
                // The click handler blocks here until every group is done. An interrupt is only
                // logged, and the run goes on with whatever the maps hold.
                latch.await();
            } catch (InterruptedException e) {
                LOGGER.error(e);
            }
            long start1 = System.currentTimeMillis();
            // This runs on the calling thread only after all workers have finished, so
            // appPagePluginMap is complete when it is read.
            Map<String, Object> hiesPluginsMap = this.callPluginAnalysis(appPagePluginMap);
            long end1 = System.currentTimeMillis();

            //按云解析时保存本次解析结果
            if ("1".equals(savedata) && "cloud".equals(type)) {
                // Saving is limited to cloud scans because saveDataByCloud first deletes the
                // stored rows whose cloud equals the entered value, so the saved snapshot is
                // always a whole cloud.
                this.saveDataByCloud(allPageMap, appPagePluginMap, hiesPluginsMap);
            }
            // The error grid is written even when the button grid is empty, so pages that failed
            // are still visible.
            writeTable(allPageMap, appPagePluginMap, hiesPluginsMap);
            writeErrorTable(errorPageMap);
            if ("1".equals(antpl)) {
                // Template plugin analysis does not depend on the page scan; it reads the import
                // template configuration directly.
                Map<String, String> tplPlugin = getTplPlugin();
                writeTplTable(tplPlugin);
            }

            long end = System.currentTimeMillis();
            // The label shows total and service-call timings. The application sets and error
            // messages shown include those from earlier clicks, since those fields are never
            // cleared.
            Label labelap = this.getControl("labelap");
            StringBuilder msg = new StringBuilder();
            msg.append("expense all time:").append(end - start).append(" ms").append(System.lineSeparator());
            msg.append("callPluginAnalysis expense time:").append(end1 - start1).append(" ms").append(System.lineSeparator());
            msg.append("allAppIds:").append(String.join(",", allApps)).append(System.lineSeparator());
            msg.append("ignoreAppIds:").append(String.join(",", ignoreApps)).append(System.lineSeparator());
            msg.append("errors detail:").append(System.lineSeparator());
            errors.forEach(item -> msg.append(item).append(System.lineSeparator()));
            labelap.setText(msg.toString());
        } else if ("buttonap2".equals(op)) {
            // The scan-result grids are left as they are; only the two statistics grids are
            // refreshed.
            clearEntry("entryentity3");
            clearEntry("entryentity4");
            Pair<Map<String, Map<String, Map<String, Integer>>>,
                    Map<String, Map<String, Map<String, Integer>>>> pair = this.getAllsaveData();
            // Both maps are built row by row from the same stored data and share the same cloud
            // keys, so checking only the first is enough to detect no data.
            Map<String, Map<String, Map<String, Integer>>> functionMap = pair.getFirst();
            //如果结果为空，则提示无结果
            if (CollectionUtils.isEmpty(functionMap)) {
                this.getView().showTipNotification("no saveData find.");
                return;
            }
            //1.系统使用情况统计
            writeSysUsedTable(pair);
            //2.各云使用情况统计
            writeBizUsedTable(pair);
        }
    }


    /**
     * 根据类型获取页面信息
     *
     * @param type 类型：cloud、app、meta、all
     * @return dynamicObjectCollection
     */
    private DynamicObjectCollection loadAllPages(String type) {
        // Every branch keeps the base filter on the isv field, so only pages with that isv value
        // are ever returned.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
        QFilter qFilter = new QFilter("isv", "=", "kingdee");
        switch (type) {
            case "cloud": {
                String cloud = (String) this.getModel().getValue("val");
                // The cloud branch expects a cloud number and turns it into cloud ids and then
                // application ids before filtering pages by bizappid.
                if (StringUtils.isNotEmpty(cloud)) {
                    //查询云下的所有应用
                    List<Object> cloudPKIDs = getCloudPKIDByNumber(cloud);
                    // A null numbers argument means only the cloud ids narrow the applications,
                    // and applications whose number contains an underscore are dropped.
                    List<Object> ids = getAppPKIDByParams(cloudPKIDs, null);
                    qFilter.and(new QFilter("bizappid", "in", ids));
                } else {
                    //如果未输入编号，则不查询
                    qFilter.and(new QFilter("1", "<>", 1));
                    // With the always-false filter added just above, the query still runs but
                    // returns no rows, so click then shows its no-pages tip after this error.
                    showErrorNotification();
                }
                break;
            }
            case "app": {
                String apps = (String) this.getModel().getValue("val");
                // The value field is read as a comma-separated list of application numbers.
                String[] splitApps = StringUtils.split(apps, ",");
                if (splitApps.length > 0) {
                    // A null cloud list leaves only the application-number condition in
                    // getAppPKIDByParams.
                    List<Object> ids = getAppPKIDByParams(null, splitApps);
                    qFilter.and(new QFilter("bizappid", "in", ids));
                } else {
                    qFilter.and(new QFilter("1", "<>", 1));
                    showErrorNotification();
                }
                break;
            }
            case "meta": {
                String pageIds = (String) this.getModel().getValue("val");
                String[] splitPageIds = StringUtils.split(pageIds, ",");
                if (splitPageIds.length > 0) {
                    // The meta branch matches the entered values against page numbers, not page
                    // ids.
                    qFilter.and(new QFilter("number", "in", splitPageIds));
                } else {
                    qFilter.and(new QFilter("1", "<>", 1));
                    showErrorNotification();
                }
                break;
            }
            // The all option and any unknown type add no condition, so every page with the fixed
            // isv value is scanned.
            case "all":
            default:
                break;
        }
        // Only the fields the workers read are loaded: id for metadata reads, number as the result
        // key, and bizappid for application grouping.
        return helper.queryOriginalCollection("id,number,modeltype,bizappid", new QFilter[]{qFilter});
    }

    /**
     * 获取页面启用的表单插件及列表插件
     *
     * @param pageId pageId
     * @return list
     */
    private List<String> getPageListPlugin(String pageId) {
        // Only BasedataFormAp items add plugins: first the form's enabled plugins, then the
        // enabled plugins of each FormAp in its list metadata.
        FormMetadata metadata = (FormMetadata) MetadataDao.readMeta(pageId, MetaCategory.Form);
        // Duplicates are kept in order. callPluginAnalysis later collapses them into a set for
        // each application.
        List<String> plugins = new LinkedList<>();
        metadata.getItems().forEach(item -> {
            if (item instanceof BasedataFormAp) {
                BasedataFormAp bf = (BasedataFormAp) item;
                bf.getPlugins().forEach(pl -> {
                    if (pl.isEnabled()) {
                        plugins.add(pl.getClassName());
                    }
                });
                //列表元数据不为空时，取列表启用的插件
                if (bf.getListMeta() != null) {
                    bf.getListMeta().getItems().forEach(listItem -> {
                        if (listItem instanceof FormAp) {
                            FormAp fap = (FormAp) listItem;
                            fap.getPlugins().forEach(pl -> {
                                if (pl.isEnabled()) {
                                    plugins.add(pl.getClassName());
                                }
                            });
                        }
                    });
                }
            }
        });
        return plugins;
    }

    /**
     * 获取页面所有操作的操作类型
     *
     * @param pageId pageId
     * @return 操作码与操作类型的映射
     */
    private Map<String, String> getPageOpType(String pageId) {
        // The result maps each operation key to its operation type. addkey uses it to test
        // buttons, and builderVal uses it to label them.
        Map<String, String> opType = Maps.newHashMapWithExpectedSize(16);
        // The page id is tried as an entity first. For a page whose form points to a separate
        // entity, the fallback reads the form and then that entity.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(pageId, MetaCategory.Entity);
        if (entityMetadata == null) {
            //通过表单元数据找到实体
            FormMetadata metadata = (FormMetadata) MetadataDao.readMeta(pageId, MetaCategory.Form);
            entityMetadata = (EntityMetadata) MetadataDao.readMeta(metadata.getEntityId(), MetaCategory.Entity);
            if (entityMetadata == null) {
                // This exception is caught in the worker loop, so a page with no entity becomes an
                // error row instead of stopping the scan.
                throw new KDBizException(ResManager.loadKDString("页面已经被删除。", HiesCommonRes.GenerateHRImptButtonAnalysisReporterPlugin_1.resId(), "hrmp-hies-common"));
            }
        }
        // Operations from both entity kinds go into one map, and a later item with the same
        // operation key overwrites an earlier one.
        entityMetadata.getItems().forEach(item -> {
            if (item instanceof BaseEntity) {
                BaseEntity baseEntity = (BaseEntity) item;
                baseEntity.getOperations().forEach(op -> opType.put(op.getKey(), op.getOperationType()));
            } else if (item instanceof QueryEntity) {
                QueryEntity queryEntity = (QueryEntity) item;
                queryEntity.getOperations().forEach(op -> opType.put(op.getKey(), op.getOperationType()));
            }
        });
        return opType;
    }


    /**
     * 获取页面的按钮信息
     *
     * @param pageNumber pageNumber
     * @param pageId     pageId
     * @param opTypeMap  opTypeMap
     * @param bizappid   bizappid
     * @return returnmap
     */
    private Map<String, String> getButtonInfo(String pageNumber, String pageId, Map<String, String> opTypeMap, String bizappid) {
        // The result maps a label such as "Import(btnimport)" to the string built by builderVal.
        // Two controls with the same name and key overwrite each other.
        FormMetadata metadata = (FormMetadata) MetadataDao.readMeta(pageId, MetaCategory.Form);
        Map<String, String> btnMap = Maps.newHashMapWithExpectedSize(16);
        metadata.getItems().forEach(item -> {
            if (item instanceof BasedataFormAp) {
                BasedataFormAp bf = (BasedataFormAp) item;
                // Without list metadata there are no list toolbar items to check, so this item is
                // skipped.
                if (bf.getListMeta() == null) {
                    return;
                }
                //列表上的菜单按钮
                bf.getListMeta().getItems().forEach(listItem -> {
                    if (listItem instanceof BarItemAp) {
                        addkey(pageNumber, listItem, opTypeMap, btnMap, bizappid);
                    }
                });
            } else if (item instanceof BarItemAp) {
                addkey(pageNumber, item, opTypeMap, btnMap, bizappid);
            } else if (item instanceof ButtonAp) {
                addkey(pageNumber, item, opTypeMap, btnMap, bizappid);
            }
        });
        return btnMap;
    }

    /**
     * 收集可见且操作类型为HR导入导出的按钮及其下拉项
     *
     * @param pageNumber pageNumber
     * @param item       item
     * @param opType     opType
     * @param btnMap     btnMap
     * @param bizappid   bizappid
     */
    private void addkey(String pageNumber, ControlAp item, Map<String, String> opType, Map<String, String> btnMap, String bizappid) {
        // The visible value is a comma-separated list of states. An empty list, or the invisible
        // flag, means the button is shown in no state and is ignored, together with its dropdown
        // items.
        ButtonAp biap = (ButtonAp) item;
        String visible0 = item.getVisible();
        String[] split0 = StringUtils.split(visible0, ",");
        //按钮不可见则不处理
        if (item.isInvisible() || ObjectUtils.isEmpty(split0)) {
            return;
        }
        // opType gives the operation's type, not another key. That type is what must match one of
        // the HR import/export operations.
        String realOpKey = opType.get(biap.getOperationKey());
        if (StringUtils.isNotEmpty(biap.getOperationKey()) && hrImptOperate.containsKey(realOpKey)) {
            String val = builderVal(pageNumber, biap.getOperationKey(), bizappid, opType);
            // The map key joins the localized button name with its control key in parentheses,
            // which keeps buttons that share a caption apart.
            btnMap.put(biap.getName().getLocaleValue() + '(' + biap.getKey() + ')', val);
        }
        // Dropdown items are checked only after the parent button passes its visibility test, and
        // each item is judged only by its own visible list.
        biap.getDropdownItems().forEach(ddl -> {
            //按钮下拉项
            String visible = ddl.getVisible();
            String[] split = StringUtils.split(visible, ",");
            if (ObjectUtils.isEmpty(split)) {
                return;
            }
            String realOpKey2 = opType.get(ddl.getOperationKey());
            if (StringUtils.isNotEmpty(ddl.getOperationKey()) && hrImptOperate.containsKey(realOpKey2)) {
                String val = builderVal(pageNumber, ddl.getOperationKey(), bizappid, opType);
                btnMap.put(ddl.getTitle().getLocaleValue() + '(' + ddl.getKey() + ')', val);
            }
        });
    }

    /**
     * 拼接按钮信息：应用id&操作名称(操作类型)&操作插件
     *
     * @param pageNumber pageNumber
     * @param opKey      opKey
     * @param bizappid   bizappid
     * @param opType     opType
     * @return stringvalue
     */
    private String builderVal(String pageNumber, String opKey, String bizappid, Map<String, String> opType) {
        // The result has the form "bizappid&displayName(operationType)&plugins". writeTable and
        // saveDataByCloud split it on '&' and read part 0 as the application id, part 1 as the
        // operation label and part 2 as the plugin list.
        StringBuilder builder = new StringBuilder();

        String realOpKey = opType.get(opKey);

        // The page number is passed as the entity id. A blank plugin result leaves the third part
        // empty, and readers then count no plugin only when the split yields two parts.
        String plugin = getOpPlugin(pageNumber, opKey);
        builder.append(bizappid).append('&').append(hrImptOperate.get(realOpKey)).append('(')
                .append(realOpKey).append(')').append('&').append(plugin);
        return builder.toString();
    }

    /**
     * 输出按钮分析结果
     *
     * @param allPageMap      allPageMap
     * @param appPagePluginMap appPagePluginMap
     * @param hiesPluginsMap hiesPluginsMap
     */
    private void writeTable(Map<String, Map<String, String>> allPageMap,
                            Map<String, Map<String, List<String>>> appPagePluginMap,
                            Map<String, Object> hiesPluginsMap) {
        // Each visible HR import/export button becomes one row in the first grid, and the per-page
        // plugin column lists only plugins confirmed by the remote service.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        allPageMap.forEach((key, btnMap) -> {
            if (btnMap == null) {
                return;
            }
            btnMap.forEach((btnName, btnInfo) -> {
                // For example "100&Import data(importdata_hr)&a.B" splits into the application id
                // "100", the operation label and the plugin text.
                String[] split = StringUtils.split(btnInfo, "&");
                TableValueSetter vs = new TableValueSetter();
                vs.addField("txtcloud");
                vs.addField("txtapp");
                vs.addField("txtpage");
                vs.addField("txtbtn");
                vs.addField("txtop");
                vs.addField("ckhasplugin");
                vs.addField("txtopplugin");
                vs.addField("txtlistplugin");
                // appId here is the application number taken from apps, because appPagePluginMap
                // is keyed by number.
                String appInfo = apps.get(split[0]);
                String[] splitApp = StringUtils.split(appInfo, ",");
                String appId = splitApp[0];
                // A third part exists only when getOpPlugin returned enabled plugin class names.
                boolean hasPlugin = split.length > 2;
                StringBuilder pageListPlugins = new StringBuilder();
                Map<String, List<String>> pagePlugins = appPagePluginMap.get(appId);
                if (pagePlugins != null) {
                    //只记录识别出的hies插件
                    List<String> plugins = pagePlugins.get(key);
                    plugins.forEach(pl -> {
                        if (hiesPluginsMap.containsKey(pl)) {
                            pageListPlugins.append(pl).append(System.lineSeparator());
                        }
                    });
                }
                // The cloud column shows the cloud number, found through the cloud id that apps
                // stores after the comma.
                vs.addRow(clouds.get(splitApp[1]), appId, key, btnName, split[1], hasPlugin,
                        hasPlugin ? split[2] : "", pageListPlugins.toString());
                // A new setter is built per button, so each call adds exactly one row.
                model.batchCreateNewEntryRow("entryentity", vs);
            });
        });
    }

    /**
     * 输出导入模板插件信息
     *
     * @param tplPlugin tplPlugin
     */
    private void writeTplTable(Map<String, String> tplPlugin) {
        // Each template number maps to "entity&tmpltype&plugins". The plugin part can be absent
        // when none of the listed plugins is enabled, so the third column falls back to an empty
        // string.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        tplPlugin.forEach((key, val) -> {
            String[] split = StringUtils.split(val, "&");
            TableValueSetter vs = new TableValueSetter();
            vs.addField("txtbtpl");
            vs.addField("txtentity");
            vs.addField("ddltype");
            vs.addField("txtplugin1");
            vs.addRow(key, split[0], split[1], split.length > 2 ? split[2] : "");
            model.batchCreateNewEntryRow("entryentity1", vs);
        });
    }

    /**
     * 输出异常信息
     *
     * @param errorPageMap errorPageMap
     */
    private void writeErrorTable(Map<String, String> errorPageMap) {
        // One row per failed page: the page number and the exception message from the worker.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        errorPageMap.forEach((key, val) -> {
            TableValueSetter vs = new TableValueSetter();
            vs.addField("txtpage2");
            vs.addField("txterror");
            vs.addRow(key, val);
            model.batchCreateNewEntryRow("entryentity2", vs);
        });
    }

    /**
     * The totals come from the two nested maps: clouds are top-level keys, applications and pages
     * are counted per level, function points sum the per-page row counts, and plugins sum the rows
     * that had any plugin. For example, one cloud with apps {p1:3} and {p2:1,p3:2} gives 1, 2, 3
     * and 6.
     */
    private void writeSysUsedTable(Pair<Map<String, Map<String, Map<String, Integer>>>, Map<String, Map<String, Map<String, Integer>>>> pair) {
        // AtomicInteger serves as a mutable counter that the lambdas below can update.
        AtomicInteger appCount = new AtomicInteger();
        AtomicInteger pageCount = new AtomicInteger();
        AtomicInteger functionCount = new AtomicInteger();
        Map<String, Map<String, Map<String, Integer>>> functionMap = pair.getFirst();
        Map<String, Map<String, Map<String, Integer>>> pluginMapMap = pair.getSecond();
        functionMap.forEach((cloud, cloudApps) -> {
            appCount.addAndGet(cloudApps.size());
            cloudApps.forEach((app, appPages) -> {
                pageCount.addAndGet(appPages.size());
                appPages.forEach((page, count) -> functionCount.addAndGet(count));
            });
        });
        AtomicInteger pluginCount = new AtomicInteger();
        pluginMapMap.forEach((cloud, cloudApps) -> {
            cloudApps.forEach((app, appPages) -> {
                appPages.forEach((page, count) -> pluginCount.addAndGet(count));
            });
        });
        // Each statistic becomes its own row, labelled with a localized dimension name, in the
        // fixed order cloud, application, page, function point, plugin.
        addSysUsedTableRow(ResManager.loadKDString("云", HiesCommonRes.TaskInfoListPlugin_7.resId(), "hrmp-hies-common"), functionMap.size());
        addSysUsedTableRow(ResManager.loadKDString("应用", HiesCommonRes.TaskInfoListPlugin_8.resId(), "hrmp-hies-common"), appCount.get());
        addSysUsedTableRow(ResManager.loadKDString("页面", HiesCommonRes.TaskInfoListPlugin_9.resId(), "hrmp-hies-common"), pageCount.get());
        addSysUsedTableRow(ResManager.loadKDString("功能点", HiesCommonRes.TaskInfoListPlugin_10.resId(), "hrmp-hies-common"), functionCount.get());
        addSysUsedTableRow(ResManager.loadKDString("插件", HiesCommonRes.TaskInfoListPlugin_11.resId(), "hrmp-hies-common"), pluginCount.get());
    }

    /**
     * Adds a single label-and-count row to the system statistics grid.
     */
    private void addSysUsedTableRow(String dim, int count) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("statisticsdim");
        vs.addField("statisticscount");
        vs.addRow(dim, count);
        model.batchCreateNewEntryRow("entryentity3", vs);
    }

    private void writeBizUsedTable(Pair<Map<String, Map<String, Map<String, Integer>>>,
            Map<String, Map<String, Map<String, Integer>>>> pair) {
        // Cloud names are keyed by cloud number, matching the txtcloud values stored by
        // saveDataByCloud.
        Map<String, String> cloudNameMap = initCloudName();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        Map<String, Map<String, Map<String, Integer>>> functionMap = pair.getFirst();
        Map<String, Map<String, Map<String, Integer>>> pluginMapMap = pair.getSecond();
        // Counts are reset for each cloud, so each row holds only that cloud's applications,
        // pages, function points and plugin rows.
        functionMap.forEach((cloud, cloudApps) -> {
            AtomicInteger pageCount = new AtomicInteger();
            AtomicInteger functionCount = new AtomicInteger();
            cloudApps.forEach((app, appPages) -> {
                pageCount.addAndGet(appPages.size());
                appPages.forEach((page, count) -> functionCount.addAndGet(count));
            });
            AtomicInteger pluginCount = new AtomicInteger();
            // getOrDefault yields an empty map when a cloud has no plugin entry, which leaves its
            // plugin count at zero.
            Map<String, Map<String, Integer>> appMap = pluginMapMap.getOrDefault(cloud, new HashMap<>());
            appMap.forEach((app, appPages) -> {
                appPages.forEach((page, count) -> pluginCount.addAndGet(count));
            });
            TableValueSetter vs = new TableValueSetter();
            vs.addField("cloud");
            vs.addField("appcount");
            vs.addField("pagecount");
            vs.addField("functioncount");
            vs.addField("plugincount");
            // The cloud is shown as "name(number)". A number with no matching cloud record shows
            // "null" as the name.
            vs.addRow(cloudNameMap.get(cloud) + '(' + cloud + ')', cloudApps.size(), pageCount, functionCount, pluginCount);
            model.batchCreateNewEntryRow("entryentity4", vs);
        });
    }
    
    /**
     * 获取所有的应用信息
     *
     * @return map
     */
    private Map<String, String> initApp() {
        // All applications are loaded without a filter, so any bizappid found on a page can be
        // resolved.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_devportal_bizapp");
        DynamicObjectCollection apps = helper.queryOriginalCollection("id,number,bizcloud", null);
        apps.forEach(dy -> map.put(dy.getString("id"), dy.getString("number") + ',' + dy.getString("bizcloud")));
        return map;
    }

    /**
     * 获取所有云的信息
     *
     * @return map
     */
    private Map<String, String> initCloud() {
        // Keyed by cloud id, unlike initCloudName, which is keyed by cloud number.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper clouds = new HRBaseServiceHelper("bos_devportal_bizcloud");
        DynamicObjectCollection collection = clouds.queryOriginalCollection("id,number", null);
        collection.forEach(dy -> map.put(dy.getString("id"), dy.getString("number")));
        return map;
    }

    /**
     * 获取云编码与云名称的映射
     *
     * @return map
     */
    private Map<String, String> initCloudName() {
        // Maps cloud number to cloud name, for labelling the per-cloud statistics rows.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper clouds = new HRBaseServiceHelper("bos_devportal_bizcloud");
        DynamicObjectCollection collection = clouds.queryOriginalCollection("id,number,name", null);
        collection.forEach(dy -> map.put(dy.getString("number"), dy.getString("name")));
        return map;
    }

    /**
     * 根据编号获取云主键
     *
     * @param number number
     * @return pkid
     */
    private List<Object> getCloudPKIDByNumber(String number) {
        // A number matching no cloud gives an empty list.
        HRBaseServiceHelper clouds = new HRBaseServiceHelper("bos_devportal_bizcloud");
        DynamicObjectCollection collection = clouds.queryOriginalCollection("id,number", new QFilter[]{new QFilter("number", "=", number)});
        List<Object> list = new ArrayList<>(collection.size());
        collection.forEach(dy -> list.add(dy.get("id")));
        return list;
    }

    /**
     * 根据编号或者云主键过滤应用信息，编号含“_”的应用除外
     *
     * @param cloudPkids cloudPkids
     * @param apps       apps
     * @return ids
     */
    private List<Object> getAppPKIDByParams(List<Object> cloudPkids, String... apps) {
        // The always-true base filter lets the optional conditions be and-ed on without
        // special-casing the first one.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_devportal_bizapp");
        QFilter qFilter = new QFilter("1", "=", 1);
        // A null or empty numbers argument or cloud list adds no condition for that part.
        if (!ObjectUtils.isEmpty(apps)) {
            qFilter.and(new QFilter("number", "in", apps));
        }
        if (!ObjectUtils.isEmpty(cloudPkids)) {
            qFilter.and(new QFilter("bizcloud", "in", cloudPkids));
        }
        DynamicObjectCollection collection = helper.queryOriginalCollection("id,number", new QFilter[]{qFilter});
        List<Object> list = new ArrayList<>(collection.size());
        collection.forEach(dy -> {
            String number = dy.getString("number");
            // Applications whose number contains an underscore are left out of the result, so
            // their pages are never scanned.
            if (number.contains("_")) {
                return;
            }
            list.add(dy.get("id"));
        });
        return list;
    }

    /**
     * 获取操作启用的插件信息
     *
     * @param entityId       entityId
     * @param operationKey   operationKey
     * @return plugin
     */
    private String getOpPlugin(String entityId, String operationKey) {
        // The operation metadata is JSON in which the enabled plugins sit under
        // parameter.parameter.plugins as a JSON string of objects with Enabled and ClassName.
        StringBuilder opPlugins = new StringBuilder();
        String operateStr = this.metadataService.loadEntityOperationMeta(entityId, operationKey);
        JSONObject jsonObject = JSONObject.parseObject(operateStr);
        // No metadata, or no outer parameter object, yields an empty string, which builderVal
        // turns into an empty third part.
        if (jsonObject == null) {
            return "";
        } else {
            JSONObject parameter = jsonObject.getJSONObject("parameter");
            if (parameter == null) {
                return "";
            } else {
                parameter = parameter.getJSONObject("parameter");
                String pluginstr = parameter.getString("plugins");
                // The plugins value is itself a JSON array stored as a string, so it is parsed a
                // second time.
                List<Map<String, Object>> plugins = JSONObject.parseObject(pluginstr,
                        new TypeReference<List<Map<String, Object>>>() {
                        });
                if (plugins != null && plugins.size() > 0) {
                    for (Map<String, Object> p : plugins) {
                        //只记录启用的插件
                        if (Boolean.TRUE.equals(p.get("Enabled"))) {
                            opPlugins.append((String) p.get("ClassName")).append(System.lineSeparator());
                        }
                    }
                }
                return opPlugins.toString();
            }
        }
    }

    /**
     * 获取系统预置导入模板启用的插件信息
     *
     * @return map
     */
    private Map<String, String> getTplPlugin() {
        // Only system-preset import templates with a plugin value other than a single space are
        // read. Each template number maps to "entity&tmpltype&" followed by its enabled plugin
        // class names.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_diaetplconf");
        QFilter[] qFilters = {new QFilter("plugin", "!=", " "), new QFilter("issyspreset", "=", "1")};
        DynamicObjectCollection collection = helper.queryOriginalCollection("id,number,tmpltype,entity,plugin", qFilters);
        collection.forEach(tpl -> {
            StringBuilder builder = new StringBuilder();
            String pluginstr = tpl.getString("plugin");
            String number = tpl.getString("number");
            builder.append(tpl.getString("entity")).append("&").append(tpl.getString("tmpltype")).append("&");
            // Templates with an empty plugin string, or whose JSON parses to no entries, are left
            // out of the map.
            if (StringUtils.isNotEmpty(pluginstr)) {
                List<Map<String, Object>> plugins = JSONObject.parseObject(pluginstr,
                        new TypeReference<List<Map<String, Object>>>() {
                        });
                if (plugins != null && plugins.size() > 0) {
                    //只记录开启的插件
                    for (Map<String, Object> p : plugins) {
                        if (Boolean.TRUE.equals(p.get("Enabled"))) {
                            builder.append((String) p.get("ClassName")).append(System.lineSeparator());
                        }
                    }
                    // A template whose plugins are all disabled is still added, with an empty
                    // plugin part.
                    map.put(number, builder.toString());
                }
            }
        });
        return map;
    }

    /**
     * 显示错误提示信息
     */
    private void showErrorNotification() {
        // Shown when the chosen scan type needs a value but the value field is blank.
        this.getView().showErrorNotification(ResManager.loadKDString("请填写对象值。", HiesCommonRes.GenerateHRImptButtonAnalysisReporterPlugin_0.resId(), "hrmp-hies-common"));
    }

    /**
     * 初始化HR导入导出相关的操作
     *
     * @return 操作映射
     */
    private Map<String, String> initHrImptOperate() {
        // The keys are operation types compared in addkey, and the values are the localized labels
        // shown in the operation column.
        Map<String, String> platOperate = Maps.newHashMapWithExpectedSize(16);
        platOperate.put("importdata_hr", ResManager.loadKDString("导入数据", HiesCommonRes.GenerateHRImptButtonAnalysisReporterPlugin_2.resId(), "hrmp-hies-common"));
        platOperate.put("export_from_impttpl_hr", ResManager.loadKDString("按导入模板导出", HiesCommonRes.GenerateHRImptButtonAnalysisReporterPlugin_3.resId(), "hrmp-hies-common"));
        platOperate.put("export_from_list_hr", ResManager.loadKDString("按列表导出", HiesCommonRes.GenerateHRImptButtonAnalysisReporterPlugin_4.resId(), "hrmp-hies-common"));
        platOperate.put("export_from_expttpl_hr", ResManager.loadKDString("按导出模板导出", HiesCommonRes.GenerateHRImptButtonAnalysisReporterPlugin_5.resId(), "hrmp-hies-common"));
        platOperate.put("import_entrydata_hr", ResManager.loadKDString("导入分录数据", HiesCommonRes.GenerateHRImptButtonAnalysisReporterPlugin_6.resId(), "hrmp-hies-common"));
        platOperate.put("export_entrydata_hr", ResManager.loadKDString("导出分录数据", HiesCommonRes.GenerateHRImptButtonAnalysisReporterPlugin_7.resId(), "hrmp-hies-common"));
        return platOperate;
    }


    /**
     * 清空分录
     *
     * @param entryentity entryentity
     */
    private void clearEntry(String entryentity) {
        // Builds the indices 0 to n-1 and deletes them in one call. An empty grid gives an empty
        // array.
        DynamicObjectCollection all = this.getModel().getEntryEntity(entryentity);
        int[] row = new int[all.size()];
        for (int i = 0; i < all.size(); i++) {
            row[i] = i;
        }
        this.getModel().deleteEntryRows(entryentity, row);
    }


    /**
     * 调用服务识别各应用页面中的hies插件
     *
     * @param appPagePluginMap appPagePluginMap
     * @return hiesplugin
     */
    private Map<String, Object> callPluginAnalysis(Map<String, Map<String, List<String>>> appPagePluginMap) {
        // Runs once per application number. All plugin names found on that application's pages are
        // merged into a set and sent in one service call.
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        String checkplugin = (String) this.getModel().getValue("checkplugin");
        appPagePluginMap.forEach((key, val) -> {
            Set<String> plugins = new HashSet<>(16);
            val.values().forEach(pagePlugins -> {
                pagePlugins.forEach(plugin -> plugins.add(plugin));
            });
            // Every application seen is recorded, even when the check is skipped, so the label can
            // list all applications involved.
            allApps.add(key);
            // The service is called only when the plugin check option is "1" and the application
            // has not failed before in this plugin instance.
            if (!ignoreApps.contains(key) && "1".equals(checkplugin)) {
                // The service call is routed by an app id derived from the application number.
                String routeAppId = MethodUtil.getRouteAppId(key);
                try {
                    Result result = (Result) DispatchServiceHelper.invokeService(
                            "kd.hr.hies.api.servicehelper", routeAppId, "IApiService", "getHiesPlugin",
                            new Object[]{plugins});
                    // An unsuccessful result is ignored without recording an error. On success,
                    // its data keys are taken as the recognised hies plugin names.
                    if (result.isSuccess()) {
                        resultMap.putAll((Map) result.getData());
                    }
                } catch (Exception e) {
                    // A failing application is added to ignoreApps, so later clicks skip it, and
                    // its message joins the errors listed in the label.
                    ignoreApps.add(key);
                    errors.add(e.getMessage());
                }
            }
        });
        return resultMap;
    }


    /**
     * 按云保存本次解析的数据
     *
     * @param allPageMap       allPageMap
     * @param appPagePluginMap appPagePluginMap
     * @param hiesPluginsMap   hiesPluginsMap
     */
    public void saveDataByCloud(Map<String, Map<String, String>> allPageMap,
                                Map<String, Map<String, List<String>>> appPagePluginMap,
                                Map<String, Object> hiesPluginsMap) {
        // Builds one stored record per button, using the same derivation as writeTable, so the
        // saved rows match what the grid shows.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_useddatast");
        // The entered cloud number decides which earlier rows are removed before saving.
        String cloud = (String) this.getModel().getValue("val");
        List<DynamicObject> list = new ArrayList<>(allPageMap.size());
        allPageMap.forEach((key, btnMap) -> {
            if (btnMap == null) {
                return;
            }
            btnMap.forEach((btnName, btnInfo) -> {
                DynamicObject dy = helper.generateEmptyDynamicObject();
                //btnInfo是按照&分割的
                String[] split = StringUtils.split(btnInfo, "&");
                // As in writeTable, apps gives "number,cloudId", and part 0 is the application
                // number used as the plugin map key.
                String appInfo = apps.get(split[0]);
                String[] splitApp = StringUtils.split(appInfo, ",");
                String appId = splitApp[0];
                //如果没有插件，可能为空
                boolean hasPlugin = split.length > 2;
                StringBuilder pageListPlugins = new StringBuilder();
                Map<String, List<String>> pagePlugins = appPagePluginMap.get(appId);
                if (pagePlugins != null) {
                    List<String> plugins = pagePlugins.get(key);
                    plugins.forEach(pl -> {
                        if (hiesPluginsMap.containsKey(pl)) {
                            pageListPlugins.append(pl).append(System.lineSeparator());
                        }
                    });
                }
                dy.set("txtcloud", clouds.get(splitApp[1]));
                dy.set("txtapp", appId);
                dy.set("txtpage", key);
                dy.set("txtbtn", btnName);
                dy.set("txtop", split[1]);
                dy.set("ckhasplugin", hasPlugin);
                dy.set("txtopplugin", hasPlugin ? split[2] : "");
                dy.set("txtlistplugin", pageListPlugins.toString());
                list.add(dy);
            });
        });
        // All existing rows for this cloud are deleted before the new list is saved, so rerunning
        // a cloud replaces its snapshot instead of adding to it.
        helper.deleteByFilter(new QFilter[]{new QFilter("txtcloud", "=", cloud)});
        helper.save(list.toArray(new DynamicObject[0]));
    }

    /**
     * 迭代所有保存的数据，按云、应用、页面分组计数
     *
     * @return 功能点分组与插件分组
     */
    private Pair<Map<String, Map<String, Map<String, Integer>>>, Map<String, Map<String, Map<String, Integer>>>> getAllsaveData() {
        // Each stored row is one button, that is one function point. Rows are grouped by cloud,
        // application and page in two parallel maps: one counts rows, the other counts rows having
        // any operation or list plugin.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_useddatast");
        //定义按照功能点分组的数据
        Map<String, Map<String, Map<String, Integer>>> functionMap = new HashMap<>();
        //定义按照插件分组的数据
        Map<String, Map<String, Map<String, Integer>>> pluginMap = new HashMap<>();
        // A null filter loads every stored row, across all clouds.
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(null);
        for (DynamicObject dy : dynamicObjects) {
            String txtcloud = dy.getString("txtcloud");
            String txtapp = dy.getString("txtapp");
            String txtpage = dy.getString("txtpage");
            String txtopplugin = dy.getString("txtopplugin");
            String txtlistplugin = dy.getString("txtlistplugin");
            Map<String, Map<String, Integer>> functionMap1 = functionMap.computeIfAbsent(txtcloud, val -> new HashMap<>());
            Map<String, Integer> functionMap2 = functionMap1.computeIfAbsent(txtapp, val -> new HashMap<>());
            // The first row for a page starts its count at 0 before the increment below, so each
            // row adds exactly one.
            int functionCount = functionMap2.computeIfAbsent(txtpage, val -> 0);
            functionCount++;
            functionMap2.put(txtpage, functionCount);

            Map<String, Map<String, Integer>> pluginMap1 = pluginMap.computeIfAbsent(txtcloud, val -> new HashMap<>());
            Map<String, Integer> pluginMap2 = pluginMap1.computeIfAbsent(txtapp, val -> new HashMap<>());
            // The page entry is created even when the count stays 0, which keeps the plugin map's
            // keys the same as the function map's. For example, a page with three rows, one of
            // them with a plugin, gives function 3 and plugin 1.
            int pluginCount = pluginMap2.computeIfAbsent(txtpage, val -> 0);
            //有操作插件或列表插件时计数
            if (StringUtils.isNotEmpty(txtopplugin) || StringUtils.isNotEmpty(txtlistplugin)) {
                pluginCount++;
            }
            pluginMap2.put(txtpage, pluginCount);
        }
        return new Pair<>(functionMap, pluginMap);
    }


    /**
     * Describes the pooled tasks to the unified thread pool: named "hies_button_analysis",
     * priority five, a number-based thread limit of 10, and a task queue of up to 1000.
     */
    static class MyHRUnifiedTaskType implements IHRUnifiedTaskType {
        @Override
        public String getName() {
            return "hies_button_analysis";
        }


        @Override
        public Priority getPriority() {
            return Priority.FIVE;
        }

        @Override
        public ThreadLimitedModel getThreadLimitedModel() {
            return ThreadLimitedModel.NUMBER;
        }

        @Override
        public int getThreadLimitedValue() {
            return 10;
        }


        @Override
        public int getTaskQueueMaxSize() {
            return 1000;
        }
    }


}
