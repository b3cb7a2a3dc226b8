/*
 * Holds the shared toString builder style, which prints the class name without its package, then
 * the fields.
 */
package solrifen.BinanceLibraires.constant;

import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Generic constants.
 */
public class BinanceApiConstants {

    public static ToStringStyle TO_STRING_BUILDER_STYLE = ToStringStyle.SHORT_PREFIX_STYLE;

}
