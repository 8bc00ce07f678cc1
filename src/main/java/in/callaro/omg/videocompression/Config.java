package in.callaro.omg.videocompression;

/**
 * Contains configuration data
 */
public class Config {
    /**
     * Path to the temp dir
     */

    public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Temp/";
}
