// Stand-in for the host platform: turns a query's result set into a value.
package kd.hr.hbp.common.util;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
