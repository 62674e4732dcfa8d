package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

// Stand-in for the JSI native bridge. It executes no script; it keeps the values that Java code creates
// through it (objects, arrays, buffers, native strings/numbers/booleans, functions) in a plain Java heap,
// reachable by handle, so that they read back. Releasing a handle drops only the handle, not the value.
class Bridge {
    private static final Object UNDEFINED = new Object();
    private static final Object NULL = new Object();
    private static final AtomicLong nextRef = new AtomicLong(1);
    private static final Map<Long, Node> handles = new ConcurrentHashMap<>();

    // A value living in the stand-in engine heap.
    private static final class Node {
        final int type;
        final Map<String, Object> props = new LinkedHashMap<>();
        final List<Object> items = new ArrayList<>();
        Object data;

        Node(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    static long createNative(JsContext ctx, int type) {
        return createNative(ctx, type, 0L, 0.0, null);
    }

    static long createNative(JsContext ctx, int type, Object[] args) {
        return createNative(ctx, type, 0L, 0.0, args);
    }

    static long createNative(JsContext ctx, int type, long l, double d, Object[] args) {
        Object data = null;
        switch (type) {
            case 5:     // native string
            case 11:    // array buffer
                data = args[0];
                break;
            case 6:     // native number
                data = d;
                break;
            case 7:     // native boolean
                data = l != 0;
                break;
            case 17:    // name made from a string
                data = ((JsString) args[0]).getValue();
                break;
            case 18:    // function made from its source
                data = toStored(args[0]);
                break;
            default:    // 9 object, 10 array
                break;
        }
        return newHandle(new Node(type, data));
    }

    static void nativeDelete(long ref, int kind) {
        handles.remove(ref);
    }

    static Object cmd(JsContext ctx, int op, long ref) {
        return cmd(ctx, op, ref, null);
    }

    static Object cmd(JsContext ctx, int op, long ref, long other) {
        if (op == 52) {
            Node a = handles.get(ref);
            return a != null && a == handles.get(other) ? Boolean.TRUE : null;
        }
        return null;
    }

    static Object cmd(JsContext ctx, int op, long ref, Object[] args) {
        Node n = handles.get(ref);
        if (n == null) {
            return null;
        }
        switch (op) {
            case 50:
                return describe(n);
            case 51:
            case 53:
            case 54:
            case 751:
                return wrap(ctx, n);
            case 55:
                return Boolean.TRUE;
            case 80:
            case 81:
            case 82:
            case 320:
                return n.data;
            case 260:
                return (long) n.items.size();
            case 261:
                n.items.clear();
                return Boolean.TRUE;
            case 262:
                n.items.add(toStored(args[0]));
                return Boolean.TRUE;
            case 263:
                return n.items.remove(toStored(args[0])) ? Boolean.TRUE : null;
            case 264:
                return n.items.contains(toStored(args[0])) ? Boolean.TRUE : null;
            case 265:
                return new JsIterator(ctx, (JsArray) wrap(ctx, n));
            case 300:
                put(n, args[0], toStored(args[1]));
                return Boolean.TRUE;
            case 301:
                return wrap(ctx, lookup(n, args[0]));
            case 302:
                return new JsString((String) n.data);
            case 303:
                return wrap(ctx, n.data);
            case 304:   // call: no script runs, the result is undefined
                return new JsVoid(true);
            case 305:
                Node names = new Node(10, null);
                if (n.type == 10) {
                    for (int i = 0; i < n.items.size(); i++) {
                        names.items.add(String.valueOf(i));
                    }
                }
                names.items.addAll(n.props.keySet());
                return wrap(ctx, names);
            case 750:
                return newHandle(n);
            case 752:
                handles.remove(ref);
                return null;
            default:
                return null;
        }
    }

    private static long newHandle(Node n) {
        long ref = nextRef.getAndIncrement();
        handles.put(ref, n);
        return ref;
    }

    private static void put(Node n, Object key, Object value) {
        if (n.type == 10 && key instanceof Integer) {
            int index = (Integer) key;
            while (n.items.size() <= index) {
                n.items.add(UNDEFINED);
            }
            n.items.set(index, value);
        } else {
            n.props.put(String.valueOf(key), value);
        }
    }

    private static Object lookup(Node n, Object key) {
        if (n.type == 10) {
            try {
                int index = key instanceof Integer ? (Integer) key : Integer.parseInt(String.valueOf(key));
                return index >= 0 && index < n.items.size() ? n.items.get(index) : UNDEFINED;
            } catch (NumberFormatException e) {
                // not an index: a named property
            }
        }
        String name = String.valueOf(key);
        return n.props.containsKey(name) ? n.props.get(name) : UNDEFINED;
    }

    // Java-side value -> what the heap stores
    private static Object toStored(Object v) {
        if (!(v instanceof JsValue)) {
            return UNDEFINED;
        }
        JsValue value = (JsValue) v;
        if (value.nativeRef != 0) {
            Node n = handles.get(value.nativeRef);
            return n != null ? n : UNDEFINED;
        }
        if (value instanceof JsVoid) {
            return ((JsVoid) value).isUndefined() ? UNDEFINED : NULL;
        }
        if (value instanceof JsBoolean) {
            return ((JsBoolean) value).getValue();
        }
        if (value instanceof JsNumber) {
            return ((JsNumber) value).isInteger() ? (Object) (int) ((JsNumber) value).getValue() : ((JsNumber) value).getValue();
        }
        if (value instanceof JsString) {
            return ((JsString) value).getValue();
        }
        return UNDEFINED;
    }

    // stored value -> a new Java-side value, released by the caller
    private static JsValue wrap(JsContext ctx, Object stored) {
        if (stored instanceof Node) {
            Node n = (Node) stored;
            long ref = newHandle(n);
            switch (n.type) {
                case 5:
                    return new JsNativeString(ctx, ref);
                case 6:
                    return new JsNativeNumber(ctx, ref);
                case 7:
                    return new JsNativeBoolean(ctx, ref);
                case 10:
                    return new JsArray(ctx, ref);
                case 11:
                    return new JsArrayBuffer(ctx, ref);
                case 17:
                    return new JsName(ctx, ref);
                case 18:
                    return new JsFunction(ctx, ref);
                default:
                    return new JsObject(ctx, ref);
            }
        }
        if (stored instanceof Boolean) {
            return new JsBoolean((Boolean) stored);
        }
        if (stored instanceof Integer) {
            return new JsNumber((int) (Integer) stored);
        }
        if (stored instanceof Double) {
            return new JsNumber((double) (Double) stored);
        }
        if (stored instanceof String) {
            return new JsString((String) stored);
        }
        return new JsVoid(stored != NULL);
    }

    private static String describe(Node n) {
        switch (n.type) {
            case 5:
            case 17:
                return String.valueOf(n.data);
            case 6:
            case 7:
                return String.valueOf(n.data);
            case 10:
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < n.items.size(); i++) {
                    Object item = n.items.get(i);
                    sb.append(i > 0 ? "," : "").append(item == NULL || item == UNDEFINED ? "" : item instanceof Node ? describe((Node) item) : String.valueOf(item));
                }
                return sb.toString();
            case 11:
                return "[object ArrayBuffer]";
            case 18:
                return "function";
            default:
                return "[object Object]";
        }
    }
}
