package services;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for Google's Static Maps API (maps.googleapis.com/maps/api/staticmap), a plain renderer: it answers a PNG
 * of the asked size in one map colour; the markers and path it is given are not drawn.
 */
final class StaticMapService implements HttpsStandIn.Service {

    private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})");
    private static final int MAX_SIZE = 640, LAND = 0xFFE8E4D8;

    @Override
    public HttpsStandIn.Answer handle(HttpsStandIn.Request r) throws IOException {
        if (!"GET".equals(r.method) || !"/maps/api/staticmap".equals(r.path)) {
            return new HttpsStandIn.Answer(404, "text/plain; charset=utf-8", "Not Found");
        }
        Matcher size = SIZE.matcher(r.query.containsKey("size") ? r.query.get("size") : "");
        if (!size.matches()) {
            return new HttpsStandIn.Answer(400, "text/plain; charset=utf-8", "The size parameter must be given as {width}x{height}.");
        }
        int width = Integer.parseInt(size.group(1)), height = Integer.parseInt(size.group(2));
        if (width < 1 || height < 1 || width > MAX_SIZE || height > MAX_SIZE) {
            return new HttpsStandIn.Answer(400, "text/plain; charset=utf-8", "The size must be between 1x1 and " + MAX_SIZE + "x" + MAX_SIZE + ".");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, LAND);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new HttpsStandIn.Answer(200, "image/png", png.toByteArray());
    }
}
