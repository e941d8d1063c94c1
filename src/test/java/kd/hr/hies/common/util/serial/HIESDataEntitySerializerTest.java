/*
 * Tests of the data-entity serializer: every public call of HIESDataEntitySerializer
 * round-trips a bill with simple, multilingual, base-data and entry values, and each option branch
 * (type info, complex properties, entity state, index, a custom binder) changes what comes back.
 */
package kd.hr.hies.common.util.serial;

import static kd.hr.hies.common.util.serial.HIESDataEntitySerializer.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.orm.DataStore;

class HIESDataEntitySerializerTest {

	/**
	 * Metadata for the bill's fields, one of each value kind, plus an entry whose rows hold a
	 * simple value, a text and a base-data reference; t_serial_bill is registered from it.
	 */
	private static final String FIELDS = "{'key':'billno'},{'key':'qty','kind':'long'},{'key':'amount','kind':'decimal'},"
			+ "{'key':'enable','kind':'boolean'},{'key':'bizdate','kind':'date'},{'key':'name','kind':'multilang'},"
			+ "{'key':'country','kind':'basedata','ref':'t_serial_country'},"
			+ "{'key':'entryentity','kind':'entry','fields':[{'key':'seq','kind':'int'},{'key':'remark'},"
			+ "{'key':'ecountry','kind':'basedata','ref':'t_serial_country'}]}";

	private static DynamicObjectType billType;
	private static DynamicObjectType reorderedType;
	private static long countryId;

	@BeforeAll
	static void register() {
		// The country is base data with number and name props, so the bill's country fields can be
		// written as nested objects holding those values.
		MetadataRegistry.register("t_serial_country", JSON.parseObject("{'entity':{'type':'basedata','numberProp':'number',"
				+ "'nameProp':'name','fields':[{'key':'number'},{'key':'name','kind':'multilang'}]}}"));
		MetadataRegistry.register("t_serial_bill", JSON.parseObject("{'entity':{'fields':[" + FIELDS + "]}}"));
		// some of the bill's properties in another order, and one the bill lacks
		MetadataRegistry.register("t_serial_bill2", JSON.parseObject("{'entity':{'fields':[{'key':'remark'},"
				+ "{'key':'amount','kind':'decimal'},{'key':'billno'}]}}"));
		DynamicObject country = MetadataRegistry.newObject(MetadataRegistry.getEntityType("t_serial_country"),
				JSON.parseObject("{'number':'CN','name':{'zh_CN':'中国','en_US':'China'}}"));
		// Saving gives the country's new primary key, which the bill uses for both its header and
		// entry country.
		countryId = (Long) DataStore.save(country);
		billType = MetadataRegistry.getEntityType("t_serial_bill");
		reorderedType = MetadataRegistry.getEntityType("t_serial_bill2");
	}

	/**
	 * The id is fixed so entityStateOnlyWhenAsked can load the saved bill back by it; the second
	 * entry row sets only seq, so its other fields keep their defaults.
	 */
	private static DynamicObject bill(Date bizdate) {
		DynamicObject bill = new DynamicObject(billType);
		bill.set("id", 9_000_000_001L);
		bill.set("billno", "B-001");
		bill.set("qty", 7L);
		bill.set("amount", new BigDecimal("12.50"));
		bill.set("enable", true);
		bill.set("bizdate", bizdate);
		LocaleString name = new LocaleString("单据");
		name.setItem("en_US", "Bill");
		bill.set("name", name);
		bill.set("country", countryId);
		DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
		row.set("seq", 1);
		row.set("remark", "first");
		row.set("ecountry", countryId);
		bill.getDynamicObjectCollection("entryentity").addNew().set("seq", 2);
		return bill;
	}

	/**
	 * Flags in order: type info, complex properties, entity state, index.
	 */
	private static HIESDataEntitySerializerOption option(boolean type, boolean complex, boolean state, boolean index) {
		HIESDataEntitySerializerOption option = new HIESDataEntitySerializerOption();
		option.setIncludeType(type);
		option.setIncludeComplexProperty(complex);
		option.setIncludeDataEntityState(state);
		option.setIncludeIndex(index);
		return option;
	}

	/** Same values and value classes; complex values must be null unless withComplex. */
	private static void assertSame(DynamicObject expected, Object actualObject, boolean withComplex) {
		// The helper goes through the expected type's properties: complex values are compared
		// recursively only with withComplex and must otherwise come back null, entries are
		// compared row by row, and simple values must match in both value and class.
		DynamicObject actual = (DynamicObject) actualObject;
		assertEquals(expected.getDataEntityType().getName(), actual.getDataEntityType().getName());
		for (IDataEntityProperty prop : expected.getDataEntityType().getProperties()) {
			Object want = expected.get(prop.getName());
			Object got = actual.get(prop.getName());
			if (prop instanceof IComplexProperty) {
				if (!withComplex || want == null) {
					assertNull(got, prop.getName());
				} else {
					assertSame((DynamicObject) want, got, true);
				}
			} else if (prop instanceof ICollectionProperty) {
				List<?> wantRows = (List<?>) want;
				List<?> gotRows = (List<?>) got;
				assertEquals(wantRows.size(), gotRows.size(), prop.getName());
				for (int i = 0; i < wantRows.size(); i++) {
					assertSame((DynamicObject) wantRows.get(i), gotRows.get(i), withComplex);
				}
			} else {
				assertEquals(want, got, prop.getName());
				// The class check catches a value read back as another class that still compares
				// equal, such as a Timestamp restored as a Date.
				assertEquals(want == null ? null : want.getClass(), got == null ? null : got.getClass(), prop.getName());
			}
		}
	}

