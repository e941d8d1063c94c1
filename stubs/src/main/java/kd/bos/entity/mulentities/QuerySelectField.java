// Stand-in for the host platform: a field a query entity selects, by its alias (a property path).
package kd.bos.entity.mulentities;

public class QuerySelectField {
    private final String alias;

    public QuerySelectField(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
