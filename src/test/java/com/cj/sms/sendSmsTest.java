/*
 * Tests the SMS-sending tags from end to end: a local HttpServer plays the gateway, embedded
 * Tomcat serves the example page, and each test loads that page with a script URL aimed at the
 * gateway, a closed port, an error path or a raw socket. The class setup starts the gateway first,
 * then Tomcat on a free port. The static fields hold the last request the gateway saw, so a test
 * reads them only after page returns.
 */
package com.cj.sms;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

import javax.servlet.jsp.JspException;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class sendSmsTest
{
    static Tomcat tomcat;
    static HttpServer gateway;
    /**
     * Set on the gateway's handler thread; each request overwrites them.
     */
    static String body, contentType;

    @BeforeClass
    public static void start() throws Exception
    {
        // gateway: records the post, answers two lines, or an error status at /fail
        gateway = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        // The body is read before the reply is sent, so body and contentType are set by the time
        // page's read finishes.
        gateway.createContext( "/", exchange -> {
            body = read( exchange.getRequestBody() );
            contentType = exchange.getRequestHeaders().getFirst( "Content-Type" );
            byte[] out = "first line\nsecond line\n".getBytes( "UTF-8" );
            // A positive length makes HttpServer send a fixed Content-Length rather than a chunked
            // reply.
            exchange.sendResponseHeaders( exchange.getRequestURI().getPath().equals( "/fail" ) ? 500 : 200, out.length );
            exchange.getResponseBody().write( out );
            exchange.close();
        } );
        gateway.start();
        // Port 0 lets Tomcat pick a free port, which page reads back from the connector.
        tomcat = exampleServer.start( 0 );
    }

    @AfterClass
    public static void stop() throws Exception
    {
        tomcat.stop();
        gateway.stop( 0 );
    }

    static String read( InputStream in )
    {
        // The \A delimiter matches only at input start, so next returns the whole stream; an empty
        // stream gives "".
        Scanner s = new Scanner( in, "UTF-8" ).useDelimiter( "\\A" );
        return s.hasNext() ? s.next() : "";
    }

    static String page( String script ) throws Exception
    {
        // The & in the text is encoded as %26, so it stays inside the text value instead of
        // starting a new parameter.
        String query = "script=" + URLEncoder.encode( script, "UTF-8" ) + "&to=5551234&text="
            + URLEncoder.encode( "Meet at 6 & bring tea", "UTF-8" );
        int port = tomcat.getConnector().getLocalPort();
        return read( new URL( "http://localhost:" + port + "/?" + query ).openStream() );
    }

    String gatewayUrl( String path )
    {
        return "http://127.0.0.1:" + gateway.getAddress().getPort() + path;
    }

    @Test
    public void postsParamsAndShowsReply() throws Exception
    {
        String shown = page( gatewayUrl( "/send" ) );
        // Either parameter order passes; spaces arrive as + and & as %26.
        assertTrue( body, body.equals( "to=5551234&text=Meet+at+6+%26+bring+tea" )
            || body.equals( "text=Meet+at+6+%26+bring+tea&to=5551234" ) );
        assertEquals( "application/x-www-form-urlencoded", contentType );
        assertTrue( shown, shown.contains( "first line" ) && shown.contains( "second line" ) );
    }

    @Test
    public void failuresComeBackAsMessages() throws Exception
    {
        int free;
        // The socket is closed before use, so nothing listens on that port and the post's
        // connection fails.
        try( ServerSocket s = new ServerSocket( 0 ) ) {
            free = s.getLocalPort();
        }
        String nobody = "http://127.0.0.1:" + free + "/send";
        assertTrue( page( nobody ).contains( "Could not post data to " + nobody ) );
        String fail = gatewayUrl( "/fail" );
        // The gateway answers /fail with status 500.
        assertTrue( page( fail ).contains( "Could not read response from " + fail ) );
    }

    @Test
    public void replyCutShortIsClosed() throws Exception
    {
        // a gateway that sends part of a chunked reply, then drops its side
        try( ServerSocket server = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) ) ) {
            String cut = "http://127.0.0.1:" + server.getLocalPort() + "/send";
            // page runs on its own thread, because this thread must accept and answer the
            // connection.
            FutureTask<String> shown = new FutureTask<>( () -> page( cut ) );
            new Thread( shown ).start();
            try( Socket s = server.accept() ) {
                // Chunk size b is 11, matching "first line\n", but the closing zero-length chunk
                // never comes, so the body ends early.
                s.getOutputStream().write( ( "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                    + "b\r\nfirst line\n" ).getBytes( "UTF-8" ) );
                s.shutdownOutput();
                assertTrue( shown.get().contains( "Could not read response from " + cut ) );
                // reads to the end once sendSms closes its side, else times out
                s.setSoTimeout( 5000 );
                InputStream in = s.getInputStream();
                while( in.read() >= 0 ) {}
            }
        }
    }

    @Test( expected = JspException.class )
    public void setParamOutsideSendSmsThrows() throws Exception
    {
        // A setParam with no enclosing tag.
        new setParam().doEndTag();
    }
}
