/*
 * JSP body tag that sends collected name/value pairs as a form-urlencoded request to the URL in
 * script and hands back the server's reply. Nested setParam tags fill the params table while the
 * body runs. doEndTag then builds the request body, sends it through doPost, and stores the reply
 * text, or an error message, as a page attribute named by response. Afterwards dropData clears
 * script, response and params so a reused handler starts empty.
 */
package com.cj.sms;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class sendSms extends BodyTagSupport
{
    PageContext pageContext;

    private String script = null;
    private String response  = null;
    private Hashtable params = null;
    private String NEWLINE     = "\n";

    public sendSms() {
        super();
        params = new Hashtable();
        // Reply lines are rejoined with this separator, so every line read, the last one included,
        // ends with it.
        NEWLINE = System.getProperty("line.separator");
    }

    // script property
    public void setScript( String s ){
        script = s;
    }
    public String getScript(){
        return script;
    }

    // response attribute name property
    public void setResponse( String r ){
        response = r;
    }
    public String getResponse(){
        return response;
    }

    // set param from setParam object
    public void setParam( String name, String value ){
        params.put( name, value );
    }

    public void setPageContext( PageContext pageContext ) {
        this.pageContext = pageContext;
    }

    // the action itself
    public int doEndTag()
    {
        // doPost does not throw; connection or read failures come back as message text and are
        // stored exactly like a real reply.
        String ret = doPost( script );

        // set response attribute
        if( response != null ) {
            pageContext.setAttribute( response, ret, PageContext.PAGE_SCOPE );
        }
        dropData();

        return EVAL_PAGE;
    }

    // clean up
    public void release(){
        dropData();
    }

    private void dropData(){
        script   = null;
        response = null;
        // fresh table so a pooled handler can be reused
        params   = new Hashtable();
    }

    // actual post
    private String doPost( String url ){
        String content            = null;

        // set up key/value string
        Enumeration keys = params.keys();
        String nameVal = "";
        String returnedString = "";
        // Only values are encoded: a="1" and b="x y" give "a=1&b=x+y". Pair order follows
        // Hashtable enumeration, not the order of the tags.
        while( keys.hasMoreElements() ) {
            if( nameVal.length() > 0 ) {
                nameVal += "&";
            }
            String key = (String)keys.nextElement();
            nameVal += (key + "=");
            nameVal += URLEncoder.encode((String)params.get(key));
        }

        // open connection and set up IO with server
        URLConnection uc;
        try {
            URL jData = new URL( url );
            uc = jData.openConnection();
            // Enabling output lets the connection carry a body; for an http URL this turns the
            // request into a POST.
            uc.setDoOutput( true );
            uc.setDoInput( true );
            uc.setUseCaches( false );
            uc.setRequestProperty( "content-type", "application/x-www-form-urlencoded" );
            PrintWriter pw = new PrintWriter( uc.getOutputStream() );
            // write data
            pw.print( nameVal );
            pw.close();
        } catch( Exception e ) {
            // A malformed URL, or a failure while opening or writing, ends here before any reply
            // is read.
            return ("Could not post data to " + url);
        }

        // read return
        try{
            BufferedReader br = new BufferedReader( new InputStreamReader(uc.getInputStream()) );
            try{
                while( ( content = br.readLine()) != null ){
                    returnedString += content + NEWLINE;
                }
            }catch( Exception e ){
                return ("Could not read response from " + url);
            }finally{
                br.close();
            }
        }catch( Exception e ){
            return ("Could not read response from " + url);
        }
        return returnedString;
    }

}
