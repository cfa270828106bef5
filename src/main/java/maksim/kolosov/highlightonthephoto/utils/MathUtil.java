package maksim.kolosov.highlightonthephoto.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {


    /**
     * Rounds half up to the given number of decimal places, e.g. (5.0999, 1) -> 5.1.
     */
    public static float roundFloat(float value, int decimalPlaces) {
        return new BigDecimal(Float.toString(value)).setScale(decimalPlaces, RoundingMode.HALF_UP).floatValue();
    }
}
