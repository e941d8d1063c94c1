/*
 * The task-record service: inserts with daily serial numbers and page fields, updates by id or
 * taskid, and the task history list shown from a bill list, a query-entity list and a plain form.
 */
package kd.hr.hies.business.taskinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.KDBizException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.orm.DataStore;
import kd.hr.hies.common.dto.TaskInfo;

class HIESDiaeTaskInfoServiceTest {

	/**
	 * The counter for daily serial numbers lives in this shared cache under key().
	 */
	private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

	private final IHIESDiaeTaskInfoService service = new HIESDiaeTaskInfoService();

	/**
	 * This yyyyMMdd prefix starts every expected serial number.
	 */
	private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@BeforeEach
	void setUp() {
		// Metadata and stored rows are reset before each test, so ids and serials do not carry
		// over.
		MetadataRegistry.reset();
		DataStore.clear();
		// Registered entities: t_bill has a remark field; t_query is a query entity whose main
		// entity is t_bill; t_qlist is a list form over t_query; t_form is a form over t_ent. App
		// a1 "hrapp" belongs to cloud c1 "HRCLOUD", while a2 "lone" has no cloud.
		MetadataRegistry.register(JSON.parseObject("{'metadata': {"
				+ "'t_bill': {'entity': {'fields': [{'key': 'remark'}]}},"
				+ "'t_query': {'entity': {'type': 'query', 'mainEntity': 't_bill'}},"
				+ "'t_qlist': {'form': {'entity': 't_query', 'modelType': 'list'}},"
				+ "'t_form': {'form': {'entity': 't_ent'}}},"
				+ "'data': {'bos_devportal_bizcloud': [{'id': 'c1', 'number': 'HRCLOUD'}],"
				+ " 'bos_devportal_bizapp': [{'id': 'a1', 'number': 'hrapp', 'bizcloud': 'c1'}, {'id': 'a2', 'number': 'lone'}]}}"));
		// A counter of "0" makes the first insert take number 00001.
		CACHE.put(key(), "0");
	}

	private static String key() {
		// The key carries the account id, so each account has its own counter.
		return CacheKeyUtil.getAcctId() + "_hies_task_number";
	}

	private static TaskInfo task(String taskId, String entityId, String appId) {
		TaskInfo info = new TaskInfo();
		info.setTaskid(taskId);
		info.setEntityid(entityId);
		info.setAppid(appId);
		// A service app is set only when an entity id is given.
		info.setServiceAppId(entityId == null ? null : "svc");
		return info;
	}

	private static DynamicObject row(long id) {
		return DataStore.loadSingle("hies_taskinfo", id);
	}

	@Test
	void doInsertNumbersDailyAndFillsPageFields() {
		// The serial number is today's prefix plus a five-digit counter. oprpage collects appId,
		// formId and serviceAppId as JSON, the app is found by its number and its cloud's number
		// fills businessfield, and the entityid, appid and serviceAppId columns are stored empty.
		long id = service.doInsert(task("t1", "hrpi_person", "hrapp"));
		DynamicObject saved = row(id);
		assertEquals(today + "00001", saved.getString("serialno"));
		assertEquals("t1", saved.getString("taskid"));
		assertEquals("{\"appId\":\"hrapp\",\"formId\":\"hrpi_person\",\"serviceAppId\":\"svc\"}", saved.getString("oprpage"));
		assertEquals("HRCLOUD", saved.getString("businessfield"));
		assertEquals("a1", ((DynamicObject) saved.get("app")).getPkValue());
		assertEquals("", saved.getString("entityid"));
		assertEquals("", saved.getString("appid"));
		assertEquals("", saved.getString("serviceAppId"));
		// Without an app id the appId key is left out of oprpage and no app is linked.
		DynamicObject plain = row(service.doInsert(task("t2", "hrpi_person", null)));
		assertEquals(today + "00002", plain.getString("serialno"));
		assertEquals("{\"formId\":\"hrpi_person\",\"serviceAppId\":\"svc\"}", plain.getString("oprpage"));
		assertNull(plain.get("app"));
		assertEquals("", plain.getString("entityid"));
		// An app can also be given by its id; an app without a cloud leaves businessfield empty.
		DynamicObject lone = row(service.doInsert(task("t3", "hrpi_person", "a2")));
		assertEquals("", lone.getString("businessfield"));
		assertEquals("a2", ((DynamicObject) lone.get("app")).getPkValue());
	}

	@Test
	void serialNumberRestartsEachDayPerAccount() {
		// A stored value that does not begin with today's prefix makes numbering start again at
		// 00001.
		CACHE.put(key(), "2000010100042");
		assertEquals(today + "00001", row(service.doInsert(task("t1", null, null))).getString("serialno"));
		String before = System.getProperty("kd.acct");
		// Switching the account through the system property and a fresh RequestContext makes key()
		// point at another counter, which also starts at 00001.
		System.setProperty("kd.acct", "acct2");
		RequestContext.set(new RequestContext());
		try {
			CACHE.put(key(), "0");
			assertEquals(today + "00001", row(service.doInsert(task("t2", null, null))).getString("serialno"));
		} finally {
			if (before == null) {
				System.clearProperty("kd.acct");
			} else {
				System.setProperty("kd.acct", before);
			}
			RequestContext.set(null);
		}
		// Back on the first account, its counter continues at 00002.
		assertEquals(today + "00002", row(service.doInsert(task("t3", null, null))).getString("serialno"));
	}

