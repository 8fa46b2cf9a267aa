/*
 * Static native hooks for a recorder: named counters that can be increased, decreased, reset or
 * removed, tagged log entries at debug, info, warning and error levels, header values, clearing
 * and flushing.
 */
package com.ucweb.h5runtime.jni;

public class RecorderHelper {

        public native static void increase(String key);

        public native static void decrease(String key);

        public native static void resetitem(String key);

        public native static void debug(String tag, String msg);

        public native static void warn(String tag, String msg);

        public native static void error(String tag, String msg);

        public native static void info(String tag, String msg);

        public native static void removeitem(String key);

        public native static void clear();

        public native static void flush();

        public native static void setHeader(String name, String value);
}
