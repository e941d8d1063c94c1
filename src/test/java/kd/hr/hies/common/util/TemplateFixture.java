/*
 * Shared setup of the template helper tests: registers template-fixture.json and opens the
 * template configuration form hies_diaetplconf, with entity tabs holding hies_tplfieldconf_new.
 */
package kd.hr.hies.common.util;

import java.io.InputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.MetadataRegistry;
import kd.bos.orm.DataStore;
import kd.hr.hies.common.dto.CustomTabPage;
import kd.hr.hies.common.dto.EntityFieldContext;

final class TemplateFixture {

	private TemplateFixture() {
	}

	/** Fresh metadata and data, and the parent form with the template type, import type and entity. */
	static AbstractFormView parent(String tmpltype, String importtype, String entity) throws Exception {
		MetadataRegistry.reset();
		DataStore.clear();
		try (InputStream in = TemplateFixture.class.getResourceAsStream("/template-fixture.json")) {
			MetadataRegistry.register(JSON.parseObject(in, JSONObject.class));
		}
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("hies_diaetplconf");
		AbstractFormView view = (AbstractFormView) parameter.createViewForWebApi();
		view.initialize(parameter);
		view.setValue("tmpltype", tmpltype);
		view.setValue("importtype", importtype);
		view.setValue("entity", entity);
		return view;
	}

	/** Adds the entity's tab and its field rows to the child and to the parent; returns the child. */
	static AbstractFormView tab(AbstractFormView parent, String entity, String uniqueval) {
		TemplateFormCommonUtil.addTabPage(parent, new CustomTabPage(entity, entity + "页"), entity, null, true, false,
				true, false, true, true, uniqueval, OperationStatus.EDIT, false);
		AbstractFormView child = (AbstractFormView) parent
				.getView(TemplateFormCommonUtil.getTabPageIdCache(parent, entity).getTabPageId());
		rows(child, "treeentryentity", entity, uniqueval);
		rows(parent, "tpltreeentryentity", entity, uniqueval);
		return child;
	}

	static void rows(AbstractFormView view, String entryKey, String entity, String uniqueval) {
		TemplateEntityFieldUtil.newInstance()
				.addTreeEntryRow(new EntityFieldContext(view, entity, entryKey, true, true, true, true, uniqueval));
	}

	/** The index of the row of a field number in an entry, or -1. */
	static int row(AbstractFormView view, String entryKey, String fieldNumber) {
		for (int i = 0; i < view.getModel().getEntryRowCount(entryKey); i++) {
			if (fieldNumber.equals(view.getModel().getEntryRowEntity(entryKey, i).getString("fieldnumber"))) {
				return i;
			}
		}
		return -1;
	}
}
