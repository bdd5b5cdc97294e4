/*
 * Delimiters, port limits and protocol names with default ports shared by URI parsing and printing
 * and by the URL connection constants, which inherit them from this interface.
 */
package dravezo.net;

/**
 * Class Description: 
 * This interface combines all constants used for URIs and URLs.
 */
public interface URIConstants {

/* === CONSTANTS FOR NON-SANDBOX URLS ======= */

// Relevant Constants:
//
  public static final String DELIM_AFTER_SCHEME        = ":";
  public static final String DELIM_HIERARCHICAL        = "/";
  public static final String DELIM_BETWEEN_SCHEME_LOCAL= DELIM_AFTER_SCHEME + DELIM_HIERARCHICAL;
  public static final String DELIM_BETWEEN_SCHEME_AUTHORITY= DELIM_BETWEEN_SCHEME_LOCAL + DELIM_HIERARCHICAL;
  public static final String DELIM_BETWEEN_USERINFO_HOST= "@";
  public static final String DELIM_BETWEEN_DOMAIN      = ".";
  /**
   * This is the same colon as the scheme delimiter, so parse must strip the scheme before
   * searching for the port.
   */
  public static final String DELIM_BETWEEN_HOST_PORT   = DELIM_AFTER_SCHEME;      // separates host from port

  /**
   * A parsed host that starts with ">", "<" or "|" and has no other parts is moved into the file.
   */
  public static final String DELIM_TO_STREAM           = ">"; // output file
  public static final String DELIM_FROM_STREAM         = "<"; // input file
  public static final String DELIM_PIPE               = "|"; // file into stream body
  public static final String DELIM_QUERY               = "?";

  public static final String HOST_LOCALHOST            = "localhost";

  /**
   * getPortNumber returns this value when no port can be resolved; it lies below PORT_MIN, so it
   * never passes ValidatePort.
   */
  public static final int PORT_UNSPECIFIED             = -1;
  public static final int PORT_ANY                     = 0;

  public static final int PORT_MIN                     = PORT_ANY;
  /**
   * This is 65535, and ValidatePort accepts it.
   */
  public static final int PORT_MAX                     = 0x0000FFFF;
  public static final int PORT_RESERVED                = 1024;
  public static final int PORT_USERRESERVED            = 5000;

  public static final String FILE_IF_EMPTY             = DELIM_HIERARCHICAL;

// Currently relevant protocols -- internet and intranet:

/** Commonly identified Protocols */

  public static final String PROTOCOL_MAILTO  = "mailto";
  public static final String PROTOCOL_NEWS    = "news";

/** Widely Used & Known */
  public static final String PROTOCOL_HTTP    = "http";
    /**
     * URI's static block maps this pair, so a URI with scheme "http" and no port resolves to 80.
     */
    public static final int PORT_HTTP  = 80;
  public static final String PROTOCOL_FTP     = "ftp";
    public static final int PORT_FTP   = 21;
  public static final String PROTOCOL_TELNET  = "telnet";
    public static final int PORT_TELNET= 23;

/** Rarely Used except in Enterprise */
  public static final String PROTOCOL_SSH     = "ssh";
    public static final int PORT_SSH   = 22;
  public static final String PROTOCOL_SMTP    = "smtp";
    public static final int PORT_SMTP  = 25;

/** Obscure */
  public static final String PROTOCOL_WHOIS   = "whois";
    public static final int PORT_WHOIS = 43;
  public static final String PROTOCOL_FINGER  = "finger";
    public static final int PORT_FINGER= 79;
  public static final String PROTOCOL_NNTP    = "nntp";
    public static final int PORT_NNTP  = 119;
  public static final String PROTOCOL_NTP     = "ntp";
    public static final int PORT_NTP   = 123;

}
