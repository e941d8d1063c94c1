// Stand-in for the host platform: base of every property; the value lives in the DynamicObject under the property's name.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final Class<?> propertyType;
    private LocaleString displayName;
    private IDataEntityType parent;
    private boolean mustInput;
    private boolean exportable = true;
    private boolean sysField;

    protected DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isExportable() {
        return exportable;
    }

    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }

    public boolean isSysField() {
        return sysField;
    }

    public void setSysField(boolean sysField) {
        this.sysField = sysField;
    }

    /** The value a new object holds, created for the owner when first read. */
    public Object createDefaultValue(DynamicObject owner) {
        return null;
    }

    /** Turns a value set from outside into the value this property stores. */
    public Object convert(DynamicObject owner, Object value) {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
