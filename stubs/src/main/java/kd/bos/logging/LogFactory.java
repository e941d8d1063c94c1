// Stand-in for the host platform: loggers that write to standard error with {} placeholders filled.
package kd.bos.logging;

import java.io.PrintStream;

/**
 * Loggers print lines with level, thread and class name to standard error, locking the stream so
 * lines from different threads don't mix; fill puts args into {} slots in order.
 */
public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new StdErrLog(type.getName());
    }

    static String fill(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int from = 0;
        int at;
        while (argIndex < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }

    private static final class StdErrLog implements Log {

        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        private void write(String level, String message, Throwable t) {
            PrintStream err = System.err;
            synchronized (err) {
                err.println(level + " [" + Thread.currentThread().getName() + "] " + name + " - " + message);
                if (t != null) {
                    t.printStackTrace(err);
                }
            }
        }

        @Override
        public void info(String message) {
            write("INFO", message, null);
        }

        @Override
        public void info(String format, Object... args) {
            write("INFO", fill(format, args), null);
        }

        @Override
        public void warn(String format, Object... args) {
            write("WARN", fill(format, args), null);
        }

        @Override
        public void error(String message, Throwable t) {
            write("ERROR", message, t);
        }

        @Override
        public void error(Throwable t) {
            write("ERROR", String.valueOf(t), t);
        }
    }
}
