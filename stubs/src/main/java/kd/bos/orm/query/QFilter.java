// Stand-in for the host platform: a query condition (property, operator, value) with and/or nests, evaluated in memory against data objects.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class QFilter {
    private static final String LITERAL_ONE = "1";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Adds the filter to this one with AND; this filter is changed and returned. */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    /** Adds the filter to this one with OR; this filter is changed and returned. */
    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    /** The nests added to this filter in order; with true, each nest is followed by the nests of its own filter. */
    public List<QFilterNest> getNests(boolean includeChildren) {
        List<QFilterNest> list = new ArrayList<>();
        for (QFilterNest nest : nests) {
            list.add(nest);
            if (includeChildren) {
                list.addAll(nest.getFilter().getNests(true));
            }
        }
        return list;
    }

    /** True when every filter matches the row; a null or empty array matches every row, null elements are skipped. */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !filter.test(row)) {
                return false;
            }
        }
        return true;
    }

    /** Evaluates this condition, then its nests from left to right, each combined by its and/or. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (QFilterNest nest : nests) {
            if ("and".equals(nest.getOp())) {
                result = result && nest.getFilter().test(row);
            } else {
                result = result || nest.getFilter().test(row);
            }
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> candidates = operands(row);
        if (candidates.isEmpty()) {
            candidates = Collections.singletonList(null);
        }
        String operator = cp == null ? "" : cp.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        for (Object candidate : candidates) {
            if (matches(operator, normalize(candidate))) {
                return true;
            }
        }
        return false;
    }

    private List<Object> operands(DynamicObject row) {
        String path = property == null ? "" : property.trim();
        if (LITERAL_ONE.equals(path) && row.getDynamicObjectType().getProperty(LITERAL_ONE) == null) {
            return Collections.singletonList(1);
        }
        List<IDataEntityProperty> steps = PropertyPath.compile(row.getDynamicObjectType(), path);
        return PropertyPath.values(row, steps);
    }

    private boolean matches(String operator, Object actual) {
        switch (operator) {
            case "=":
                return same(actual, normalize(value));
            case "!=":
            case "<>":
                return !same(actual, normalize(value));
            case "in":
                return inValues(actual);
            case "not in":
                return !inValues(actual);
            case "<":
            case "<=":
            case ">":
            case ">=":
                return ordered(actual, operator);
            case "like":
                return like(actual);
            // Only the operators in the cases above are evaluated in this stub; any other, such as
            // "is null" or "not like", throws IllegalArgumentException, whereas the platform's
            // QFilter accepts those operators as well.
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private boolean inValues(Object actual) {
        for (Object item : items(value)) {
            if (same(actual, normalize(item))) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> items(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private boolean like(Object actual) {
        if (actual == null || value == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : normalize(value).toString().toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(actual.toString()).matches();
    }

    /** A base-data object compares by its primary key, a multilingual text by its current text. */
    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Boolean bool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        }
        if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.FALSE;
        }
        return null;
    }

    /** Null equals null only; numbers by value whatever their type (numeric text included); booleans against 1/0/true/false. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == null && b == null;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = bool(a);
            Boolean y = bool(b);
            return x != null && x.equals(y);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y) == 0;
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.equals(b) || a.toString().equals(b.toString());
    }

    /** An ordering comparison; a null on either side never satisfies it. */
    private boolean ordered(Object actual, String operator) {
        Object expected = normalize(value);
        if (actual == null || expected == null) {
            return false;
        }
        int order = order(actual, expected);
        switch (operator) {
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            case ">":
                return order > 0;
            default:
                return order >= 0;
        }
    }

    /** The order of two non-null values: numbers by value, dates by time, booleans, then text. */
    public static int order(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(property).append(' ').append(cp).append(' ');
        if (value instanceof Collection || (value != null && value.getClass().isArray())) {
            text.append('(');
            List<Object> list = items(value);
            for (int i = 0; i < list.size(); i++) {
                text.append(i == 0 ? "" : ", ").append(literal(list.get(i)));
            }
            text.append(')');
        } else {
            text.append(literal(value));
        }
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp().toUpperCase(Locale.ROOT)).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    private static String literal(Object value) {
        Object plain = normalize(value);
        if (plain == null) {
            return "null";
        }
        return plain instanceof Number || plain instanceof Boolean ? plain.toString() : "'" + plain + "'";
    }

    /** A filter added to another with "and" or "or". */
    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
