/*
 * Integer command codes that open every message exchanged with the server; the channels write or
 * read one of them as the first int on each connection.
 */
package sv.engine;

/**
 *  Command codes of the protocol between the SV2 clients and the server.
 */
public class SV2Protocol {
   public SV2Protocol() {
   }

   /**
    * REGISTER_CLIENT is followed by the client's listening port and collaboration option, and the
    * server answers with a long status and a boolean master flag.
    */
   public static final int REGISTER_CLIENT         = 101;
   public static final int REGISTER_REPLY          = 102;
   public static final int NEW_MASTER              = 103;
   public static final int CLIENT_EXIT             = 104;
   public static final int HEAD_DATA_FEED          = 105;
   public static final int SERVER_DATA_WORK        = 106;
   public static final int BROADCAST_COMMAND       = 107;
   public static final int COOKED_DATA_FEED        = 108;
   public static final int VOLUME_IMAGE_FEED       = 109;
   public static final int VOLUME_IMAGE_BULK       = 110;
   public static final int SERVER_FILTER_WORK      = 111;
   public static final int CLIENT_FILTER_WORK      = 112;
   public static final int CACHE_TRANSFER          = 113;

   /**
    * The receive handler shows a GUI error for these two codes.
    */
   public static final int ACCESS_DENIED           = 198;
   public static final int PROTOCOL_ERROR          = 199;
   public static final int RAW_DATA_FEED           = 201;
   public static final int DEN_DATA_FEED           = 202;
   public static final int KILL_SERVER             = 666;
}
