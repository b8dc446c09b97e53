// Build step (process-classes): what ARouter's Gradle plugin arouter-register does at the transform stage.
// It finds the route tables that arouter-compiler wrote (and those of the libraries) in target/classes and
// writes into LogisticsCenter.loadRouterMap() one register("...") call per table, so that ARouter.init()
// loads them without scanning dex files (which a JVM has not). Run with ASM on the class path:
//   java -cp asm.jar build/ARouterRegister.java target/classes
import org.objectweb.asm.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ARouterRegister {
    static final String CENTER = "com/alibaba/android/arouter/core/LogisticsCenter";

    public static void main(String[] args) throws Exception {
        File classes = new File(args[0]);
        File center = new File(classes, CENTER + ".class");
        File[] files = new File(classes, "com/alibaba/android/arouter/routes").listFiles();
        List<String> tables = new ArrayList<>();
        for (File f : files == null ? new File[0] : files) {
            String n = f.getName();
            if (n.startsWith("ARouter$$Root$$") || n.startsWith("ARouter$$Interceptors$$") || n.startsWith("ARouter$$Providers$$")) {
                tables.add("com.alibaba.android.arouter.routes." + n.substring(0, n.length() - ".class".length()));
            }
        }
        tables.sort(null);
        ClassReader reader = new ClassReader(Files.readAllBytes(center.toPath()));
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, exc);
                if (!name.equals("loadRouterMap")) return mv;
                // the body is written whole: registerByPlugin = false; register(table)...; return
                mv.visitCode();
                mv.visitInsn(Opcodes.ICONST_0);
                mv.visitFieldInsn(Opcodes.PUTSTATIC, CENTER, "registerByPlugin", "Z");
                for (String t : tables) {
                    mv.visitLdcInsn(t);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, CENTER, "register", "(Ljava/lang/String;)V", false);
                }
                mv.visitInsn(Opcodes.RETURN);
                mv.visitMaxs(0, 0);
                mv.visitEnd();
                return null;
            }
        }, 0);
        Files.write(center.toPath(), writer.toByteArray());
        System.out.println("ARouter tables registered: " + tables);
    }
}
