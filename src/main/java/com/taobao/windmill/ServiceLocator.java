/*
 * Keeps a static registry from a key class to an implementation class and hands out one lazily
 * created instance per key. register must run before the first getService for a key, and once an
 * instance is cached, registering again does not replace it. dispatchActivityResult forwards
 * results to the cached instances that implement ActivityResultListener, so services never fetched
 * receive nothing.
 */
package com.taobao.windmill;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashMap;

public class ServiceLocator {

    static HashMap<Class<?>,Class<?>> serviceClasses = new HashMap<>();
    static HashMap<Class<?>,Object> serviceInstances = new HashMap<>();

    private static final String TAG = "ServiceManager";

    public static <T> boolean register(Class<T> key, Class<? extends T> definition) {
        if (key == null || definition == null) {
            Log.e(TAG, "register failed, name or service is null.");
            return false;
        }
        // A later call with the same key overwrites the earlier class.
        serviceClasses.put(key, definition);
        return true;
    }

    @Nullable
    public static <T> T getService(Class<T> name) {
        if(name==null){
            return null;
        }
        Object instance = serviceInstances.get(name);
        if(instance!=null){
            return (T) instance;
        }
        Class<?> serviceClass = serviceClasses.get(name);
        if(serviceClass==null){
            serviceClass = serviceClasses.get(name);
            if(serviceClass==null){
                Log.e(TAG,name+" service not registered.");
                return null;
            }
        }
        T service = null;
        try {
            // Needs an accessible no-argument constructor. If creation fails, the error is logged,
            // null is returned and nothing is cached, so the next call tries again.
            service = (T) serviceClass.newInstance();
            serviceInstances.put(name,service);
        } catch (InstantiationException e) {
            Log.e(TAG,"getService failed.",e);
        } catch (IllegalAccessException e) {
            Log.e(TAG,"getService failed.",e);
        }
        return service;
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (serviceInstances == null || serviceInstances.isEmpty()) {
            return;
        }
        for (Class<?> aClass : serviceInstances.keySet()) {
            Object service = serviceInstances.get(aClass);
            if (service != null && service instanceof ActivityResultListener) {
                ((ActivityResultListener) service).onActivityResult(requestCode, resultCode, data);
            }
        }

    }
}
