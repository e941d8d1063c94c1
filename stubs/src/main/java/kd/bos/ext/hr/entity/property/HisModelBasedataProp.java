// Stand-in for the host platform: a base-data field of a history-model base data.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class HisModelBasedataProp extends BasedataProp {
    public HisModelBasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
