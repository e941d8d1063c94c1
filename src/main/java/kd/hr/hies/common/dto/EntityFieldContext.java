/*
 * What is needed to add the field tree rows of one entity to a template tab: the tab's view, the
 * entity and entry, whether the template is an import template, and the open, edit and unique
 * field settings.
 */
package kd.hr.hies.common.dto;

import kd.bos.form.IFormView;

public class EntityFieldContext {

	private final IFormView view;

	private final String entityNumber;

	private final String entryKey;

	private final boolean isImport;

	private final boolean isOpen;

	private final boolean canEdit;

	private final boolean baseCanEdit;

	private final String uniqueval;

	public EntityFieldContext(IFormView view, String entityNumber, String entryKey, boolean isImport, boolean isOpen, boolean canEdit, boolean baseCanEdit, String uniqueval) {
		this.view = view;
		this.entityNumber = entityNumber;
		this.entryKey = entryKey;
		this.isImport = isImport;
		this.isOpen = isOpen;
		this.canEdit = canEdit;
		this.baseCanEdit = baseCanEdit;
		this.uniqueval = uniqueval;
	}

	public IFormView getView() {
		return view;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getEntryKey() {
		return entryKey;
	}

	public boolean isImport() {
		return isImport;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public boolean isBaseCanEdit() {
		return baseCanEdit;
	}

	public String getUniqueval() {
		return uniqueval;
	}
}
