/*
 * Loads an image and uploads it as a GL 2D texture with linear mipmap filtering, keeping its id
 * for binding. Both public constructors lead into the private one: by resource name under
 * /res/textures with a single level, or from a stream with a level count chosen by the caller.
 * Pixels are repacked from ARGB ints into RGBA bytes before upload, and the texture is left bound
 * when construction ends. A GL context must be current.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

public final class Texture {

    private final int textureId;

    public Texture(String name) {
        this(readImage(name), 1);
    }

    public Texture(InputStream stream, int mipmapLevels) throws IOException {
        this(ImageIO.read(stream), mipmapLevels);
    }

    private Texture(BufferedImage image, int mipmapLevels) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Four bytes per pixel, so a 256x256 image needs 262144 bytes.
        ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
        //Bottom row first, so that t = 1 is the image's top row
        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                // getRGB returns packed ARGB, and the shifts pick red, green, blue and then alpha,
                // matching the GL_RGBA byte order given to glTexImage2D.
                pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
            }
        }
        // flip sets the limit to the bytes written and the position back to 0, so GL reads from
        // the first pixel.
        pixels.flip();

        textureId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
        // MAX_LEVEL is the highest level index, so mipmapLevels 5 allows levels 0 to 4, and the
        // name constructor's 1 allows only level 0.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, mipmapLevels - 1);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        // Derives the levels above 0 from the uploaded image, up to the MAX_LEVEL set above.
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
    }

    private static BufferedImage readImage(String name) {
        try (InputStream stream = Texture.class.getResourceAsStream("/res/textures/" + name)) {
            // A missing resource gives a null stream, for which ImageIO.read throws
            // IllegalArgumentException; that and read errors both become a RuntimeException naming
            // the texture.
            return ImageIO.read(stream);
        } catch (IOException | IllegalArgumentException e) {
            throw new RuntimeException("Unable to load texture: " + name, e);
        }
    }

    public final int getTextureId() {
        return textureId;
    }

}
