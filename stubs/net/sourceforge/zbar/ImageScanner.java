/*
 * Stand-in for ZBar's ImageScanner. ZBar decodes in native code that no JVM here can load, so
 * this replacement hands the decoding to ZXing (com.google.zxing:core). The screens are locked to
 * portrait while preview frames are landscape, so a 1D code held level across the screen runs
 * along the columns of the frame: the crop is tried as it is and turned a quarter.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** ZXing picks its own scan lines, so the density settings change nothing here. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of symbols found in the image's crop. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        int w = image.cropWidth;
        int h = image.cropHeight;
        if (w == 0 || h == 0 || image.data == null) {
            return 0;
        }
        byte[] crop = new byte[w * h];
        byte[] turned = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte luminance = image.data[(image.cropY + y) * image.width + image.cropX + x];
                crop[y * w + x] = luminance;
                turned[x * h + (h - 1 - y)] = luminance;
            }
        }
        if (!decode(crop, w, h)) {
            decode(turned, h, w);
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private boolean decode(byte[] luminance, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    luminance, width, height, 0, 0, width, height, false);
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            results.symbols.add(new Symbol(text));
            return true;
        } catch (ReaderException e) {
            return false;
        } finally {
            reader.reset();
        }
    }

}