	/**
	 * Passing the map through JSON text gives fastjson's parsed values instead of the original
	 * Java objects, so the reader must cope with both.
	 */
	private static JSONObject viaJson(Map<String, Object> map) {
		return JSON.parseObject(JSON.toJSONString(map));
	}

	@Test
	void everyPublicCallRoundTrips() {
		// Fixed millis keep the date comparison exact.
		DynamicObject bill = bill(new Date(1_700_000_000_123L));
		List<DynamicObject> cols = Collections.singletonList(bill);
		// The no-option calls leave out complex properties, so they are checked with withComplex
		// false; the two-boolean form with true, true includes them.
		assertSame(bill, convertMapToDataEntity(billType, convertDataEntityToMap(bill)), false);
		assertSame(bill, deSerializerFromString(serializerToString(bill), billType), false);
		assertSame(bill, deSerializerFromString(serializerToString(bill, true, true), billType), true);
		// Each run repeats every option-taking call, once without the index and once with it.
		for (boolean index : new boolean[] { false, true }) {
			HIESDataEntitySerializerOption option = option(true, true, true, index);
			assertSame(bill, convertMapToDataEntity(billType, convertDataEntityToMap(bill, option), option), true);
			assertSame(bill, convertMapToDataEntity(billType, viaJson(convertDataEntityToMap(bill, option))), true);
			assertSame(bill, deSerializerFromString(serializerToString(bill, option), billType, option), true);
			// deserializerFromMap adds to the list passed in and returns it, so one serialized
			// bill gives exactly one entity.
			JSONObject map = viaJson(serializerToMap(billType, cols, option));
			List<DynamicObject> read = deserializerFromMap(map, new ArrayList<>(), billType, option);
			assertEquals(1, read.size());
			assertSame(bill, read.get(0), true);
			// Each entity becomes one row string; rows[0] is read back with and without the
			// option, and both readings restore the complex values.
			String[] rows = serializerToListString(billType, cols, option);
			assertSame(bill, deserializerFromListString(new ArrayList<>(), billType, rows, option).get(0), true);
			assertSame(bill, deserializerFromListString(new ArrayList<>(), billType, rows).get(0), true);
			assertSame(bill, deserializerFromListString(billType, rows[0]), true);
			assertSame(bill, deserializerFromListString(billType, rows[0], option), true);
		}
	}

	@Test
	void typeInfoRestoresValueClasses() {
		// A Timestamp is used here to show that type info keeps the exact date class.
		DynamicObject bill = bill(new Timestamp(1_700_000_000_123L));
		Map<String, Object> typed = convertDataEntityToMap(bill, option(true, false, false, false));
		// With type info, each simple value is written as an object holding the value under #val
		// and a type code under #type.
		assertEquals(JSON.parseObject("{'#val':7,'#type':9}"), viaJson(typed).get("qty"));
		// The typed text is read without an option and still gives back a Timestamp and the exact
		// decimal.
		DynamicObject back = (DynamicObject) deSerializerFromString(JSON.toJSONString(typed), billType);
		assertEquals(Timestamp.class, back.get("bizdate").getClass());
		assertEquals(new BigDecimal("12.50"), back.get("amount"));

		// Without type info, qty is written as a bare JSON number, but reading it back still gives
		// a Long and a plain Date with the same millis, going by the property types.
		String plain = serializerToString(bill, false, false);
		assertEquals(7, JSON.parseObject(plain).get("qty"));
		back = (DynamicObject) deSerializerFromString(plain, billType);
		assertEquals(Date.class, back.get("bizdate").getClass());
		assertEquals(1_700_000_000_123L, back.getDate("bizdate").getTime());
		assertEquals(Long.class, back.get("qty").getClass());
		// A date property also accepts a string of millis.
		back = (DynamicObject) deSerializerFromString("{'bizdate':'1700000000123'}", billType);
		assertEquals(new Date(1_700_000_000_123L), back.get("bizdate"));
	}

	@Test
	void complexPropertiesOnlyWhenAsked() {
		DynamicObject bill = bill(new Date());
		// Without complex properties, the country key is left out entirely, in the header and in
		// entry rows alike.
		JSONObject without = JSON.parseObject(serializerToString(bill, false, false));
		assertFalse(without.containsKey("country"));
		assertFalse(without.getJSONArray("entryentity").getJSONObject(0).containsKey("ecountry"));
		// With complex properties, the country is written as a nested object, and reading it back
		// rebuilds it, including its multilingual name and the entry row's reference by primary
		// key.
		String with = serializerToString(bill, false, true);
		assertEquals("CN", JSON.parseObject(with).getJSONObject("country").getString("number"));
		DynamicObject back = (DynamicObject) deSerializerFromString(with, billType);
		assertEquals("CN", back.getDynamicObject("country").getString("number"));
		assertEquals("China", back.getDynamicObject("country").getLocaleString("name").getItem("en_US"));
		assertEquals(countryId, back.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("ecountry").getPkValue());
	}

