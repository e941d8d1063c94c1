// Stand-in for the host platform: a base-data field of its own kind (MaterielProp).
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
    public MaterielProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