	@Test
	void concurrentDayResetsGiveDistinctNumbers() throws Exception {
		List<FutureTask<Long>> inserts = new ArrayList<>();
		List<Thread> threads = new ArrayList<>();
		// While the test holds the lock, each of the three inserts is made to wait; the loop below
		// runs until every thread is parked in WAITING.
		try (DLock lock = DLock.create("hies_task_number_lock")) {
			lock.lock();
			for (int i = 0; i < 3; i++) {
				IHIESDiaeTaskInfoService own = new HIESDiaeTaskInfoService();
				inserts.add(new FutureTask<>(() -> own.doInsert(task(null, null, null))));
				threads.add(new Thread(inserts.get(i)));
				threads.get(i).start();
			}
			while (threads.stream().anyMatch(t -> t.getState() != Thread.State.WAITING)) {
				Thread.sleep(5);
			}
			// Another process resets the day first and takes its first number.
			CACHE.put(key(), today + "00000");
			// The other process's reset and its first number come before the lock is released, so
			// the three waiting inserts must follow on from 00001 and not reset the day again.
			CACHE.inc(key());
		}
		Set<String> numbers = new HashSet<>();
		for (FutureTask<Long> insert : inserts) {
			numbers.add(row(insert.get()).getString("serialno"));
		}
		// Comparing sets checks that the three numbers are exactly 00002 to 00004 with no
		// duplicate.
		assertEquals(new HashSet<>(Arrays.asList(today + "00002", today + "00003", today + "00004")), numbers);
	}

	@Test
	void doUpdateByIdOrTaskid() {
		long id = service.doInsert(task("t1", null, null));
		TaskInfo byId = new TaskInfo();
		// An update by id changes only the fields given, so taskid stays t1.
		byId.setId(id);
		byId.setSerialno("x1");
		assertEquals(true, service.doUpdate(byId));
		assertEquals("x1", row(id).getString("serialno"));
		assertEquals("t1", row(id).getString("taskid"));
		// Without an id, the row is found by taskid.
		TaskInfo byTask = task("t1", null, null);
		byTask.setSerialno("x2");
		service.doUpdate(byTask);
		assertEquals("x2", row(id).getString("serialno"));
		// An unknown taskid, a missing taskid and a null argument each throw KDBizException with
		// these exact messages.
		KDBizException unknown = assertThrows(KDBizException.class, () -> service.doUpdate(task("nope", null, null)));
		assertEquals("query result is null, please check param[taskid=nope] is correct", unknown.getMessage());
		assertEquals("paramObject[taskInfo] field[taskid] must be not empty",
				assertThrows(KDBizException.class, () -> service.doUpdate(new TaskInfo())).getMessage());
		assertEquals("param[taskInfo] cannot be empty", assertThrows(KDBizException.class, () -> service.doUpdate(null)).getMessage());
	}

	private FormShowParameter history(FormShowParameter parentParameter) {
		// A parent view is built from the given parameter, the child form t_form is shown from it
		// with the custom parameter "mine", showHistory runs on the child view, and the form the
		// child then shows is returned.
		IFormView parent = parentParameter.createViewForWebApi();
		parent.initialize(parentParameter);
		FormShowParameter child = new FormShowParameter();
		child.setFormId("t_form");
		child.setCustomParam("mine", "v");
		parent.showForm(child);
		IFormView view = parent.getView(child.getPageId());
		service.showHistory(view, "import");
		return ((AbstractFormView) view).getLastShownForm();
	}

	private static ListShowParameter list(String billFormId) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("bos_list");
		parameter.setBillFormId(billFormId);
		return parameter;
	}

	@Test
	void showHistoryWorksOutTheCallingForm() {
		// From a bill list, history opens bos_list over hies_taskinfo in a new main tab. It passes
		// the operation type and the caller's own custom parameters, and oprFormId names the bill.
		ListShowParameter shown = (ListShowParameter) history(list("t_bill"));
		assertEquals("bos_list", shown.getFormId());
		assertEquals("hies_taskinfo", shown.getBillFormId());
		assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
		assertEquals("import", shown.getCustomParam("oprtype"));
		assertEquals("v", shown.getCustomParam("mine"));
		assertEquals("15NPDX/GJFOO", shown.getCustomParam("checkRightAppId"));
		assertEquals("t_bill", shown.getCustomParam("oprFormId"));
		// A list over a query entity resolves oprFormId to the query's main entity.
		assertEquals("t_bill", history(list("t_qlist")).getCustomParam("oprFormId"));
		FormShowParameter form = new FormShowParameter();
		form.setFormId("t_form");
		// A plain form reports the entity behind it.
		assertEquals("t_ent", history(form).getCustomParam("oprFormId"));
	}
}
