/*
 * Loads a bitmap font whose resource holds a grid size and the right edges of each glyph, followed
 * by the font texture in the same stream, and draws strings centred on a point as textured quads.
 * The constructor scales glyph edges to the 0..1 range once, and drawText uses them both to size
 * and to texture each character.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lwjgl.opengl.GL11;

public final class TextRenderer {

    private final Texture texture;

    private final int charsPerRow;
    private final int rows;

    private final float[][] glyphCoords;

    public TextRenderer(String name) {
        float fontBottom = 0;
        String fileName = name + ".font";
        try (InputStream fontStream = getClass().getResourceAsStream("/res/fonts/" + fileName)) {
            DataInputStream dataStream = new DataInputStream(fontStream);

            charsPerRow = dataStream.readByte();
            rows = dataStream.readByte();
            // Column 0 of each row holds the left edge 0, so glyph k of a row spans entries k to k
            // + 1.
            glyphCoords = new float[rows][charsPerRow + 1];
            for (int row = 0; row < rows; row++) {
                glyphCoords[row][0] = 0;
                for (int i = 1; i <= charsPerRow; i++) {
                    glyphCoords[row][i] = dataStream.readShort();
                }
                //The largest row end position is used to normalize all glyph coordinates
                fontBottom = Math.max(fontBottom, glyphCoords[row][charsPerRow]);
            }

            // The texture is read from the rest of the same stream, so the header must be read
            // first.
            texture = new Texture(fontStream, 6);
        } catch (IOException e) {
            throw new RuntimeException("Unable to load font: " + name, e);
        }

        for (int row = 0; row < rows; row++) {
            for (int i = 1; i <= charsPerRow; i++) {
                glyphCoords[row][i] /= fontBottom;
            }
        }
    }

    public final void drawText(float x, float y, float fontHeight, String text) {
        //Calculate text width
        float textlen = 0;
        for (int i = 0; i < text.length(); i++) {
            // A character maps to glyph index code - 32, counted row by row; every character must
            // fall within the rows * charsPerRow glyphs.
            int charIndex = text.charAt(i) - 32;
            float left = glyphCoords[charIndex / charsPerRow][charIndex % charsPerRow];
            float right = glyphCoords[charIndex / charsPerRow][charIndex % charsPerRow + 1];
            // Widths scale by charsPerRow * fontHeight / 2, so a glyph spanning a full
            // 1/charsPerRow of the texture is fontHeight / 2 wide.
            textlen += (right - left) * charsPerRow * fontHeight / 2;
        }
        //Center
        x -= textlen / 2;

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.getTextureId());

        GL11.glBegin(GL11.GL_QUADS);
        for (int i = 0; i < text.length(); i++) {
            int charIndex = text.charAt(i) - 32;
            float left = glyphCoords[charIndex / charsPerRow][charIndex % charsPerRow];
            float right = glyphCoords[charIndex / charsPerRow][charIndex % charsPerRow + 1];
            // Row r samples v from 1 - r / rows down to 1 - (r + 1) / rows; with 6 rows, row 2
            // runs from about 0.667 to 0.5.
            float top = 1 - (float) (charIndex / charsPerRow) / rows;
            float xr = x + (right - left) * charsPerRow * fontHeight / 2;
            GL11.glTexCoord2f(left, top);
            GL11.glVertex3f(x, y + fontHeight, -1);
            GL11.glTexCoord2f(left, top - 1f / rows);
            GL11.glVertex3f(x, y, -1);
            GL11.glTexCoord2f(right, top - 1f / rows);
            GL11.glVertex3f(xr, y, -1);
            GL11.glTexCoord2f(right, top);
            GL11.glVertex3f(xr, y + fontHeight, -1);
            x = xr;
        }
        GL11.glEnd();
    }

}
