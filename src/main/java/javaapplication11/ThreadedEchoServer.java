/*
 * Listens on TCP port 8189 in an endless loop and starts a ThreadedEchoHandler thread for each
 * client, numbering them from 1. It passes itself so every handler reverses lines through this one
 * instance.
 */
package javaapplication11;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ThreadedEchoServer {
    
    ServerSocket server;
    Socket incoming;
    String revLine;
    
   // sincronizado: revLine se comparte entre todos los hilos
   public synchronized String reverse(String linea)
   {
        // The reset is needed because revLine is a field kept between calls; without it each
        // result would extend the previous one. An empty line returns "".
        revLine="";
         for (int i = linea.length()-1; i >=0; i--)            
               revLine+=linea.charAt(i);
         return revLine;
   }//de reverse
    
    
    public void tarea() {
        
        int hilo = 1;
        
        try {
            server = new ServerSocket(8189);

            while (true) {
                // Blocks until the next client connects; the handler keeps its own reference, so
                // overwriting the field each turn is harmless.
                incoming = server.accept();
                System.out.println("Lanzando hilo " + hilo);
                Thread t = new ThreadedEchoHandler(incoming, hilo, this);
                t.start();
                hilo++;               
            }
        } catch (Exception e) {
            // Any failure, such as the port already in use, leaves the accept loop and tarea
            // returns.
            e.printStackTrace();
        }
    }//de tarea

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws IOException {
        ThreadedEchoServer server = new ThreadedEchoServer();
        server.tarea();
    }
    
}
