/*
 * Opens a 140x100 display, then loads the background texture, the font and a blank logo, and draws
 * text, board and pieces. It then checks that GL raised no error and samples one board pixel for
 * its colour. The display is destroyed even when an assertion fails.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL11.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Draws with the window's resources as Server does; needs a screen (xvfb-run).
 */
class WindowTest {

    @Test
    void drawsBoardPiecesAndText() throws Exception {
        Display.setDisplayMode(new DisplayMode(140, 100));
        Display.create();
        try {
            Texture background = new Texture("bg.jpg");
            TextRenderer font = new TextRenderer("font");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB), "PNG", png);
            // A blank image goes through PNG bytes to reach the stream constructor, with 5 levels
            // for 256 down to 16 pixels.
            Texture logo = new Texture(new ByteArrayInputStream(png.toByteArray()), 5);

            // Texturing is enabled only around the text, so the board that follows is drawn
            // untextured.
            glEnable(GL_TEXTURE_2D);
            glBindTexture(GL_TEXTURE_2D, background.getTextureId());
            font.drawText(0, 0, .1f, "TEAM \\: 5");
            glDisable(GL_TEXTURE_2D);

            BoardRenderer.render();
            PieceRenderer.beginDrawing();
            glBindTexture(GL_TEXTURE_2D, logo.getTextureId());
            glTranslatef(0, .8f, 0);
            PieceRenderer.drawPieces();
            PieceRenderer.endDrawing();
            assertEquals(GL_NO_ERROR, glGetError());

            // Inside the board's cell at row 2, x 2, clear of the piece and the cell edges
            ByteBuffer pixel = BufferUtils.createByteBuffer(4);
            // glReadPixels counts y from the bottom of the window, so row 35 of 100 lies in its
            // lower half.
            glReadPixels(70, 35, 1, 1, GL_RGBA, GL_UNSIGNED_BYTE, pixel);
            // Masking with 0xFF turns the signed bytes into 0 to 255 before the red, green and
            // blue values are compared.
            assertArrayEquals(new int[] {230, 204, 153},
                    new int[] {pixel.get(0) & 0xFF, pixel.get(1) & 0xFF, pixel.get(2) & 0xFF});
        } finally {
            Display.destroy();
        }
    }

}
