/*
 * Formats each log record as a single entry: the timestamp as a Date string, the level name, the
 * logger name and the message, separated by spaces, then the thrown exception's stack trace if
 * there is one, and a final newline.
 */
package app.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogRecordFormatter extends Formatter {


    @Override
    public String format(LogRecord logRecord) {
        StringBuilder builder = new StringBuilder();
        Calendar recordDate = Calendar.getInstance();
        recordDate.setTimeInMillis(logRecord.getMillis());
        // getMessage returns the raw message, so {0}-style parameters are not filled in as
        // formatMessage would do.
        builder.append(recordDate.getTime()).append(" ")
               .append(logRecord.getLevel()).append(" ")
               .append(logRecord.getLoggerName()).append(" ")
               .append(logRecord.getMessage()).append(" ");


        // The stack trace follows directly after the message's trailing space and spans several
        // lines of its own.
        if(logRecord.getThrown() != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            logRecord.getThrown().printStackTrace(pw);
            builder.append(sw.toString());
            pw.close();
        }

        builder.append("\n");
        return builder.toString();
    }
}
