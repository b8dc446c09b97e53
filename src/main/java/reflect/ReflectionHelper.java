/*
 * Wraps Java reflection so callers can read and write fields, call methods and build objects by
 * name, including private members, because every lookup is made accessible before use. Each helper
 * catches any Exception, prints its stack trace and returns null or does nothing, so callers must
 * treat null as failure; a null from a getter cannot be told apart from a field that holds null.
 * Lookups use getDeclaredField, getDeclaredMethod and getDeclaredConstructor, which see only
 * members declared on the given class itself, not inherited ones.
 */
package reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具
 */
public final class ReflectionHelper {


    /**
     * Only ClassNotFoundException is caught here, so other errors from loading or initializing the
     * class still propagate; Class.forName also runs the class's static initializer on first load.
     */
    public static Class classForName(String name) {
         try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
            return null;
    }

    /**
     * 屏蔽调用方法安全检查
     */
    public static Object invokeMethod(Class clazz, Object object, String methodName, Class[] classArray, Object[] paramArrays) {
        // clazz decides where the method is looked up, so a method declared on a superclass of
        // object's class is reached by passing that superclass. A null classArray is treated by
        // getDeclaredMethod as no parameters, which is how callers reach no-argument methods.
        try {
            Method method = clazz.getDeclaredMethod(methodName, classArray);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method.invoke(object, paramArrays);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up on the object's runtime class only, so a method declared on a parent class is not
     * found and null is returned; a null object throws NullPointerException inside the try and
     * also gives null.
     */
    public static Object invokeObjectMethod(Object object, String methodName, Class[] classArray, Object[] paramArrays) {
        try {
            Method method = object.getClass().getDeclaredMethod(methodName, classArray);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method.invoke(object, paramArrays);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 取数据
     */
    public static Object getFieldValue(Class clazz, Object target, String fieldName) {
        try {
            // Field.get ignores target for a static field, and returns primitive fields boxed,
            // e.g. a boolean field comes back as a Boolean.
            Field field = clazz.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return field.get(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 赋值
     */
    public static void setFieldValue(Class clazz, Object target, String fieldName, Object value) {
        try {
            // Field.set unboxes value for a primitive field, so an Integer fits an int field,
            // while a wrong type raises IllegalArgumentException, which is caught and only
            // printed.
            Field field = clazz.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            field.set(target, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object invokeStaticMethod(Class clazz, String name, Class[] classArray, Object[] paramArrays) {
        try {
            Method method = clazz.getDeclaredMethod(name, classArray);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            // A null receiver works only for static methods; for an instance method invoke throws
            // NullPointerException and null is returned.
            return method.invoke(null, paramArrays);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取方法形参类型
     */
    public static Class[] getMethodParameterTypes(Class clazz, String methodName) {
        try {
            // getDeclaredMethods returns methods in no fixed order, so with overloads the
            // parameter types returned can vary. The match requires the exact method name.
            Method[] methods = clazz.getDeclaredMethods();
            if (methods != null && methods.length > 0) {
                // The first declared method with a matching name wins; when none matches, the loop
                // ends and null is returned.
                for (Method method : methods) {
                    if (method.getName().equals(methodName)) {
                        return method.getParameterTypes();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取字段类型
     */
    public static Class getFieldType(Class clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return field.getType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object getStaticFieldValue(Class clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setStaticFieldValue(Class clazz, String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            field.set(null, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object newInstance(String className){
        try {
            Class clazz = Class.forName(className);
            // Only a no-argument constructor of any visibility is used; a class without one makes
            // getDeclaredConstructor throw, and null is returned.
            Constructor constructor = clazz.getDeclaredConstructor();
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object newInstanceWithArgs(String className, Class[] classArray, Object[] paramArrays) {
        try {
            Class clazz = Class.forName(className);
            // classArray must match the declared parameter types exactly, using int.class for an
            // int parameter; paramArrays is then unboxed to fit them.
            Constructor constructor = clazz.getDeclaredConstructor(classArray);
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return constructor.newInstance(paramArrays);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
