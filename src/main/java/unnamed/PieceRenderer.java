/*
 * Builds the mesh of a round game piece once, during static initialization, and draws it with two
 * shaders. The top is a flat disc at the inner radius, the side is a strip from the outer radius
 * down to zero height, and the rim is a bevel that joins the top edge to the side. Callers wrap
 * drawPieces between beginDrawing and endDrawing, which turn on and off the vertex array state it
 * relies on.
 */
package unnamed;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;

public final class PieceRenderer {

    private static int segments = 64;
    private static float rimThickness = 0.03f;
    private static float outerRadius = 0.37f;
    /**
     * With these defaults the inner radius is 0.34 and the height is 0.148, so the top edge of the
     * side sits at 0.118.
     */
    private static float innerRadius = outerRadius - rimThickness;
    public static float height = 0.4f * outerRadius;

    private static int topVertices;
    private static int sideVertices;
    private static int rimVertices;

    private static ShaderProgram topShader;
    private static ShaderProgram sideShader;

    static {
        FloatBuffer cylinderTopVertices = BufferUtils.createFloatBuffer(segments * 3);
        // Side and rim hold two vertices per step plus a closing pair: (64 + 1) * 2 vertices of
        // three floats, which is 390 floats each.
        FloatBuffer cylinderSideVertices = BufferUtils.createFloatBuffer((segments + 1) * 3 * 2);
        FloatBuffer cylinderRimVertices = BufferUtils.createFloatBuffer((segments + 1) * 3 * 2);
        // Each angle step adds one top vertex, an upper and a lower side vertex, and an inner-top
        // and an outer-lower rim vertex; a quad strip joins each pair with the next.
        for (int i = 0; i < segments; i++) {
            double angle = Math.PI * 2 * i / segments;
            cylinderTopVertices.put((float) Math.cos(angle) * innerRadius);
            cylinderTopVertices.put((float) Math.sin(angle) * innerRadius);
            cylinderTopVertices.put(height);
            cylinderSideVertices.put((float) Math.cos(angle) * outerRadius);
            cylinderSideVertices.put((float) Math.sin(angle) * outerRadius);
            cylinderSideVertices.put(height - rimThickness);
            cylinderSideVertices.put((float) Math.cos(angle) * outerRadius);
            cylinderSideVertices.put((float) Math.sin(angle) * outerRadius);
            cylinderSideVertices.put(0);
            cylinderRimVertices.put((float) Math.cos(angle) * innerRadius);
            cylinderRimVertices.put((float) Math.sin(angle) * innerRadius);
            cylinderRimVertices.put(height);
            cylinderRimVertices.put((float) Math.cos(angle) * outerRadius);
            cylinderRimVertices.put((float) Math.sin(angle) * outerRadius);
            cylinderRimVertices.put(height - rimThickness);
        }
        // Repeats the pair at angle zero, where cosine is 1 and sine is 0, so the last quad of
        // each strip closes the ring.
        cylinderSideVertices.put(outerRadius);
        cylinderSideVertices.put(0);
        cylinderSideVertices.put(height - rimThickness);
        cylinderSideVertices.put(outerRadius);
        cylinderSideVertices.put(0);
        cylinderSideVertices.put(0);
        cylinderRimVertices.put(innerRadius);
        cylinderRimVertices.put(0);
        cylinderRimVertices.put(height);
        cylinderRimVertices.put(outerRadius);
        cylinderRimVertices.put(0);
        cylinderRimVertices.put(height - rimThickness);

        // Flipping sets the limit to the end of the written data, so glBufferData uploads exactly
        // those floats.
        cylinderTopVertices.flip();
        topVertices = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, topVertices);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, cylinderTopVertices, GL15.GL_STATIC_DRAW);

        cylinderSideVertices.flip();
        sideVertices = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, sideVertices);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, cylinderSideVertices, GL15.GL_STATIC_DRAW);

        cylinderRimVertices.flip();
        rimVertices = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, rimVertices);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, cylinderRimVertices, GL15.GL_STATIC_DRAW);

        topShader = new ShaderProgram("top");
        sideShader = new ShaderProgram("side");
    }

    public static void beginDrawing() {
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
    }

    public static void drawPieces() {
        GL20.glUseProgram(sideShader.getProgramId());
        // The side pass sets zNormal to 0 and the rim pass sets it to outerRadius, and both draw
        // with the same shader.
        GL20.glUniform1f(GL20.glGetUniformLocation(sideShader.getProgramId(), "zNormal"), 0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, sideVertices);
        GL11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0L);
        GL11.glDrawArrays(GL11.GL_QUAD_STRIP, 0, (segments + 1) * 2);
        GL20.glUniform1f(GL20.glGetUniformLocation(sideShader.getProgramId(), "zNormal"), outerRadius);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, rimVertices);
        GL11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0L);
        GL11.glDrawArrays(GL11.GL_QUAD_STRIP, 0, (segments + 1) * 2);

        GL20.glUseProgram(topShader.getProgramId());
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, topVertices);
        GL11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0L);
        // The fan has no centre vertex; fanning out from the first edge point over all 64 points
        // still covers the convex disc.
        GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, segments);
    }

    /**
     * drawPieces leaves the top shader bound; this clears the program and turns off the vertex
     * array.
     */
    public static void endDrawing() {
        GL20.glUseProgram(0);
        GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
    }

}
