// Stand-in for the app's REST backend, which can't be had here: the bytes it makes and reads —
// PNG images (camera snapshots, open-code pictures), md5 sums and multipart upload bodies.
package standin;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Media {
    /** An uploaded (or served) file. */
    static final class Stored {
        final String field, name, type;
        final byte[] bytes;
        Stored(String field, String name, String type, byte[] bytes) { this.field = field; this.name = name; this.type = type; this.bytes = bytes; }
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /** A camera snapshot: 64x48 in the camera's colour, with a dark bottom band (red dot when offline). */
    static byte[] snapshot(String color, boolean online) {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int c = Color.decode(color).getRGB(), band = Color.decode(color).darker().darker().getRGB();
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 64; x++) {
                boolean dot = !online && (x - 56) * (x - 56) + (y - 8) * (y - 8) < 16;
                img.setRGB(x, y, dot ? 0xD32F2F : y >= 38 ? band : c);
            }
        return png(img);
    }

    /**
     * A square code picture for an open/visitor code: 21x21 modules with the three corner finder
     * squares, the rest drawn from the code's md5. It shows the code; it is not a decodable QR code.
     */
    static byte[] codePicture(String code) {
        String h = md5(code.getBytes(StandardCharsets.UTF_8)) + md5((code + "#").getBytes(StandardCharsets.UTF_8));
        int n = 21, s = 8, q = 2;
        BufferedImage img = new BufferedImage((n + 2 * q) * s, (n + 2 * q) * s, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int mx = x / s - q, my = y / s - q;
                boolean dark = false;
                if (mx >= 0 && my >= 0 && mx < n && my < n) {
                    int fx = mx < 7 ? mx : mx >= n - 7 ? mx - (n - 7) : -1, fy = my < 7 ? my : my >= n - 7 ? my - (n - 7) : -1;
                    if (fx >= 0 && fy >= 0 && !(mx >= n - 7 && my >= n - 7)) {
                        int r = Math.max(Math.abs(fx - 3), Math.abs(fy - 3));
                        dark = r != 2;
                    } else {
                        int bit = my * n + mx;
                        dark = ((Character.digit(h.charAt(bit / 4 % h.length()), 16) >> (bit % 4)) & 1) == 1;
                    }
                }
                img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        return png(img);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The parts of a multipart/form-data body. */
    static List<Stored> multipart(String contentType, byte[] body) {
        List<Stored> parts = new ArrayList<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) return parts;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, sep, start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;   // drop the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher f = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(head);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            parts.add(new Stored(f.find() ? f.group(1) : null, fn.find() ? fn.group(1) : null,
                    ct.find() ? ct.group(1).trim() : "application/octet-stream", content));
            at = next;
        }
        return parts;
    }
}
