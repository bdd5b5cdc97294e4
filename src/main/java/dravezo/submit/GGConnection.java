/*
 * Wraps an extended HTTP connection to a grading server with an optional proxy and socket timeout,
 * and sends either a form-encoded POST body or a bare GET, both with caching and redirect
 * following turned off. Two static helpers turn a '|'-separated server list into URIs with a
 * default port, and turn URIs into short display strings.
 */
package dravezo.submit;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import dravezo.net.HttpURLConnectionExtended;
import dravezo.net.URI;
import dravezo.util.Gestalt;
import dravezo.util.JavaUtilities;

public class GGConnection
    extends HttpURLConnectionExtended
    implements OPSupplicantConstants
{
    public GGConnection(
            URL uri,
            URL proxy,
            Integer timeout)
        throws MalformedURLException
    {
        super(uri);
        setProxyServer(proxy);
        setSocketTimeout(timeout);
    }

    public GGConnection(
            URL uri,
            URL proxy,
            int timeout)
        throws MalformedURLException
    {
        this(uri,proxy,new Integer(timeout));
    }

    public GGConnection(
            URL uri,
            int timeout)
        throws MalformedURLException
    {
        // No proxy in this form; null is handed to setProxyServer.
        this(uri,null,timeout);
    }

    public void httpPost(String content)
        throws IOException
    {
        setRequestMethod(METHOD_POST);
        setUseCaches(false);
        setFollowRedirects(false);
        URL u=getURL();
        setRequestProperty(
                FIELD_USER_AGENT,
                "Submit"+OPSupplicant.VERSION_NUMBER+OPSupplicant.BUILD_NUMBER
            );

        setRequestProperty(
                FIELD_HOST,
                u.getHost()+DELIM_BETWEEN_HOST_PORT+u.getPort());
        setRequestProperty(FIELD_ACCEPT,CONTENT_TYPE_TEXT_HTML);
        setRequestProperty(
                FIELD_CONTENT_TYPE,
                CONTENT_TYPE_APP_FORM_URL_ENCODED);
        // Content-Length is taken from the same byte array written below, so the declared length
        // matches the body.
        final byte ba[]=Gestalt.StringGetBytesThrows(content);
        setRequestProperty(
                FIELD_CONTENT_LENGTH,
                String.valueOf(ba.length));
        // All headers are set before connect(), and the body is written and flushed after it; the
        // response is not read here.
        connect();
        final OutputStream os=getOutputStream();
        os.write(ba);
        os.flush();
    }

    public void httpGet()
        throws IOException
    {
        setRequestMethod(METHOD_GET);
        setUseCaches(false);
        setFollowRedirects(false);
        connect();
    }


    /**
     * Returns null for an empty string or one with no tokens; any parsed URI whose port number is
     * zero or less gets GRADER_PORT.
     */
    public static URI[] GetGradersFromString(String graderListStr)
    {
        URI uriList[]=null;
        if(0<JavaUtilities.StringLength(graderListStr))
        {
            StringTokenizer tokenizer=new StringTokenizer(graderListStr,"|");
            int count=tokenizer.countTokens();
            if(0<count)
            {
                uriList=new URI[count];
                for(int i=0;i<uriList.length;i++)
                {
                    uriList[i]=new URI(tokenizer.nextToken());
                    if(0>=uriList[i].getPortNumber())
                        uriList[i].setPort(GRADER_PORT);
                }
            }
        }
        return uriList;
    }

    /**
     * Shortens hosts with at least two dots to first label, '@', second-to-last label, then
     * appends portPart(): for gg1.dept.school.edu, i is the dot before edu and j the dot before
     * school, giving gg1@school. Hosts with fewer dots, a leading dot or an empty second-to-last
     * label stay whole.
     */
    public static String[] GetStringsFromURIArray(URI uriList[])
    {
        String result[]=new String[uriList.length];
        StringBuffer buf=new StringBuffer(16);
        for(int s=result.length-1;0<=s;s--)
        {
            buf.setLength(0);
            String str=uriList[s].hostPart();
            int i,j;
            i=str.lastIndexOf(".");
            if(
                0<i
                &&
                0<(j=str.substring(0,i).lastIndexOf("."))
                &&
                1<(i-j)
            )
            {
                str=str.substring(0,str.indexOf("."))+"@"+str.substring(j+1,i);
            }
            result[s]=str+uriList[s].portPart();
        }

        return result;
    }

}
