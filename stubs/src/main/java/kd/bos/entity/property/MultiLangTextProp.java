// Stand-in for the host platform: a multilingual text field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;

public class MultiLangTextProp extends DynamicLocaleProperty implements IFieldHandle {
    public MultiLangTextProp(String name) {
        super(name);
    }
}
