/*
 * Wraps an arbitrary lifecycle observer object in a GenericLifecycleObserver. getCallback returns
 * objects that already implement that interface unchanged. For any other object it picks a
 * constructor once per class and keeps it in a static map keyed by the observer's class. The first
 * choice is a generated adapter class that getGeneratedAdapterConstructor finds by the name
 * getAdapterName builds; failing that, it uses the reflective wrapper's constructor. Later calls
 * for the same class go straight to the cached constructor and wrap the object in a new instance.
 */
package android.arch.lifecycle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class a_2 {
    /**
     * Constructor of the reflection-based wrapper, taking the observer as its single Object
     * argument; it is resolved once and serves every class that has no generated adapter.
     */
    private static Constructor<? extends GenericLifecycleObserver> reflectiveConstructor = null;
    /**
     * Remembers the constructor chosen for each observer class, so the name lookup and superclass
     * walk run at most once per class.
     */
    private static Map<Class, Constructor<? extends GenericLifecycleObserver>> callbackCache = null;

    static {
        try {
            reflectiveConstructor = ReflectiveGenericLifecycleObserver.class.getDeclaredConstructor(Object.class);
        } catch (NoSuchMethodException e) {
        }
        callbackCache = new HashMap();
    }

    @NonNull
    static GenericLifecycleObserver getCallback(Object object) {
        if (object instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) object;
        }
        try {
            Class cls = object.getClass();
            Constructor constructor = callbackCache.get(cls);
            if (constructor != null) {
                return (GenericLifecycleObserver) constructor.newInstance(new Object[]{object});
            }
            constructor = getGeneratedAdapterConstructor(cls);
            if (constructor != null) {
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
            } else {
                constructor = reflectiveConstructor;
            }
            // The fallback constructor is cached as well, so a class without a generated adapter
            // is not searched again on later calls.
            callbackCache.put(cls, constructor);
            return (GenericLifecycleObserver) constructor.newInstance(new Object[]{object});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException e3) {
            throw new RuntimeException(e3);
        }
    }

    // Looks up the generated adapter of the class, falling back to its superclasses
    @Nullable
    private static Constructor<? extends GenericLifecycleObserver> getGeneratedAdapterConstructor(Class<?> cls) {
        Package classPackage = cls.getPackage();
        // A class in the default package has a null or empty package name; then nothing is
        // stripped below and nothing is prefixed back.
        String name = classPackage != null ? classPackage.getName() : "";
        String canonicalName = cls.getCanonicalName();
        // Anonymous and local classes have no canonical name, so they get no generated adapter and
        // getCallback falls back to the reflective wrapper.
        if (canonicalName == null) {
            return null;
        }
        if (!name.isEmpty()) {
            canonicalName = canonicalName.substring(name.length() + 1);
        }
        // Example: class p.Outer.Inner in package p becomes "Outer.Inner", then
        // "Outer_Inner_LifecycleAdapter", then "p.Outer_Inner_LifecycleAdapter" once the package
        // is prefixed again.
        canonicalName = getAdapterName(canonicalName);
        try {
            if (!name.isEmpty()) {
                canonicalName = name + "." + canonicalName;
            }
            return (Constructor<? extends GenericLifecycleObserver>) Class.forName(canonicalName)
                    .getDeclaredConstructor(new Class[]{cls});
        } catch (ClassNotFoundException e) {
            // After recursing, the returned constructor takes the superclass type, which still
            // accepts the subclass instance that getCallback later passes to it; the walk stops
            // after Object, whose superclass is null.
            cls = cls.getSuperclass();
            return cls != null ? getGeneratedAdapterConstructor(cls) : null;
        } catch (NoSuchMethodException e2) {
            // The adapter class exists but has no constructor taking exactly this class.
            throw new RuntimeException(e2);
        }
    }

    /**
     * Expects a name without its package; dots of nested classes turn into underscores.
     */
    static String getAdapterName(String className) {
        return className.replace(".", "_") + "_LifecycleAdapter";
    }
}
