// Stand-in for the host platform: a base-data field of its own kind (ItemClassProp).
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
    public ItemClassProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
