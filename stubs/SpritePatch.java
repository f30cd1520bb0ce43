/*
 * Patch of the host, not part of the game: MicroEmulator 2.0.4's Sprite.collidesWithPixelLevel
 * finds a frame's place in the image with the field rows where cols belongs, so every frame but 0
 * of a one-row strip is read out of the image's bounds and throws. This reads MicroEmulator's own
 * Sprite.class from the classpath and writes it to <output dir> with every read of rows inside
 * that method turned into a read of cols, and nothing else changed, using the ASM 3 that the
 * microemulator jar bundles. The build runs it into target/classes, which stands before the jar.
 *
 * Start: java -classpath <microemulator jar> stubs/SpritePatch.java <output dir>
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class SpritePatch {

    static final String SPRITE = "javax/microedition/lcdui/game/Sprite";

    public static void main(String[] args) throws Exception {
        InputStream in = ClassLoader.getSystemResourceAsStream(SPRITE + ".class");
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(in).accept(new ClassAdapter(writer) {
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
                if (!name.equals("collidesWithPixelLevel")) {
                    return mv;
                }
                return new MethodAdapter(mv) {
                    public void visitFieldInsn(int opcode, String owner, String field, String fieldDesc) {
                        if (opcode == Opcodes.GETFIELD && owner.equals(SPRITE) && field.equals("rows")) {
                            field = "cols";
                        }
                        super.visitFieldInsn(opcode, owner, field, fieldDesc);
                    }
                };
            }
        }, 0);
        in.close();
        File out = new File(args[0], SPRITE + ".class");
        out.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(out);
        os.write(writer.toByteArray());
        os.close();
    }
}
