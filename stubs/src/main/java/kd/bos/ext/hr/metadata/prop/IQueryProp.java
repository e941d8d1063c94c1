// Stand-in for the host platform: a field that picks a person through a query.
package kd.bos.ext.hr.metadata.prop;

public interface IQueryProp {
}
