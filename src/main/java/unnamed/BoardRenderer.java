/*
 * Draws the board as a single triangle from a vertex buffer, using its own shader.
 */
package unnamed;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;

import lenz.htw.bogapr.net.ClientConnection;

public final class BoardRenderer {

    private static int boardBuffer;

    private static ShaderProgram boardShader;

    static {
        boardBuffer = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, boardBuffer);
        // Vertices of a single triangle:
        // (-1,1) (0,-1) (1,1)
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, ClientConnection.toShortBuffer((short) -1, (short) 1, (short) 0, (short) -1, (short) 1, (short) 1), GL15.GL_STATIC_DRAW);
        boardShader = new ShaderProgram("board");
    }

    public static void render() {
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, boardBuffer);
        // Reads two shorts per vertex from offset 0 of the bound buffer, which matches the six
        // values uploaded above.
        GL11.glVertexPointer(2, GL11.GL_SHORT, 0, 0L);
        GL20.glUseProgram(boardShader.getProgramId());

        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);

        GL20.glUseProgram(0);
        GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
    }

}