	@Test
	void entityStateOnlyWhenAsked() {
		// The bill is saved and loaded so its state carries a pk snapshot and the from-database
		// flag; changing billno then makes it the one dirty property.
		DataStore.save(bill(new Date()));
		DynamicObject bill = DataStore.loadSingle("t_serial_bill", 9_000_000_001L);
		bill.set("billno", "B-002");
		bill.getDataEntityState().setBizChanged(true);
		for (boolean index : new boolean[] { false, true }) {
			HIESDataEntitySerializerOption option = option(false, false, true, index);
			DynamicObject back = (DynamicObject) deSerializerFromString(
					serializerToString(bill, option), billType);
			DataEntityState state = back.getDataEntityState();
			// With the state flag, the snapshot, both flags and the dirty set all come back,
			// whether the index is on or off.
			assertEquals(9_000_000_001L, state.getPkSnapshot());
			assertTrue(state.getFromDatabase());
			assertTrue(state.isBizChanged());
			assertEquals(Collections.singleton("billno"), state.getDirtyProperties());
			// A row string keeps the dirty properties even when it is read back without an option.
			String row = serializerToListString(billType, Collections.singletonList(bill), option)[0];
			assertEquals(Arrays.asList("billno"), new ArrayList<>(deserializerFromListString(billType, row)
					.getDataEntityState().getDirtyProperties()));
		}
		// Without the state flag, the bill reads back as a new entity, but its current values are
		// kept.
		DynamicObject back = (DynamicObject) deSerializerFromString(
				serializerToString(bill, option(false, false, false, false)), billType);
		assertNull(back.getDataEntityState().getPkSnapshot());
		assertFalse(back.getDataEntityState().getFromDatabase());
		assertEquals("B-002", back.getString("billno"));
	}

	@Test
	void indexReadsRowsIntoAnotherPropertyOrder() {
		// With the index on, rows are written as positional arrays, and an index array names each
		// slot: slot 1 is billno, and slot 8 holds the entry's own names.
		DynamicObject bill = bill(new Date());
		HIESDataEntitySerializerOption option = option(false, false, false, true);
		JSONObject map = viaJson(serializerToMap(billType, Collections.singletonList(bill), option));
		assertEquals("billno", map.getJSONArray("index").get(1));
		assertEquals(Arrays.asList("id", "seq", "remark", "ecountry"),
				map.getJSONArray("index").getJSONObject(8).getJSONArray("entryentity"));
		// With the index, values are matched by name, so billno and amount land in the right
		// fields, and remark, which the source lacks, reads as an empty string.
		DynamicObject moved = deserializerFromMap(map, new ArrayList<>(), reorderedType, option).get(0);
		assertEquals("B-001", moved.getString("billno"));
		assertEquals(new BigDecimal("12.50"), moved.get("amount"));
		assertEquals("", moved.getString("remark"));

		// Without the index, values go by slot: slot 1 holds billno's B-001 and lands in remark,
		// and slot 3 holds amount's 12.50 and lands in billno.
		map.remove("index");
		DynamicObject misread = deserializerFromMap(map, new ArrayList<>(), reorderedType, option).get(0);
		assertEquals("B-001", misread.getString("remark"));
		assertEquals("12.50", misread.getString("billno"));
	}

	@Test
	void customBinderDropsAProperty() {
		DynamicObject bill = bill(new Date());
		HIESDataEntitySerializerOption option = option(true, true, false, false);
		// The binder skips billno and leaves every other property to the default rule.
		option.setDataEntityBinder(new HIESIDataEntityBinder() {
			@Override
			public boolean isSerializProperty(IDataEntityProperty prop, HIESDataEntitySerializerOption opt) {
				return !"billno".equals(prop.getName()) && HIESIDataEntityBinder.super.isSerializProperty(prop, opt);
			}
		});
		assertFalse(convertDataEntityToMap(bill, option).containsKey("billno"));
		// The same bill is written with a null option and with the binder's option, for
		// comparison.
		String[] rows = serializerToListString(billType, Collections.singletonList(bill), null);
		String[] dropped = serializerToListString(billType, Collections.singletonList(bill), option);
		// The dropped property's slot stays in the row as null, so the slots after it keep their
		// positions.
		assertNull(JSON.parseArray(dropped[0]).get(1));
		DynamicObject back = deserializerFromListString(billType, dropped[0]);
		assertEquals("", back.getString("billno"));
		// qty still reads back as a Long, while the dropped billno reads as an empty string.
		assertEquals(7L, back.get("qty"));
		assertEquals("B-001", deserializerFromListString(billType, rows[0]).getString("billno"));
	}
}
