// Stand-in for the host platform: a type of DynamicObject, its properties in declaration order and its primary key.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private LocaleString displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private ISimpleProperty primaryKey;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    /** Adds a property; the first simple property named "id" becomes the primary key. */
    public void registerProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
        if (primaryKey == null && "id".equals(property.getName()) && property instanceof ISimpleProperty) {
            primaryKey = (ISimpleProperty) property;
        }
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
