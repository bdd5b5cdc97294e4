package dravezo.net;

import java.lang.reflect.Constructor;

/**
 * This interface should be used by URLStreamHandler factories to allow for introspection
 * at creation time of custom URLStreamHandlers.
 * 
 * Returns the URLConnection constructor used for the given protocol, or null if the
 * protocol isn't handled.
 */
public interface URLStreamHandlerInterfacEx
{
   /**
    * Returns null when the handler declines the protocol; the factory then keeps searching
    * handlers added earlier.
    */
   Constructor protocolURLConnectionConstructor(String protocol);
}
