// Stand-in for the SMS gateway that sendSms's script URL names, a third-party service that can't
// be had here: it prints the message that it would send and answers with a reply naming it.
// Run: java stubs/smsGateway.java PORT
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class smsGateway
{
    public static void main( String[] args ) throws Exception
    {
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", Integer.parseInt( args[0] ) ), 0 );
        server.createContext( "/", exchange -> {
            String body = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
            Map<String, String> fields = new HashMap<>();
            for( String pair : body.split( "&" ) ) {
                String[] kv = pair.split( "=", 2 );
                fields.put( URLDecoder.decode( kv[0], StandardCharsets.UTF_8 ),
                            kv.length > 1 ? URLDecoder.decode( kv[1], StandardCharsets.UTF_8 ) : "" );
            }
            String to = fields.getOrDefault( "to", "" );
            String text = fields.getOrDefault( "text", "" );
            int status = 200;
            String reply;
            if( to.isEmpty() ) {
                status = 400;
                reply = "No number to send to";
            }else{
                System.out.println( "SMS to " + to + ": " + text );
                reply = "Sent to " + to + ": " + text;
            }
            byte[] out = ( reply + "\n" ).getBytes( StandardCharsets.UTF_8 );
            exchange.sendResponseHeaders( status, out.length );
            try( OutputStream os = exchange.getResponseBody() ) {
                os.write( out );
            }
        } );
        server.start();
        System.out.println( "SMS gateway stand-in on http://127.0.0.1:" + args[0] + "/" );
    }
}
