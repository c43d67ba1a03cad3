package sv.util;

import java.util.Hashtable;

public class FilterClassLoader extends ClassLoader {

    private Hashtable classes;
    byte classBytes[];




    public FilterClassLoader(byte[] data) {
        classes = new Hashtable();
        classBytes = data;
    }




    public Class loadClass(String name)
        throws ClassNotFoundException
    {
        return loadClass(name, true);
    }




    public synchronized Class loadClass(String name, boolean resolveIt)
        throws ClassNotFoundException {
        //check cache.
        Class result = (Class)classes.get(name);

        if (result != null) {
            System.out.println("(ClassLoader)returning cached class: " + name);
            return result;
        }

        //check system.
        try {
            result = findSystemClass(name);
            return result;
        } catch (ClassNotFoundException e){
            System.out.println("(ClassLoader)Not a system class: " + name);
        }

        //--- Define the class from the supplied bytes, to learn which class they stand for.
        result = defineClass(null, classBytes, 0, classBytes.length);

        if (result == null) {
            System.out.println("(ClassLoader)class define error ...");
            throw new ClassFormatError();
        }

        //--- The received code is never run: only a filter installed on this machine's class
        //--- path, under the same name, is returned (else ClassNotFoundException).
        result = findSystemClass(result.getName());

        if (resolveIt) {
            resolveClass(result);
        }

        classes.put(name, result);
        System.out.println(
            "(ClassLoader)returning the installed class for: " + name
        );

        return result;
    }
}
