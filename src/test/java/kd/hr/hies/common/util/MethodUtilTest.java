/*
 * MethodUtil branches no job test reaches: splitting into more parts than items, dotted paths in the
 * existing-field filter, and the fields a base-data list leaves out.
 */
package kd.hr.hies.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.metadata.MetadataRegistry;

/**
 * Covers MethodUtil branches on two base-data types registered once for all tests. It checks
 * splitting a list into more parts than it has items, and dropping selected fields a type lacks,
 * including dotted paths through a base-data field. It also checks the ordered list of fields
 * offered for F7 sorting, which leaves some field kinds out.
 */
class MethodUtilTest {

	@BeforeAll
	static void registerTypes() {
		MetadataRegistry.register("mu_country", JSON.parseObject("{'entity': {'type': 'basedata', 'numberProp': 'number',"
				+ " 'nameProp': 'name', 'fields': [{'key': 'remark', 'name': '备注'}, {'key': 'name', 'kind': 'multilang', 'name': '名称'},"
				+ " {'key': 'number', 'name': '编码'}, {'key': 'secret', 'exportable': false}, {'key': 'creator', 'sys': true},"
				+ " {'key': 'area', 'kind': 'basedata', 'ref': 'mu_area', 'name': '区域'},"
				+ " {'key': 'rows', 'kind': 'entry', 'fields': [{'key': 'seq', 'kind': 'int'}]},"
				+ " {'key': 'tags', 'kind': 'mulbasedata', 'ref': 'mu_area'}]}}"));
		MetadataRegistry.register("mu_area", JSON.parseObject("{'entity': {'type': 'basedata', 'numberProp': 'code',"
				+ " 'fields': [{'key': 'code', 'name': '代码'}, {'key': 'remark'}]}}"));
	}

	@Test
	void averageAssign() {
		// Splits two items into four parts: each of the first two holds one item, and the other
		// two are present as empty lists.
		List<List<String>> parts = MethodUtil.averageAssign(Arrays.asList("a", "b"), 4);
		assertEquals(Arrays.asList(Collections.singletonList("a"), Collections.singletonList("b"),
				Collections.emptyList(), Collections.emptyList()), parts);
	}

	@Test
	void filterNotExistField() {
		// Keeps area.code because area refers to mu_area, which has code. area.missing and missing
		// are dropped, and the remaining fields keep their order.
		LinkedHashSet<String> fields = new LinkedHashSet<>(Arrays.asList("area.code", "number", "area.missing", "missing"));
		assertEquals(Arrays.asList("area.code", "number"), Arrays.asList(MethodUtil.filterNotExistField(fields, "mu_country").toArray()));
	}

	@Test
	void getSortF7fields() {
		// Puts the number and name props first and then the remaining fields in declared order.
		// The non-exportable, system, entry and multi-base-data fields are left out.
		Map<String, String> fields = MethodUtil.getSortF7fields("mu_country");
		assertEquals(Arrays.asList("number", "name", "remark", "area"), Arrays.asList(fields.keySet().toArray()));
	}
}
