/*
 * Shows a grid of candidate fields passed in as JSON and, on confirm, returns the ones flagged as
 * download conditions to the parent view. beforeBindData parses the custom param "condfieldJson"
 * and fills the grid in one batch. The OK click collects the flagged rows' numbers and names and
 * joins each list into a comma-separated string under condFieldNumber and condFieldName. Cancel
 * just closes.
 */
package kd.hr.hies.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.Control;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hies.common.dto.ConditionField;

import org.apache.commons.lang3.tuple.Pair;

@ExcludeFromJacocoGeneratedReport
public class ConditionFieldPlugin extends HRDynamicFormBasePlugin {

	/**
	 * Grid key and its column keys; the column order in fillFieldList must match the order of the
	 * values placed in each row.
	 */
	private static final String LIST_FIELD = "entryentity";

	private static final String FIELD_NUMBER = "number";

	private static final String FIELD_ISDOWNLOADCOND = "isdownloadcond";

	private static final String FIELD_NAME = "name";

	/** 确定 */
	public static final String KEY_BTN_OK = "btnok";
	/** 取消 */
	public static final String KEY_BTN_CANCEL = "btncancel";

    public static final String CONDFIELDNUMBER = "condFieldNumber";
    public static final String CONDFIELDNAME = "condFieldName";

	@Override
	public void initialize() {
		super.initialize();

		// Registering both buttons in initialize makes click receive events from them.
		this.addClickListeners(KEY_BTN_OK, KEY_BTN_CANCEL);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctlSource = (Control) evt.getSource();
		if (KEY_BTN_OK.equalsIgnoreCase(ctlSource.getKey())) {
			// Returns a map with two entries and then closes; if no row is flagged, both strings
			// are empty.
			this.getView().returnDataToParent(getCondField(this.getModel(), LIST_FIELD, FIELD_ISDOWNLOADCOND));
			this.getView().close();
		} else if (KEY_BTN_CANCEL.equalsIgnoreCase(ctlSource.getKey())) {
			this.getView().close();
		}

	}

	/**
	 * Numbers and names come from the same rows in the same order, so position i in both strings
	 * describes one field.
	 */
	private Map<String, String> getCondField(IDataModel dataModel, String listKey, String propertyName) {

		Pair<List<String>, List<String>> conditionFields = getAllCondField(dataModel, listKey, propertyName);
		Map<String, String> returnData = Maps.newHashMapWithExpectedSize(2);
		returnData.put(CONDFIELDNUMBER, getStringField(conditionFields.getKey()));

		returnData.put(CONDFIELDNAME, getStringField(conditionFields.getValue()));
		return returnData;
	}

	/**
	 * Joins with commas and keeps a slot for each blank entry except a trailing one: ["a", "",
	 * "c"] gives "a,,c", ["a", ""] gives "a," and an empty list gives "".
	 */
	private static String getStringField(List<String> conditionFields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < conditionFields.size(); i++) {
			String s = conditionFields.get(i);
			if (HRStringUtils.isBlank(s)) {
				if (i != conditionFields.size() - 1) {
					sb.append(",");
				}
				continue;
			}

			if (i != conditionFields.size() - 1) {
				sb.append(s).append(",");
			} else {
				sb.append(s);
			}

		}
		return sb.toString();
	}

    private Pair<List<String>, List<String>> getAllCondField(IDataModel iDataModel, String listKey, String condPropertyName) {
        // The loop bound comes from getEntryRowCount while rows are read from getEntryEntity, so
        // both must describe the same entry.
        int listRowCount = iDataModel.getEntryRowCount(listKey);
        List<String> condFieldNumbers = new ArrayList<>(listRowCount);
        List<String> condFieldNames = new ArrayList<>(listRowCount);
        DynamicObjectCollection entryEntity = iDataModel.getEntryEntity(listKey);
        for (int index = 0; index < listRowCount; index++) {
            boolean isCondField = entryEntity.get(index).getBoolean(condPropertyName);
            // Only rows whose flag is true are taken; the number goes to the pair's key list and
            // the name to its value list.
            if (isCondField) {
                condFieldNumbers.add(entryEntity.get(index).getString(FIELD_NUMBER));
                condFieldNames.add(entryEntity.get(index).getString(FIELD_NAME));
            }
        }
        return Pair.of(condFieldNumbers, condFieldNames);
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);

		String fieldJson = (String) this.getView().getFormShowParameter().getCustomParam("condfieldJson");

		// The JSON must be an array of ConditionField objects; an empty result leaves the grid
		// empty through the check in fillFieldList.
		List<ConditionField> fieldList = JSON.parseObject(fieldJson, new TypeReference<List<ConditionField>>() {
		});

		this.fillFieldList(fieldList);
	}

	private void fillFieldList(List<ConditionField> fieldList) {

		if (CollectionUtils.isEmpty(fieldList)) {
			return;
		}

		// Rows are created between beginInit and endInit, and then updateView refreshes the grid
		// so the client shows them.
		this.getModel().beginInit();
		TableValueSetter vs = new TableValueSetter();
		vs.addField(FIELD_NUMBER);
		vs.addField(FIELD_NAME);
		vs.addField(FIELD_ISDOWNLOADCOND);
		for (ConditionField conditionField : fieldList) {
			// Values follow the addField order: number, name, then the download-condition flag.
			vs.addRow(new Object[] { conditionField.getNumber(), conditionField.getName(),
					conditionField.getDownloadCond() });
		}

		((AbstractFormDataModel) this.getModel()).batchCreateNewEntryRow(LIST_FIELD, vs);

		this.getModel().endInit();
		this.getView().updateView(LIST_FIELD);
	}
}
