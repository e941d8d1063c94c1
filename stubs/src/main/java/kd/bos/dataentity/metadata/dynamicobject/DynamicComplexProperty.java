// Stand-in for the host platform: a property holding one DynamicObject of its complex type; a primary key set into it loads that object.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.DataStore;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
    private final Supplier<? extends DynamicObjectType> typeSupplier;
    private DynamicObjectType complexType;

    /** The type is resolved on first use, so types may refer to each other. */
    public DynamicComplexProperty(String name, Supplier<? extends DynamicObjectType> typeSupplier) {
        super(name, DynamicObject.class);
        this.typeSupplier = typeSupplier;
    }

    @Override
    public IDataEntityType getComplexType() {
        if (complexType == null) {
            complexType = typeSupplier.get();
        }
        return complexType;
    }

    @Override
    public Object convert(DynamicObject owner, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        DynamicObjectType type = (DynamicObjectType) getComplexType();
        DynamicObject loaded = DataStore.loadSingle(type.getName(), value);
        if (loaded == null) {
            loaded = new DynamicObject(type);
            loaded.setPkValue(value);
        }
        return loaded;
    }
}
