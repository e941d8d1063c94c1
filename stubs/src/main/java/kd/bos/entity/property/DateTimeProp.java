// Stand-in for the host platform: a date-time field, read and written in its time zone (the machine's when it has none).
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;

public class DateTimeProp extends FieldProp {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private final String timeZone;

    public DateTimeProp(String name, String timeZone) {
        super(name, Date.class, null);
        this.timeZone = timeZone;
    }

    private SimpleDateFormat formatOf() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        if (timeZone != null && !timeZone.isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format;
    }

    /** Reads text written in the field's time zone. */
    public Date parse(DynamicObject bill, String text) throws ParseException {
        return formatOf().parse(text);
    }

    /** Writes a date as text in the field's time zone. */
    public String format(DynamicObject bill, Date date) throws ParseException {
        return formatOf().format(date);
    }
}
