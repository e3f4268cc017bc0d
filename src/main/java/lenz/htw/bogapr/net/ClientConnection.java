/*
 * Holds one connected player's socket streams, team name, slot and score, plus the Base64 logo
 * text that getTexture turns into a Texture on first call. The static helpers return direct
 * buffers in native byte order, the form that OpenGL calls through LWJGL take, and the renderers
 * use them for vertex data.
 */
package lenz.htw.bogapr.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Base64;

import unnamed.Texture;

public final class ClientConnection {

    public String teamName;
    public int slot;
    public int score;

    public Socket socket;
    public OutputStream output;
    public InputStream input;

    public String logoData;
    private Texture texture;

    /**
     * Cleared when a move request fails; volatile so that another thread reading it sees that
     * write.
     */
    public volatile boolean active = true;

    public ClientConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.output = socket.getOutputStream();
        this.input = socket.getInputStream();
    }

    /**
     * Decodes only once, then drops the Base64 text so it is not kept beside the texture; later
     * calls return the cached texture.
     */
    public final Texture getTexture() {
        if (texture == null) {
            texture = decodeTexture(logoData);
            logoData = null;
        }
        return texture;
    }

    private Texture decodeTexture(String imageData) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getDecoder().decode(imageData))) {
            return new Texture(bais, 5);
        } catch (Exception e) {
            throw new RuntimeException("Client " + teamName + " image not correctly decoded",e);
        }
    }

    public static FloatBuffer allocateFloatBuffer(int size) {
        // Shifting by two reserves four bytes per float, so a size of 3 reserves 12 bytes.
        return allocateNativeBuffer(size << 2).asFloatBuffer();
    }

    // Backed by a fixed 12-byte buffer, i.e. room for six shorts
    public static ShortBuffer toShortBuffer(short ... data) {
        ShortBuffer buffer = allocateNativeBuffer(12).asShortBuffer();
        buffer.put(data).flip();
        return buffer;
    }

    private static ByteBuffer allocateNativeBuffer(int size) {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

}
