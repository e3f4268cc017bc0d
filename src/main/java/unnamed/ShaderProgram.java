/*
 * Builds a GL shader program from a vertex and a fragment shader source that share one base name
 * under /res/shaders on the classpath. The constructor compiles both stages through compile,
 * attaches them and links, throwing with the driver's log if either step fails. Callers then use
 * the program id, and every step calls into GL20, so a GL context must be current on the calling
 * thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public final class ShaderProgram {

    private final int programId;

    public ShaderProgram(String name) {
        programId = GL20.glCreateProgram();
        GL20.glAttachShader(programId, compile(name + ".vert", GL20.GL_VERTEX_SHADER));
        GL20.glAttachShader(programId, compile(name + ".frag", GL20.GL_FRAGMENT_SHADER));
        GL20.glLinkProgram(programId);
        // Link failure is reported with the program info log, read up to 4096 characters.
        if (GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new RuntimeException("Unable to link shader " + name + ": " + GL20.glGetProgramInfoLog(programId, 4096));
        }
    }

    private static int compile(String fileName, int type) {
        // The path is absolute from the classpath root, so a name "basic" loads
        // /res/shaders/basic.vert and /res/shaders/basic.frag.
        InputStream stream = ShaderProgram.class.getResourceAsStream("/res/shaders/" + fileName);
        if (stream == null) {
            throw new RuntimeException("Unable to load shader: " + fileName);
        }
        String source;
        // Try-with-resources on the existing variable closes the stream once the whole file is
        // read, also when reading fails.
        try (stream) {
            source = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Unable to load shader: " + fileName, e);
        }
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        // A compile failure throws before the shader is attached, carrying the compiler log.
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            throw new RuntimeException("Unable to compile shader " + fileName + ": " + GL20.glGetShaderInfoLog(shader, 4096));
        }
        return shader;
    }

    public final int getProgramId() {
        return programId;
    }

}
