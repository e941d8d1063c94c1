// Stand-in for the host platform: a person field picked through a query; it refers to base data like a base-data field.
package kd.bos.ext.hr.metadata.prop;

import kd.bos.entity.property.BasedataProp;

public class QueryProp extends BasedataProp implements IQueryProp {
    public QueryProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
