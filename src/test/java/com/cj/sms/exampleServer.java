package com.cj.sms;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * Starts an embedded Tomcat serving src/test/webapp, whose index.jsp uses the tags.
 */
public class exampleServer
{
    /**
     * Port 0 binds a free port; read it back with getConnector().getLocalPort().
     */
    public static Tomcat start( int port ) throws Exception
    {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir( new File( "target/tomcat" ).getAbsolutePath() );
        tomcat.setPort( port );
        // Creates the default connector on the set port; with none, nothing listens.
        tomcat.getConnector();
        Context ctx = tomcat.addWebapp( "", new File( "src/test/webapp" ).getAbsolutePath() );
        // under exec:java, Jasper's servlet is found only through this class's loader
        ctx.setParentClassLoader( exampleServer.class.getClassLoader() );
        tomcat.start();
        return tomcat;
    }

    public static void main( String[] args ) throws Exception
    {
        start( args.length > 0 ? Integer.parseInt( args[0] ) : 8080 ).getServer().await();
    }
}
