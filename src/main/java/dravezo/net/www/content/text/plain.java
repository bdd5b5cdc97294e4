package dravezo.net.www.content.text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import dravezo.io.InPipeOut;
import dravezo.net.URLConnectionConstantsEx;

/**
 * Content handler for text/plain that reads the whole message body into memory.
 */
public class plain extends ContentHandler implements URLConnectionConstantsEx
{
   static public final boolean DEBUG = false;

   public plain()
   {
   }

   /**
    * Returns null when the response has no body. Otherwise returns a ByteArrayInputStream holding
    * the whole body.
    */
   public Object getContent(URLConnection urlc) throws IOException
   {
      Object content = null;

      if ( !MessageHasBody(urlc) )
         return content;

      urlc.getContentType();

      InputStream inStream = urlc.getInputStream();
      // A "Connection: close" header means the input stream is closed once the body has been read,
      // as it always is for a connection that is not HTTP, such as a local file.
      boolean closeConnection = !(urlc instanceof HttpURLConnection) || CONNECTION_CLOSE.equalsIgnoreCase(urlc.getHeaderField(FIELD_CONNECTION));
      // getContentLength gives -1 when the length is unknown.
      int contentLength = urlc.getContentLength();
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      InPipeOut pipe = new InPipeOut(
                              inStream,
                              byteOut
                              , contentLength
                              , closeConnection );
      pipe.setName( InPipeOut.GenerateName(inStream.getClass(), byteOut.getClass()) );
      // run() is called directly, so the copy happens on this thread and blocks until it finishes.
      // The name only labels the pipe.
      pipe.run();

      content = new ByteArrayInputStream(byteOut.toByteArray());

      if ( null==content )
         content = urlc.getContent();

      if ( null!=content && closeConnection )
      {
         inStream.close();
      }

      return content;
   }

   /**
    * Non-HTTP connections always count as having a body. For HTTP, HEAD requests and 204, 304 and
    * 1xx responses have none. getResponseCode may connect and throw IOException.
    */
   static public boolean MessageHasBody(URLConnection urlc) throws IOException
   {
         // No response code to test and this isn't a HTTP connection? -> A Bodied message.

      if ( !(urlc instanceof HttpURLConnection) )
         return true;

      HttpURLConnection httpConnection = (HttpURLConnection)urlc;

        // HEAD Requests get responses without a body

      if ( METHOD_HEAD.equalsIgnoreCase(httpConnection.getRequestMethod()) )
         return false;

      int respCode = httpConnection.getResponseCode();

        // Responses for NO CONTENT, NOT MODIFIED, and 1xx have no body.

      switch ( respCode )
      {
         case HttpURLConnection.HTTP_NO_CONTENT:
         case HttpURLConnection.HTTP_NOT_MODIFIED:
            return false;

         default:
            if ( 100<=respCode && 199>=respCode )
               return false;
      }

      return true;
   }
}
