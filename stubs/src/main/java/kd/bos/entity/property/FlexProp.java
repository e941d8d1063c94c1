// Stand-in for the host platform: a base-data field of its own kind (FlexProp).
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
    public FlexProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
