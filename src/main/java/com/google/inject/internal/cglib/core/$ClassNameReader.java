/*
 * Reads only the header of a class file through ASM to get its name, superclass and interfaces in
 * dotted form. A visitor collects these in the visit callback, then throws a shared exception to
 * stop the parse, and getClassInfo catches it.
 */
package com.google.inject.internal.cglib.core;

import com.google.inject.internal.asm.$ClassReader;
import com.google.inject.internal.asm.$ClassVisitor;
import com.google.inject.internal.asm.$Opcodes;

import java.util.ArrayList;
import java.util.List;

public class $ClassNameReader {
    /**
     * One instance is reused on every call because it only signals an early stop.
     */
    private static final EarlyExitException EARLY_EXIT = new EarlyExitException();

    private $ClassNameReader() {
    }

    public static String getClassName($ClassReader r) {
        // Index 0 is always the class's own name, because visit adds it first.
        return getClassInfo(r)[0];
    }

    public static String[] getClassInfo($ClassReader r) {
        final List array = new ArrayList();
        try {
            r.accept(new $ClassVisitor($Opcodes.ASM5, null) {
                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    // Internal names use slashes, so java/lang/Object becomes java.lang.Object.
                    array.add(name.replace('/', '.'));
                    // superName is null for java.lang.Object, and the interfaces then start at
                    // index 1 instead of 2.
                    if (superName != null) {
                        array.add(superName.replace('/', '.'));
                    }
                    for (int i = 0; i < interfaces.length; ++i) {
                        array.add(interfaces[i].replace('/', '.'));
                    }
                    throw EARLY_EXIT;
                }
            }, $ClassReader.SKIP_DEBUG | $ClassReader.SKIP_FRAMES);
        }
        catch (EarlyExitException e) {
            // thrown on purpose to stop reading after the class header
        }
        return (String[])array.toArray(new String[0]);
    }

    private static class EarlyExitException
            extends RuntimeException {
        private EarlyExitException() {
        }
    }
}
