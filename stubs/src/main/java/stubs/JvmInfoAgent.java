/*
 * Stand-in, not part of the product: a java agent for Elasticsearch 0.19.12 on Java 9 and later.
 * JvmInfo's static initializer calls RuntimeMXBean.getBootClassPath(), which throws
 * UnsupportedOperationException there, so no node or TransportClient could start. This agent
 * rewrites that one call inside JvmInfo to give an empty string.
 */
package stubs;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class JvmInfoAgent {

    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (!"org/elasticsearch/monitor/jvm/JvmInfo".equals(className)) {
                    return null;
                }
                ClassReader reader = new ClassReader(bytes);
                ClassWriter writer = new ClassWriter(reader, 0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                        return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, signature, exceptions)) {
                            @Override
                            public void visitMethodInsn(int opcode, String owner, String method, String methodDesc, boolean itf) {
                                if ("getBootClassPath".equals(method) && "java/lang/management/RuntimeMXBean".equals(owner)) {
                                    // Unlike RuntimeMXBean.getBootClassPath, which throws
                                    // UnsupportedOperationException where the boot class path is
                                    // unsupported, the rewritten code yields "". POP drops the
                                    // receiver and the constant takes the result's place, so the
                                    // stack depth stays as it was.
                                    super.visitInsn(Opcodes.POP);
                                    super.visitLdcInsn("");
                                } else {
                                    super.visitMethodInsn(opcode, owner, method, methodDesc, itf);
                                }
                            }
                        };
                    }
                }, 0);
                return writer.toByteArray();
            }
        });
    }
}
