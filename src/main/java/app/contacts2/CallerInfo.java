package app.contacts2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class CallerInfo {
    /**
     * Returns, as frame text, the caller of the method that called this; if the stack runs out,
     * returns a message carrying the exception.
     */
    public static String getCallerName() {
        String callerClass;

        try {
            Iterator<StackTraceElement> listIterator = new ArrayList<>(Arrays.asList(new Exception().getStackTrace())).iterator();
            // skip the frames of this class; the frame right after them is dropped as well
            while (listIterator.hasNext() && listIterator.next().getClassName().equals(CallerInfo.class.getName())) {
                listIterator.remove();
            }
            listIterator.remove();
            StackTraceElement caller = listIterator.next();

            // a method name with '$' is synthetic, so take the next frame
            callerClass = (caller.getMethodName().contains("$") ? listIterator.next() : caller).toString();
        } catch (Exception e) {
            callerClass = "(Unknown caller, exception was " + e;
        }

        return callerClass;
    }
}
