package eu.mc.sync.logic.services.console;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Attaches a log4j2 appender to the server's ROOT logger, reflectively.
 *
 * <p>No log4j type is named directly: the appender is a {@link Proxy} implementing the
 * {@code org.apache.logging.log4j.core.Appender} interface looked up by name at runtime, so this class
 * still loads where log4j-core is missing, and attaching simply reports failure there.
 * {@link #emptyAnswer} gives any method not handled explicitly a harmless default answer, and the
 * {@code State} enum is read defensively.
 */
public final class ConsoleTap {

    /** The log4j appender name. */
    static final String APPENDER_NAME = "mc-sync-live-console";

    /** The thread the uploader runs on — and therefore the one thread whose output must never be captured. */
    static final String UPLOAD_THREAD = "mc-sync-console";

    /**
     * The escape character that starts an ANSI sequence.
     */
    private static final char ESCAPE = '\u001B';

    /**
     * The section sign that starts a Minecraft colour or format code.
     */
    private static final char SECTION = '\u00A7';

    private final ConsoleBuffer buffer;

    /** Guards against re-entrancy: anything that logs while we are formatting its log line would recurse. */
    private final ThreadLocal<Boolean> inside = new ThreadLocal<Boolean>();

    /**
     * Non-null exactly while attached; volatile so isAttached reads the current state without
     * taking the lock.
     */
    private volatile Object appender; // the Proxy implementing org.apache.logging.log4j.core.Appender
    private volatile Object rootLogger; // the ROOT org.apache.logging.log4j.core.Logger, for detach()

    public ConsoleTap(ConsoleBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean isAttached() {
        return appender != null;
    }

    /**
     * Adds the tap to the ROOT logger via {@code Logger.addAppender}.
     *
     * @return whether it attached; {@code false} means the root logger is not a log4j-core logger or
     *     the reflection failed
     */
    public synchronized boolean attach() {
        // Already attached: returns true without adding a second appender.
        if (appender != null) return true;
        try {
            Class<?> loggerClass = Class.forName("org.apache.logging.log4j.core.Logger");
            Class<?> logManager = Class.forName("org.apache.logging.log4j.LogManager");
            Object root = logManager.getMethod("getRootLogger").invoke(null);
            // Only a log4j-core logger has addAppender; any other root logger means no tap.
            if (!loggerClass.isInstance(root)) return false;

            Class<?> appenderInterface =
                    Class.forName("org.apache.logging.log4j.core.Appender");
            Object tap =
                    Proxy.newProxyInstance(
                            appenderInterface.getClassLoader(),
                            new Class<?>[] {appenderInterface},
                            new AppenderHandler());
            loggerClass.getMethod("addAppender", appenderInterface).invoke(root, tap);

            // publish the references only once attached, so detach() can never undo a tap that was
            // never added
            rootLogger = root;
            appender = tap;
            return true;
        } catch (Throwable t) {
            // Throwable, not Exception: linkage errors from the reflective lookups must not escape
            return false;
        }
    }

    /** Removes the tap from the ROOT logger, if it is attached. */
    public synchronized void detach() {
        // Both fields are cleared before removing, so a failed removal still leaves the tap marked
        // as detached and a later attach can add a fresh one.
        Object tap = appender;
        Object root = rootLogger;
        appender = null;
        rootLogger = null;
        if (tap == null || root == null) return;
        try {
            root.getClass()
                    .getMethod(
                            "removeAppender",
                            Class.forName("org.apache.logging.log4j.core.Appender"))
                    .invoke(root, tap);
        } catch (Throwable ignored) {
            // best effort
        }
    }

    /** The appender's whole identity. Only {@code append} does real work; the getters report a started appender. */
    private final class AppenderHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            // Log events are captured and nothing else; a null return matches append's void
            // signature.
            if ("append".equals(name) && args != null && args.length == 1) {
                capture(args[0]);
                return null;
            }
            if ("getName".equals(name)) return APPENDER_NAME;
            if ("isStarted".equals(name)) return Boolean.TRUE;
            if ("isStopped".equals(name)) return Boolean.FALSE;
            // log4j should ignore anything this appender throws
            if ("ignoreExceptions".equals(name)) return Boolean.TRUE;
            // May be null where the log4j in use has no State enum.
            if ("getState".equals(name)) return startedState();
            if ("equals".equals(name) && args != null && args.length == 1) {
                // Identity equality, so log4j can find and remove this exact proxy again.
                return proxy == args[0];
            }
            if ("hashCode".equals(name)) return System.identityHashCode(proxy);
            if ("toString".equals(name)) return APPENDER_NAME;
            // anything else gets an empty answer of the right type
            return emptyAnswer(method.getReturnType());
        }
    }

    /** Reflects a log4j {@code LogEvent} into a {@link ConsoleLine} and adds it to the buffer. */
    private void capture(Object logEvent) {
        if (logEvent == null) return;
        // A log call made while this thread is already formatting a line is dropped, which stops
        // endless recursion.
        if (Boolean.TRUE.equals(inside.get())) return; // a log line being formatted that itself logs
        // Output from the uploader thread is never captured, so uploading log lines does not
        // create new lines to upload.
        if (UPLOAD_THREAD.equals(Thread.currentThread().getName())) return; // the uploader's own output

        inside.set(Boolean.TRUE);
        try {
            String message = message(logEvent);
            // Events with no message text and no thrown error add nothing to the buffer.
            if (message == null || message.isEmpty()) return;
            buffer.add(new ConsoleLine(timeOf(logEvent), levelOf(logEvent), message));
        } catch (Throwable t) {
            // never let formatting a log line break whatever was being logged
        } finally {
            // Cleared in finally so the flag cannot stay set on this thread after an exception.
            inside.remove();
        }
    }

    /** Formatted message plus any thrown error's class and message, as one line. */
    private static String message(Object logEvent) throws Exception {
        Object message = logEvent.getClass().getMethod("getMessage").invoke(logEvent);
        Object text = message == null ? null : message.getClass().getMethod("getFormattedMessage").invoke(message);

        StringBuilder out = new StringBuilder();
        if (text != null) out.append(strip(text.toString()));

        Object thrown = logEvent.getClass().getMethod("getThrown").invoke(logEvent);
        if (thrown instanceof Throwable) {
            Throwable error = (Throwable) thrown;
            // For example, "Save failed" with an IOException "disk full" becomes "Save failed —
            // java.io.IOException: disk full".
            if (out.length() > 0) out.append(" — ");
            out.append(error.getClass().getName());
            if (error.getMessage() != null) out.append(": ").append(strip(error.getMessage()));
        }
        return out.toString().trim();
    }

    private static String levelOf(Object logEvent) {
        try {
            Object level = logEvent.getClass().getMethod("getLevel").invoke(logEvent);
            // A missing level is reported as INFO so every line still has a level.
            return level == null ? "INFO" : level.toString();
        } catch (Throwable t) {
            return "INFO";
        }
    }

    private static long timeOf(Object logEvent) {
        try {
            Object millis = logEvent.getClass().getMethod("getTimeMillis").invoke(logEvent);
            // Falls back to the current time when the event reports no timestamp as a Long.
            return millis instanceof Long ? (Long) millis : System.currentTimeMillis();
        } catch (Throwable t) {
            return System.currentTimeMillis();
        }
    }

    /**
     * Removes ANSI colour escapes and {@code §} colour codes from a log line, drops carriage returns
     * and turns line breaks into spaces.
     */
    static String strip(String text) {
        if (text == null || text.isEmpty()) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // For example, ESC "[31m" followed by "Error" strips down to "Error".
            if (c == ESCAPE && i + 1 < text.length() && text.charAt(i + 1) == '[') {
                // an ANSI CSI sequence: ESC [ ... terminated by a letter
                i++;
                while (i + 1 < text.length() && !Character.isLetter(text.charAt(i + 1))) i++;
                // Also skips the final letter; when none was found this steps past the end and the
                // loop ends.
                i++; // the terminating letter
            } else if (c == SECTION && i + 1 < text.length()) {
                // a Minecraft colour/format code: § plus the code character
                i++;
            } else if (c == '\r') {
                // swallow carriage returns
            } else {
                // Line breaks become spaces so each log event stays a single console line.
                out.append(c == '\n' ? ' ' : c);
            }
        }
        return out.toString().trim();
    }

    /** {@code LifeCycle.State.STARTED} for a log4j that has the enum, {@code null} otherwise. */
    private static Object startedState() {
        try {
            Class<?> state = Class.forName("org.apache.logging.log4j.core.LifeCycle$State");
            return Enum.valueOf(state.asSubclass(Enum.class), "STARTED");
        } catch (Throwable t) {
            return null;
        }
    }

    /** The default answer for a method not handled above: zero/false/null, by declared return type. */
    private static Object emptyAnswer(Class<?> returnType) {
        // Reference types and void get null; each primitive type gets its boxed zero or false so
        // the proxy never returns null where a primitive is expected.
        if (!returnType.isPrimitive() || returnType == Void.TYPE) return null;
        if (returnType == Boolean.TYPE) return Boolean.FALSE;
        if (returnType == Character.TYPE) return Character.valueOf('\0');
        if (returnType == Long.TYPE) return Long.valueOf(0L);
        if (returnType == Float.TYPE) return Float.valueOf(0f);
        if (returnType == Double.TYPE) return Double.valueOf(0d);
        if (returnType == Byte.TYPE) return Byte.valueOf((byte) 0);
        if (returnType == Short.TYPE) return Short.valueOf((short) 0);
        return Integer.valueOf(0); // int
    }
}
