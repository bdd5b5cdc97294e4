/*
 * Keeps an ordered list of protocol handlers and, when asked for a protocol, scans it from the
 * newest entry back, so the latest registration wins. A handler implementing
 * URLStreamHandlerInterfacEx is picked only if it returns a non-null connection constructor for
 * that protocol. Any other handler is picked for every protocol. The static helpers work on the
 * package-prefix system properties. They build the class name a prefix maps to for a protocol or
 * content type, check by reflection that the class exists, extends the right base class and has
 * the expected constructor, and only then put the prefix at the front of the property's list.
 */
package dravezo.net;

import java.net.ContentHandler;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Vector;

/**
 * Our extension of J2SE's URLStreamHandlerFactory.
 * 
 * Handlers are registered with the factory and asked for in reverse order of
 * registration.  Handlers implementing URLStreamHandlerInterfacEx are only
 * returned for protocols they report a URLConnection constructor for.
 */
public class URLStreamHandlerFactoryEx implements URLStreamHandlerFactory, URLConnectionConstantsEx
{
   /**
    * Handlers in the order added, duplicates included; createURLStreamHandler reads from the end,
    * so a later entry shadows an earlier one.
    */
   protected Vector _fURLStreamHandlers = new Vector();

   public URLStreamHandlerFactoryEx()
   {
   }

   public URLStreamHandlerFactoryEx(java.net.URLStreamHandler handler)
   {
      addURLStreamHandler(handler);
   }

   /**
    * Returns the most recently added handler that handles the protocol.
    * Note that it is last-in-wins.
    */
   synchronized public URLStreamHandler createURLStreamHandler(String protocol)
   {
      URLStreamHandler urlStreamHandler = null;

      // The loop stops at the first match. Example: with [A plain, B extended and handling only
      // "x"], asking for "x" returns B and asking for "y" skips B and returns A. An empty list or
      // no match gives null.
      for ( int h = _fURLStreamHandlers.size()-1;
            null==urlStreamHandler && 0<=h;
            h-- )
      {
         Object o = _fURLStreamHandlers.elementAt(h);

         if ( o instanceof URLStreamHandlerInterfacEx )
         {
            URLStreamHandlerInterfacEx urlStreamHandlerEx = (URLStreamHandlerInterfacEx)o;

            if ( null!=urlStreamHandlerEx.protocolURLConnectionConstructor(protocol) )
            {
               urlStreamHandler = (URLStreamHandler)urlStreamHandlerEx;
            }
         }
         else if ( o instanceof URLStreamHandler )
            urlStreamHandler = (URLStreamHandler)o;
      }

      return urlStreamHandler;
   }

   /**
    * Accepts any handler without checks and returns true in every case.
    */
   public boolean addURLStreamHandler( URLStreamHandler newHandler )
   {
      _fURLStreamHandlers.addElement(newHandler);

      return true;
   }

   /**
    * The separator goes in only when the property already holds a list, and the new prefix goes in
    * front so it is searched first. Example: existing "a.b" plus "c.d" gives "c.d", the separator,
    * then "a.b". Returns the stored list.
    */
   public static String AddHandler( String package_type
                                  , String package_to_add )
   {
      String package_list = System.getProperty(package_type, "");

      if ( !"".equals(package_list) )
         package_to_add += HANDLER_SEPARATOR;
      package_list = package_to_add + package_list;

      System.getProperties().put( package_type, package_list );

      return package_list;
   }

   public static String GetContentHandlerClassName( String package_prefix
                                                  , String content_type )
   {
      return package_prefix + PACKAGE_SEPARATOR + ContentTypeToPackageName(content_type);
   }

   public static String GetProtocolHandlerClassName( String package_prefix
                                                   , String protocol )
   {
      // The protocol is trimmed and lowercased, so " Submit " and "submit" resolve to the same
      // class name.
      return package_prefix + PACKAGE_SEPARATOR + protocol.trim().toLowerCase() + PACKAGE_SEPARATOR + PROTOCOL_HANDLER_CLASSNAME;
   }

   public static String AddContentHandler( String package_prefix
                                         , String content_type )
   {
      String content_handler = GetContentHandlerClassName(package_prefix, content_type);

      try
      {
         Class content_handler_class = Class.forName(content_handler);

         if ( !ContentHandler.class.isAssignableFrom(content_handler_class) )
            throw new ClassCastException(content_handler + " must extend " + ContentHandler.class);

         // Called only to prove the constructor exists; its result is discarded.
         content_handler_class.getConstructor(CONTENTHANDLER_CONSTRUCTOR_PARAMS);
      }
      catch ( ClassNotFoundException eClassNotFound )
         { throw new NoClassDefFoundError(content_handler); }
      catch ( NoSuchMethodException eMethodNotFound )
         { throw new NoSuchMethodError(content_handler + ".<init>(" + CONTENTHANDLER_CONSTRUCTOR_PARAMS + ")"); }

      // The property changes only after every check above passes; a failed check throws an Error
      // instead.
      return AddHandler(SYSPROP_URL_CONTENT_HANDLER, package_prefix);
   }

   public static String AddURLStreamHandler( String package_prefix
                                    , String protocol )
   {
      String protocol_handler = GetProtocolHandlerClassName(package_prefix, protocol);

      try
      {
         Class protocol_handler_class = Class.forName(protocol_handler);

         if ( !URLStreamHandler.class.isAssignableFrom(protocol_handler_class) )
            throw new ClassCastException(protocol_handler + " must extend " + URLStreamHandler.class);

         protocol_handler_class.getConstructor(URLSTREAMHANDLER_CONSTRUCTOR_PARAMS);
      }
      catch ( ClassNotFoundException eClassNotFound )
         { throw new NoClassDefFoundError(protocol_handler); }
      catch ( NoSuchMethodException eMethodNotFound )
         { throw new NoSuchMethodError(protocol_handler + ".<init>(" + URLSTREAMHANDLER_CONSTRUCTOR_PARAMS + ")"); }

      return AddHandler(SYSPROP_URL_PROTOCOL_HANDLER, package_prefix);
   }

   /**
    * Keeps ASCII letters and digits, turns '/' into '.' and every other character into '_'.
    * Example: "Text/Plain" gives "text.plain" and "application/x-tar" gives "application.x_tar".
    */
   public static String ContentTypeToPackageName( String content_type )
   {
      content_type = content_type.trim().toLowerCase();

      int len = content_type.length();
      char [] nm = new char[len];
      content_type.getChars(0, len, nm, 0);

      char c;

      for ( int i = 0; i < len; i++ )
      {
         if ( '/'==(c=nm[i]) )
            nm[i] = '.';
         else if (  !( 'A'<=c && c<='Z' || 'a'<=c && c<='z' || '0'<=c && c<='9' ) )
            nm[i] = '_';
      }

      return new String(nm);
   }
}
